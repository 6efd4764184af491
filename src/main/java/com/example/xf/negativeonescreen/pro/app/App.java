/*
 * Application subclass that publishes itself through the static instance field when created and
 * installs the crash-screen library's handler.
 */
package com.example.xf.negativeonescreen.pro.app;

import android.app.Application;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

public class App extends Application {

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CustomActivityOnCrash.install(this);
    }
}
