package com.meltara.model;

public final class LocationRuleRequest {

    public String id;
    public String type;
    public String kind;
    /**
     * These params carry their own inherited id and kind, separate from the fields above.
     */
    public LocationRuleParams location;
}
