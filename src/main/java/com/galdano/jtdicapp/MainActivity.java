package com.galdano.jtdicapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

/**
 * Search screen: runs dictionary lookups off the main thread, shows word history at start, and
 * places a banner ad and a time-limited interstitial.
 */
public class MainActivity extends AppCompatActivity {
    EditText searchField;

    ListData ld;

    ProgressDialog dialog;

    MyBaseAdapter adapter;

    DatabaseHelper mDB;

    private boolean initialLayoutComplete = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    Boolean shouldLoadAds = false;
    private AdView adView;
    private FrameLayout adContainerView;

    SegmentedGroup segmented;
    MyDB.SearchType searchedType = MyDB.SearchType.SearchTypeAll;

    /**
     * Static fields outlive this activity instance, so the interstitial interval and the showing
     * flag hold across activity recreation within one process.
     */
    public static boolean isLoadDidJSON;
    /**
     * Epoch milliseconds from System.currentTimeMillis(); zero means no ad shown yet in this
     * process, so the first check always passes the interval.
     */
    public static long lastShowAdsMillis;
    public static int adOpenAppMinute = 5;
    /**
     * Minimum gap between interstitials; 8 minutes gives 8 * 60000 = 480000 ms in
     * showInterstitial.
     */
    public static int adInterstitialMinute = 8;
    public static boolean isShowingAd;

    ArrayList<ListData> myList = new ArrayList<ListData>();
    ListView kotobaListView;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);

        Window window = this.getWindow();
        //make sure it doesn't have FLAG_TRANSLUCENT_STATUS flag
        //that seems to forces the statusbar to be semi transparent
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //use this method to apply your desired color
        int color = Color.parseColor("#FF754C24");
        window.setStatusBarColor(color);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FF754C24"));
        ab.setBackgroundDrawable(colorDrawable);
        ab.setIcon(R.mipmap.ic_launcher);

        adContainerView = findViewById(R.id.ad_view_container);
        // Create an ad view
        adView = new AdView(this);
        // Add the adView to the view hierarchy.
        adContainerView.addView(adView);
        // Trigger adView load when initial layout is complete.
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!initialLayoutComplete) {
                        initialLayoutComplete = true;
                        // Load the banner ad.
                        loadBanner();
                    }
                }
            }
        );

        mDB = new DatabaseHelper(this);

        adapter = new MyBaseAdapter(this, myList);
        kotobaListView = findViewById(R.id.kotobaList);
        // The database must be open before getDataInList runs at the end of onCreate, since
        // history is read through mDB.
        mDB.open();
        kotobaListView.setAdapter(adapter);
        kotobaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads from the adapter's list, which is the same list object as myList, so
                // positions match what the ListView shows.
                ld = adapter.myList.get(position);
                showDetail();
            }

        });

        dialog = new ProgressDialog(this);

        searchField = findViewById(R.id.searchField);
        segmented = findViewById(R.id.segmented);

        segmented.setTintColor(Color.parseColor("#FF754C24"), Color.parseColor("#FFF0D2B5"));

        searchField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Returning true consumes both the key-down and key-up Enter events; only
                // key-down starts a search.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) startSearching();
                    return true;
                }

                return false;
            }

        });

        // Checking the first segment before the listener is set keeps this from starting a search
        // for an empty field at start.
        RadioButton rb = segmented.findViewById(R.id.button1);
        rb.setChecked(true);
        segmented.setOnCheckedChangeListener(
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Switching the segment repeats the current search with the new type;
                    // startSearching ignores an empty field.
                    startSearching();
                }
            });
        getDataInList();

    }

    @Override
    public void onStart() {
        super.onStart();
        shouldLoadAds = true;
    }

    @Override
    public void onStop() {
        shouldLoadAds = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including return from DetailActivity or AboutActivity; the time
        // gap in showInterstitial limits how often an ad appears.
        showInterstitial();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d("e", "MainActivity Pause");
    }

    @Override
    protected void onDestroy() {
        // A search's progress dialog goes with the screen; the database opened in onCreate is
        // closed behind any SearchWord still queued on AsyncTask's serial executor, so its query
        // finds the database open.
        dialog.dismiss();
        AsyncTask.SERIAL_EXECUTOR.execute(mDB::close);

        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fills the start list with viewed words, newest first as ordered by MyDB.getHistory.
     */
    private void getDataInList(){
        ArrayList<ListData> history_list = mDB.getHistory();

        if(history_list.size() > 0){

            myList.addAll(history_list);
        }
    }


    /**
     * Background search: reads the selected segment, queries the database, then swaps the adapter
     * contents on the main thread.
     */
    private class SearchWord extends AsyncTask<String, Void, String> {
        ArrayList<ListData> myList_result = new ArrayList<ListData>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            int radioButtonID = segmented.getCheckedRadioButtonId();
            View radioButton = segmented.findViewById(radioButtonID);
            // The segment's child index selects the enum value, so the order of buttons in the
            // layout must match MyDB.SearchType.
            int idx = segmented.indexOfChild(radioButton);

            // Written from the background thread and read in onPostExecute; an index outside the
            // enum range throws here.
            searchedType = MyDB.SearchType.values()[idx];

            String input_word = args[0];

            if(input_word.length() > 0){
                ArrayList<ListData> temp_list = mDB.searchText(input_word, searchedType);

                if(temp_list.size() > 0){
                    myList_result.addAll(temp_list);
                }
            }


            return input_word;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The searched word is highlighted, even if the field changed during the search.
            adapter.setKeyword(result);
            adapter.searchType = searchedType;

            // Results replace the list in place, so the history shown at start is gone after the
            // first search.
            adapter.myList.clear();
            adapter.myList.addAll(myList_result);
            adapter.notifyDataSetChanged();

            dialog.dismiss();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }	//End SearchWord


    private void startSearching(){
        String word = searchField.getText().toString();
        // An empty field starts nothing, so the list and keyboard stay as they are.
        if (word.length() > 0) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            kotobaListView.setSelection(0);

            // The message must be set before execute, because onPreExecute shows the dialog.
            dialog.setMessage("Searching for \"" + word + "\"");
            new SearchWord().execute(word);
        }
    }

    private void loadBanner() {
        // Create the ad unit ID and set it on the AdView.
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Create a generic ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the banner ad.
        adView.loadAd(adRequest);

    }
    private int getWidth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            return metrics.getBounds().width();
        } else {
            DisplayMetrics display = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(display);
            return display.widthPixels;
        }
    }
    /**
     * Adaptive banner width in dp: a 1080 px wide container at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        float adWidthPixels = adContainerView.getWidth();

        // Zero width means the container is not laid out yet, so the full window width is used.
        if (adWidthPixels == 0) {
            adWidthPixels = getWidth();
        }

        // Get adaptive ad size and return for setting on the ad view.
        int adWidth = (int) (adWidthPixels / getResources().getDisplayMetrics().density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void showInterstitial() {
        Log.d("InterstitialAd", "showInterstitial");
        long currentTime = System.currentTimeMillis();
        // Elapsed ms since the last shown interstitial; showing needs at least
        // adInterstitialMinute * 60000.
        long diffTime = currentTime - lastShowAdsMillis;
        Log.i("InterstitialAd diff time : ", String.valueOf(diffTime));
        if(diffTime < MainActivity.adInterstitialMinute * 60000) {
            Log.d("InterstitialAd", "diff time less than target, not show ads");
            return;
        } else if(isShowingAd) {
            Log.i("isShowingAd", String.valueOf(diffTime));
            return;
        }
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        InterstitialAd.load(this, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("InterstitialAd", loadAdError.toString());
                mInterstitialAd = null;
            }
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Log.i("InterstitialAd", "onAdLoaded");
                mInterstitialAd = interstitialAd;
                setCallbackInterstitial();
                // Shows right after loading, with no preloading, unless the activity has been
                // stopped meanwhile; the next resume then loads again.
                if (shouldLoadAds) mInterstitialAd.show(MainActivity.this);
            }
        });
    }
    private void setCallbackInterstitial() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d("InterstitialAd", "Ad was clicked.");
            }


            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d("InterstitialAd", "Ad dismissed fullscreen content.");
                isShowingAd = false;
            }


            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e("InterstitialAd", "Ad failed to show fullscreen content.");
                // A failed show leaves lastShowAdsMillis unchanged, so the next resume tries
                // again.
                mInterstitialAd = null;
            }


            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d("InterstitialAd", "Ad recorded an impression.");
            }


            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("InterstitialAd", "Ad showed fullscreen content.");
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                // The timer starts when the ad appears, not when it is dismissed.
                lastShowAdsMillis = System.currentTimeMillis();
                isShowingAd = true;
            }
        });
    }


    private void showDetail(){
        if(ld != null){

            // Recorded before opening details, so the word moves to the top of history.
            mDB.addHistory(ld);

            Intent i = new Intent(getApplicationContext(), DetailActivity.class);
            i.putExtra("word", ld);

            startActivity(i);

        }
    }

}
