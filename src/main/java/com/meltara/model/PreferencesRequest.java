/*
 * Base request fields shared by TaskRequest, TraceLogRequest and the three rule parameter classes.
 */
package com.meltara.model;

public class PreferencesRequest {

    public String userId;
    public String appId;
    public String apiKey;
    public String deviceModel;
    public String sdkVersion;
    public String uuid;

}
