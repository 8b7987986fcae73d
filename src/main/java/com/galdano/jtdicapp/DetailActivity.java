/*
 * Builds the word detail screen. It paints the status bar and action bar one colour, then reads
 * the ListData sent under the "word" extra and copies its fields into the matching TextViews,
 * hiding the note view when the word has no note.
 */
package com.galdano.jtdicapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/** Shows one word, passed as the Intent extra "word". */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Window window = this.getWindow();
        // setStatusBarColor below only takes effect while the window draws system bar backgrounds
        // and the translucent-status flag is off, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#FF754C24"));

        // getSupportActionBar gives null when the theme supplies no action bar; the calls below
        // depend on the activity's theme providing one.
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF754C24")));
        ab.setIcon(R.mipmap.ic_launcher);

        // Callers must put a ListData under "word", because its fields are read below with no null
        // check.
        ListData ld = (ListData) getIntent().getSerializableExtra("word");
        ((TextView) findViewById(R.id.tvKanji)).setText(ld.kanji);
        ((TextView) findViewById(R.id.tvYomikata)).setText(ld.yomikata);
        ((TextView) findViewById(R.id.tvRomanji)).setText(ld.romanji);
        ((TextView) findViewById(R.id.tvWordType)).setText(ld.word_type);
        ((TextView) findViewById(R.id.tvThai)).setText(ld.thai);
        ((TextView) findViewById(R.id.tvEnglish)).setText(ld.english);
        TextView tvNote = findViewById(R.id.tvNote);
        // Only a null note hides the view; GONE also frees its space. An empty string would still
        // leave an empty, visible view.
        if (ld.note != null) {
            tvNote.setText(ld.note);
        } else {
            tvNote.setVisibility(View.GONE);
        }
    }
}
