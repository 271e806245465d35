/*
 * Wraps WifiRuleParams with its own apiKey, type and sdkVersion.
 */
package com.meltara.model;

public final class WifiRuleRequest {

    public String apiKey;
    public String type;
    public String sdkVersion;
    public WifiRuleParams params;
}
