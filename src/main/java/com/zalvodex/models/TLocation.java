package com.zalvodex.models;

/** A location row, as TBase.GetListIn queries it. */
public class TLocation extends TBase {

    @Override
    public String getObjectName() {
        return "TLocation";
    }
}
