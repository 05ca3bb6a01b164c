/*
 * Holds the running Application in a static field so code without a Context can reach it through
 * any of three accessors, which all return the same object; subclasses must supply isDebug.
 */
package com.obbelix.comm_lib;

import android.app.Application;
import android.content.Context;

public abstract class AppContext extends Application {

    public abstract boolean isDebug();

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so all three accessors return null until the application's onCreate has
        // run.
        instance = this;
    }
}
