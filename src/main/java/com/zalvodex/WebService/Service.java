package com.zalvodex.WebService;

import android.content.Context;

/** Base of the web service calls: holds the Context that HttpWrapper needs. */
public class Service {

    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }
}
