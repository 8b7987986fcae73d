package com.galdano.jtdicapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Prepares loading and showing app open ads. */
public class AppOpenManager
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    private Activity currentActivity;

    /**
     * Static, so it is shared across instances; it is set only by the show callbacks below, never
     * on a failed show.
     */
    private static boolean isShowingAd = false;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** LifecycleObserver method called when the app moves to foreground; shows or fetches an ad. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(LOG_TAG, "onStart");
        showAdIfAvailable();
    }

    /** Request an ad. */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Both are epoch milliseconds; zero means never loaded or never shown.
     */
    private long loadTime = 0;
    private long showTime = 0;

    /** Check if ad was loaded less than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(double numHours) {
        // With loadTime still zero the difference is the whole epoch time, so any ad loaded before
        // counts as stale.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000L;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad was shown more than n hours ago. */
    private boolean wasShowTimeMoreThanNHoursAgo(double numHours) {
        // No ad shown yet in this process, so the cooldown never blocks the first show.
        if (this.showTime == 0) return true;
        long dateDifference = (new Date()).getTime() - this.showTime;
        Log.d("TAG", String.valueOf(dateDifference));
        long numMilliSecondsPerHour = 3600000L;
        Log.d("TAG", String.valueOf(numMilliSecondsPerHour * numHours));
        // Example: with numHours 0.5 the threshold is 1800000 ms, so a show 20 minutes ago returns
        // false.
        return dateDifference >= (numMilliSecondsPerHour * numHours);
    }

    /** Check if ads should be skipped because one was shown too recently. */
    public boolean skipAds() {
        // Converts the configured minutes to hours; for example 30 minutes gives 0.5, and 0 turns
        // the cooldown off.
        float cooldownHours = MainActivity.adOpenAppMinute / 60f;
        return !this.wasShowTimeMoreThanNHoursAgo(cooldownHours);
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // A loaded ad counts as usable for four hours after loading; older ads are refetched.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /** Request an ad. */
    public void fetchAd() {
        // Skips a new request while a usable ad is held; a request already in flight is not
        // tracked, so repeated calls can start parallel loads.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // The load callback sets both fields together, keeping loadTime in step
                        // with the held ad.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Tracks the foreground activity so show() has a host; it is cleared when that activity is
        // destroyed.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // Checks run in order: cooldown, then the flag on MainActivity, then this class's own flag
        // and availability.
        if (skipAds()) {
            Log.i("OPENAPP", "skipAds");
            return;
        }

        if (MainActivity.isShowingAd) {
            Log.i("OPENAPP", "isShowingAd");
            return;
        }
        Log.i("OPENAPP", "test");

        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("OPENAPP", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            showTime = (new Date()).getTime();
                            appOpenAd = null;
                            isShowingAd = false;
                            // Preloads the next ad so it is ready by the time the cooldown ends.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity may be null if the last tracked activity was destroyed.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("OPENAPP", "Can not show ad.");
            // Also starts a fetch when an ad is merely stale or missing, so the next call can show
            // one.
            fetchAd();
        }
    }
}
