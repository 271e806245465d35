/*
 * The request fields from PreferencesRequest, plus a latitude and a longitude.
 */
package com.meltara.model;

public final class LocationRuleParams extends PreferencesRequest {

    public double latitude;
    public double longitude;
}
