/*
 * Drives MainActivity under Robolectric as a user would. It launches through AppLauncher, types
 * and presses Enter, and taps language segments and list rows. It then reads the adapter, freshly
 * built rows, started intents and dialogs. Each helper idles the main looper after acting, so
 * search results and ad callbacks land before the assertions. The static ad state on MainActivity
 * is reset before every test. Other tests build the detail and about screens from captured intents
 * and check the interstitial interval and the banner's width.
 */
package com.galdano.jtdicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The colour that every screen sets on its status bar, as the launch, detail and about tests
     * check.
     */
    private static final int BROWN = 0xFF754C24;

    @Before
    public void setUp() {
        // SearchWord's background step runs on the calling thread, so a search ends on idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A value of 0 means no interstitial has been shown yet, so the first launch in each test
        // may show one.
        MainActivity.lastShowAdsMillis = 0;
        MainActivity.isShowingAd = false;
    }

    private static MainActivity start() throws Exception {
        return AppLauncher.<MainActivity>launch().get();
    }

    private static void pressEnter(MainActivity activity, String word) {
        activity.searchField.setText(word);
        // Only a key-down event is sent, and that alone starts the search; idle then delivers the
        // result.
        activity.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapSegment(MainActivity activity, int index) {
        RadioGroup segmented = activity.findViewById(R.id.segmented);
        segmented.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shownRomanji(MainActivity activity) {
        // Reads the adapter's backing list rather than the ListView, so the order is exactly the
        // search or history order.
        return DatabaseTest.romanji(activity.adapter.myList);
    }

    private static TextView row(MainActivity activity, int position, int id) {
        ListView list = activity.findViewById(R.id.kotobaList);
        // With a null convertView, getView inflates a new row bound to that position, so the text
        // can be read without the list being laid out.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static Intent openRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.kotobaList);
        shadowOf(list).performItemClick(position);
        // Returns the intent the click started, or null if there was none; each call takes it off
        // the queue, so it sees only the newest start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsSearchScreenWithEmptyHistory() throws Exception {
        MainActivity activity = start();

        assertEquals(BROWN, activity.getWindow().getStatusBarColor());
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue(actionBar.isShowing());
        // DISPLAY_SHOW_HOME is one bit of the display-options mask, hence the bitwise test.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        RadioGroup segmented = activity.findViewById(R.id.segmented);
        assertEquals(3, segmented.getChildCount());
        assertEquals(R.id.button1, segmented.getCheckedRadioButtonId());
        assertEquals("", activity.searchField.getText().toString());
        // A fresh install has no history, so the list starts with no rows.
        assertEquals(0, ((ListView) activity.findViewById(R.id.kotobaList)).getCount());
    }

    @Test
    public void enterSearchesRankedWithKeywordInRed() throws Exception {
        MainActivity activity = start();

        pressEnter(activity, "neko");

        // The dialog was shown for the search, with the query in quotes, and dismissed when the
        // search finished.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Searching for \"neko\"", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        // Exact match, then prefix, then substring.
        assertEquals(List.of("neko", "nekojita", "koneko"), shownRomanji(activity));
        Spanned desc = (Spanned) row(activity, 0, R.id.tvDesc).getText();
        assertEquals("(n) neko, แมว, cat", desc.toString());
        // Exactly one red span is expected, covering the keyword inside the description.
        ForegroundColorSpan[] spans = desc.getSpans(0, desc.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals("neko", desc.subSequence(desc.getSpanStart(spans[0]), desc.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void emptyFieldStartsNoSearch() throws Exception {
        MainActivity activity = start();

        pressEnter(activity, "");
        tapSegment(activity, 1);

        // An empty query opens no progress dialog, and changing the segment then searches nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, activity.adapter.getCount());
    }

    @Test
    public void segmentRepeatsSearchForItsLanguage() throws Exception {
        MainActivity activity = start();
        pressEnter(activity, "neko");

        tapSegment(activity, 1);
        // Segment 1 keeps the Thai-side matches, and each row description leaves out the English.
        assertEquals(List.of("neko", "koneko"), shownRomanji(activity));
        assertEquals("(n) neko, แมว", row(activity, 0, R.id.tvDesc).getText().toString());

        tapSegment(activity, 2);
        assertEquals(List.of("neko", "nekojita"), shownRomanji(activity));
        assertEquals("(n) neko, cat", row(activity, 0, R.id.tvDesc).getText().toString());
    }

    @Test
    public void searchStillQueuedWhenTheScreenCloses() throws Exception {
        // The app's own serial executor, held back until the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(null);
        Semaphore gate = new Semaphore(0);
        // This first task blocks the serial executor on the semaphore, so the search queued behind
        // it cannot start until release.
        AsyncTask.SERIAL_EXECUTOR.execute(gate::acquireUninterruptibly);
        ActivityController<MainActivity> controller = AppLauncher.launch();
        pressEnter(controller.get(), "neko");

        // The activity is destroyed while its search is still waiting in the queue.
        controller.pause().stop().destroy();
        gate.release();
        // A no-op task queued after the search runs only once the search's background step is
        // done, so waiting on it up to ten seconds orders the steps. Idle then delivers the result
        // on the main thread.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // The result still lands in the destroyed activity's adapter, and its dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("neko", "nekojita", "koneko"), shownRomanji(controller.get()));
    }

    @Test
    public void tappedWordGoesToHistoryAndDetail() throws Exception {
        MainActivity activity = start();
        pressEnter(activity, "neko");

        Intent intent = openRow(activity, 1);

        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // Opening a row puts that word at the front of history.
        assertEquals("nekojita", activity.mDB.getHistory().get(0).romanji);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals(BROWN, detail.getWindow().getStatusBarColor());
        assertEquals("猫舌", ((TextView) detail.findViewById(R.id.tvKanji)).getText().toString());
        assertEquals("ねこじた", ((TextView) detail.findViewById(R.id.tvYomikata)).getText().toString());
        assertEquals("sensitivity to hot food", ((TextView) detail.findViewById(R.id.tvEnglish)).getText().toString());
        TextView note = detail.findViewById(R.id.tvNote);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Literally \"cat tongue\".", note.getText().toString());

        // Row 0 is neko, which has no note, so its note view is GONE.
        DetailActivity noNote = Robolectric.buildActivity(DetailActivity.class, openRow(activity, 0)).setup().get();
        assertEquals("แมว", ((TextView) noNote.findViewById(R.id.tvThai)).getText().toString());
        assertEquals(View.GONE, noNote.findViewById(R.id.tvNote).getVisibility());
    }

    @Test
    public void newStartListsOpenedWordsNewestFirst() throws Exception {
        ActivityController<MainActivity> first = AppLauncher.launch();
        pressEnter(first.get(), "neko");
        openRow(first.get(), 0);
        openRow(first.get(), 2);
        openRow(first.get(), 0);
        // The first activity is destroyed before the second launch, so the new one loads history
        // from the database.
        first.pause().stop().destroy();

        MainActivity activity = start();

        // Three opens of two words leave two rows, with the repeated word first.
        assertEquals(List.of("neko", "koneko"), shownRomanji(activity));
    }

    @Test
    public void menuOpensAbout() throws Exception {
        MainActivity activity = start();

        // clickMenuItem returns true only when the activity handles the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(BROWN, about.getWindow().getStatusBarColor());
        assertTrue(about.getSupportActionBar().isShowing());
    }

    private static void pauseAndResume(ActivityController<MainActivity> controller) {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialShowsOncePerIntervalAndNotWhileOneShows() throws Exception {
        ActivityController<MainActivity> controller = AppLauncher.launch();
        // Idling lets the interstitial load answer and show. The ad here closes as soon as it is
        // shown, so isShowingAd is already false again.
        shadowOf(Looper.getMainLooper()).idle();
        long shownAt = MainActivity.lastShowAdsMillis;
        assertTrue(shownAt > 0);
        assertFalse(MainActivity.isShowingAd);

        pauseAndResume(controller);
        // Resuming within the interval shows nothing, so the timestamp is unchanged.
        assertEquals(shownAt, MainActivity.lastShowAdsMillis);

        // Moving the timestamp back a whole interval lets it elapse, yet isShowingAd set to true
        // still blocks a show.
        long intervalAgo = shownAt - MainActivity.adInterstitialMinute * 60000;
        MainActivity.lastShowAdsMillis = intervalAgo;
        MainActivity.isShowingAd = true;
        pauseAndResume(controller);
        assertEquals(intervalAgo, MainActivity.lastShowAdsMillis);

        MainActivity.isShowingAd = false;
        pauseAndResume(controller);
        // With the flag cleared, the next resume shows again and records a time no earlier than
        // shownAt.
        assertTrue(MainActivity.lastShowAdsMillis >= shownAt);
    }

    @Test
    public void bannerLoadsAtContainerWidthOnFirstLayout() throws Exception {
        MainActivity activity = start();

        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), adView.getAdUnitId());
        // Pixel width divided by density gives dp, truncated to an int; the banner was sized at
        // this width on the first layout.
        int widthDp = (int) (container.getWidth() / activity.getResources().getDisplayMetrics().density);
        assertTrue(widthDp > 0);
        assertEquals(widthDp, adView.getAdSize().getWidth());
    }
}
