package com.galdano.jtdicapp;

import android.app.Application;

/** The app: keeps the app open ad manager for the whole process. */
public class MyApplication extends Application {
    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Made once per process; tests reach the manager through this field.
        appOpenManager = new AppOpenManager(this);
    }
}
