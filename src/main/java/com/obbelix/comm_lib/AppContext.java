package com.obbelix.comm_lib;

import android.app.Application;

public abstract class AppContext extends Application {

    public abstract boolean isDebug();

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
