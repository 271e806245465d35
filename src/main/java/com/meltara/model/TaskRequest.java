package com.meltara.model;

public final class TaskRequest extends PreferencesRequest {

    public String messageId;
    public String reporter;
    public String target;
    public String source;
    public String note;
    /**
     * The primitive rssi defaults to 0 when unset, unlike the string fields, which stay null.
     */
    public int rssi;
}
