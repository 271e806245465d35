package com.meltara.model;

public final class WifiRuleRequest {

    public String id;
    public String type;
    public String kind;
    /**
     * The coupon inherits PreferencesRequest, so it has its own id and kind too.
     */
    public WifiRuleParams coupon;
}
