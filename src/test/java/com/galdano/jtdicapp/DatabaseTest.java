/*
 * Exercises both database layers against the bundled dictionary. DatabaseHelper and MyDB each copy
 * the dictionary file when first opened and keep history across later opens. Each replaces its
 * copy, losing history, when the version stored in SharedPreferences is below the one it expects.
 * Other tests check search order per language, history order with repeated words, and MyDB's
 * insert, update, select and delete on the note table.
 */
package com.galdano.jtdicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps list order, so comparing the result also checks ranking and history order;
     * MainActivityTest reuses it for the adapter's list.
     */
    static List<String> romanji(List<ListData> words) {
        List<String> result = new ArrayList<>();
        for (ListData ld : words) {
            result.add(ld.romanji);
        }
        return result;
    }

    @Test
    public void bundledDictionaryIsCopiedOnceAndReplacedAfterVersionBump() {
        DatabaseHelper db = new DatabaseHelper(context).open();
        // The first open leaves the copied dictionary in the app's files directory.
        assertTrue(new File(context.getFilesDir(), "jpdic.sqlite").exists());
        // One history row written before closing gives the next open something that must survive
        // while the stored version is current.
        db.addHistory(db.searchText("inu", MyDB.SearchType.SearchTypeAll).get(0));
        db.close();

        db = new DatabaseHelper(context).open();
        assertEquals(List.of("inu"), romanji(db.getHistory()));
        db.close();

        SharedPreferences prefs = context.getSharedPreferences("GaldaNo", Context.MODE_PRIVATE);
        // Storing one less than the build's version code makes the next open treat the copy as
        // outdated: afterwards history is empty and the stored version equals the current code.
        prefs.edit().putInt("databaseversion2", BuildConfig.VERSION_CODE - 1).commit();
        db = new DatabaseHelper(context).open();
        assertEquals(0, db.getHistory().size());
        assertEquals(BuildConfig.VERSION_CODE, prefs.getInt("databaseversion2", 0));
        db.close();
    }

    @Test
    public void historyKeepsOneRowPerWordNewestFirst() {
        DatabaseHelper db = new DatabaseHelper(context).open();
        // Indexes 0 and 2 of this result are the words whose romanji the final assertion expects.
        List<ListData> words = db.searchText("neko", MyDB.SearchType.SearchTypeAll);

        db.addHistory(words.get(0));
        db.addHistory(words.get(2));
        // Adding the first word again moves it to the front instead of adding a second row, so
        // three adds leave two entries, newest first.
        db.addHistory(words.get(0));

        assertEquals(List.of("neko", "koneko"), romanji(db.getHistory()));
        db.close();
    }

    @Test
    public void myDbSearchesKeepsHistoryAndEditsRows() {
        MyDB db = new MyDB(context).open();

        // The All search returns three matches in ranked order; each single-language search that
        // follows keeps two of them, dropping a different one.
        assertEquals(List.of("neko", "nekojita", "koneko"), romanji(db.searchText("ねこ", MyDB.SearchType.SearchTypeAll)));
        assertEquals(List.of("neko", "koneko"), romanji(db.searchText("ねこ", MyDB.SearchType.SearchTypeJapaneseThai)));
        List<ListData> english = db.searchText("ねこ", MyDB.SearchType.SearchTypeJapaneseEnglish);
        assertEquals(List.of("neko", "nekojita"), romanji(english));
        // Search results carry the word's note, so the caller needs no separate note query.
        assertEquals("Literally \"cat tongue\".", english.get(1).note);

        db.addHistory(english.get(1));
        db.addHistory(english.get(0));
        db.addHistory(english.get(1));
        assertEquals(List.of("nekojita", "neko"), romanji(db.getHistory()));

        // Selection arguments are strings, so the id is converted with String.valueOf.
        String[] neko = {String.valueOf(english.get(0).japanese_id)};
        ContentValues note = new ContentValues();
        note.put("kotoba_id", english.get(0).japanese_id);
        note.put("note_text", "Also a cat in general.");
        // insert returns the new row id, which is positive on success.
        assertTrue(db.insert("note", note) > 0);
        note.put("note_text", "Any cat.");
        // update and delete return the number of affected rows, and exactly one note row matches
        // this id.
        assertEquals(1, db.update("note", note, "kotoba_id = ?", neko));
        Cursor cursor = db.select("note", new String[]{"note_text"}, "kotoba_id = ?", neko);
        assertTrue(cursor.moveToFirst());
        assertEquals("Any cat.", cursor.getString(0));
        cursor.close();
        assertEquals(1, db.delete("note", "kotoba_id = ?", neko));
        db.close();
    }

    @Test
    public void myDbKeepsItsCopyAndReplacesOneStoredBelowVersion3() {
        MyDB db = new MyDB(context).open();
        db.addHistory(db.searchText("inu", MyDB.SearchType.SearchTypeAll).get(0));
        db.close();

        db = new MyDB(context).open();
        assertEquals(List.of("inu"), romanji(db.getHistory()));
        db.close();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // MyDB keeps its version in the default preferences, under a key separate from
        // DatabaseHelper's "databaseversion2" in "GaldaNo". Storing 2 is below the 3 that it
        // requires.
        prefs.edit().putInt("databaseversion", 2).commit();
        db = new MyDB(context).open();
        assertEquals(0, db.getHistory().size());
        assertEquals(3, prefs.getInt("databaseversion", 0));
        db.close();
    }
}
