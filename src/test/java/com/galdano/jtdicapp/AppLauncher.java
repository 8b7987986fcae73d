package com.galdano.jtdicapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does and prints its main screen. The README's start command runs it;
 * it is not part of the test run, but the tests start the app through {@link #launch()}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * The host's part: Robolectric has created the manifest's application class; this creates the
     * androidx-startup provider, which Robolectric does not, and starts the launcher activity up to
     * resumed.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        // Without this provider the androidx-startup initializers, ProcessLifecycleOwner's among
        // them, never run; the authority must be the package name plus ".androidx-startup".
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.galdano.jtdicapp.androidx-startup");
        Context context = RuntimeEnvironment.getApplication();
        // The activity the manifest marks as launcher; with none this is null and the next line
        // throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    @Test
    public void start() throws Exception {
        // Prints only; it asserts nothing.
        MainActivity activity = AppLauncher.<MainActivity>launch().get();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Search field: [" + activity.searchField.getText() + "]");
        RadioGroup segmented = activity.findViewById(R.id.segmented);
        for (int i = 0; i < segmented.getChildCount(); i++) {
            TextView segment = (TextView) segmented.getChildAt(i);
            boolean checked = segment.getId() == segmented.getCheckedRadioButtonId();
            System.out.println("Segment: " + (checked ? "(*) " : "( ) ") + segment.getText());
        }
        ListView list = activity.findViewById(R.id.kotobaList);
        System.out.println("History: " + list.getCount() + " words");
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView inflates a fresh row, so the list need not be laid out.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvTitle)).getText()
                    + " / " + ((TextView) row.findViewById(R.id.tvDesc)).getText());
        }
    }
}
