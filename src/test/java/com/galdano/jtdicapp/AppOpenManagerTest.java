/*
 * Drives AppOpenManager under Robolectric and judges each decision by the last message logged
 * under the "OPENAPP" tag. Tests move the app between background and foreground through the
 * activity controller, and they run the main looper so that posted ad loads complete. The cooldown
 * minutes and showing flag are static fields on MainActivity, so setUp gives them known values
 * before every test.
 */
package com.galdano.jtdicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @Before
    public void setUp() {
        // The third foregrounding in foregroundingFetchesThenShowsThenCoolsDown is skipped only
        // because five minutes have not passed; zeroMinutesTurnsTheCooldownOff sets this to 0
        // itself.
        MainActivity.adOpenAppMinute = 5;
        MainActivity.isShowingAd = false;
    }

    private static void idle() {
        // Runs everything queued on the main looper, including the posted answer to an ad load, so
        // isAdAvailable reflects the finished fetch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last decision that AppOpenManager logged. */
    private static String lastDecision() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OPENAPP");
        // Throws when nothing has been logged under the tag yet, so every caller first triggers a
        // decision.
        return logs.get(logs.size() - 1).msg;
    }

    /** ProcessLifecycleOwner sends ON_STOP 700 ms after the last activity stops. */
    private static void toBackground(ActivityController<MainActivity> controller) {
        controller.pause().stop();
        // Idling one second passes the 700 ms delay, so the process-wide ON_STOP arrives and the
        // next restart counts as a return to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void foregroundingFetchesThenShowsThenCoolsDown() throws Exception {
        ActivityController<MainActivity> controller = AppLauncher.launch();
        idle();
        AppOpenManager manager = ((MyApplication) controller.get().getApplication()).appOpenManager;
        // On the first launch no ad is cached yet, so the manager logs that it cannot show and
        // starts a fetch, which the idle above completes.
        assertEquals("Can not show ad.", lastDecision());
        assertTrue(manager.isAdAvailable());

        toBackground(controller);
        controller.restart().resume();
        idle();
        assertEquals("Will show ad.", lastDecision());
        // Right after a show, skipAds is true because adOpenAppMinute has not yet elapsed.
        assertTrue(manager.skipAds());
        assertTrue(manager.isAdAvailable());

        toBackground(controller);
        controller.restart().resume();
        // The decision is captured before backgrounding again, so anything logged later cannot
        // replace it.
        String decision = lastDecision();
        toBackground(controller);
        assertEquals("skipAds", decision);
    }

    @Test
    public void showingFlagAndStaleAdLeadToFetchOnly() throws Exception {
        AppOpenManager manager = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager;

        MainActivity.isShowingAd = true;
        manager.showAdIfAvailable();
        idle();
        assertEquals("isShowingAd", lastDecision());
        assertFalse(manager.isAdAvailable());

        MainActivity.isShowingAd = false;
        manager.showAdIfAvailable();
        idle();
        assertTrue(manager.isAdAvailable());

        Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Moving the load time back four hours marks the cached ad as expired, so isAdAvailable
        // turns false without any new fetch.
        loadTime.setLong(manager, loadTime.getLong(manager) - Duration.ofHours(4).toMillis());
        assertFalse(manager.isAdAvailable());
        manager.showAdIfAvailable();
        // The decision is logged synchronously, before idle, while the refetch it starts only
        // completes on the idle that follows.
        assertEquals("Can not show ad.", lastDecision());
        idle();
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void zeroMinutesTurnsTheCooldownOff() throws Exception {
        AppOpenManager manager = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager;
        manager.showAdIfAvailable();
        idle();
        manager.showAdIfAvailable();
        assertEquals("Will show ad.", lastDecision());
        assertTrue(manager.skipAds());

        MainActivity.adOpenAppMinute = 0;
        // With 0 minutes, skipAds is false even right after a show.
        assertFalse(manager.skipAds());
    }
}
