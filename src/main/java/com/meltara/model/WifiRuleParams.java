/*
 * PreferencesRequest fields plus one bssid.
 */
package com.meltara.model;

public final class WifiRuleParams  extends PreferencesRequest {
    public String bssid;
}
