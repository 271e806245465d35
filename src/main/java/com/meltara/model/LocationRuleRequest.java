/*
 * Wraps LocationRuleParams with its own apiKey, type and sdkVersion, so apiKey can appear at both
 * levels.
 */
package com.meltara.model;

public final class LocationRuleRequest {

    public String apiKey;
    public String type;
    public String sdkVersion;
    public LocationRuleParams params;
}
