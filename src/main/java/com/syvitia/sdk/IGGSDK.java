package com.syvitia.sdk;

import android.app.Application;

/**
 * Holds what the SDK classes share: the application they store their data in.
 */
public class IGGSDK {
    private static IGGSDK instance;
    private Application application;

    public static synchronized IGGSDK sharedInstance()
    {
        if (instance == null)
            instance = new IGGSDK();
        return instance;
    }

    public Application getApplication()
    {
        return application;
    }

    public void setApplication(Application application)
    {
        this.application = application;
    }
}
