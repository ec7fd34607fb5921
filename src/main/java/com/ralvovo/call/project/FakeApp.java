/*
 * Stores the Application in a static field during onCreate so code without a Context can reach it.
 */
package com.ralvovo.call.project;

import android.app.Application;

public class FakeApp extends Application {
    private static FakeApp instance;
    /**
     * Returns null until onCreate has run.
     */
    public static synchronized FakeApp getInstance() {
        return instance;
    }


    private synchronized void setInstance(FakeApp app) {
        instance = app;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
    }
}
