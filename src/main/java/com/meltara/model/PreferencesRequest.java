package com.meltara.model;

/**
 * Non-final base for several request types; a field change here affects every subclass.
 */
public class PreferencesRequest {

    public String id;
    public String kind;
    public String title;
    public String body;
    public String imageUrl;
    public String uuid;

}
