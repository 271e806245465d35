package com.pridalio.android.paycologin.endpoint;

import com.pridalio.android.paycologin.storage.PreferenceStore;

import java.net.URLEncoder;

/**
 * Builds terms page URLs. With the "third_party" preference set, the service offer page is used;
 * otherwise the service provision page.
 */
public class UrlBuilder {
    private static final String TAG = "f";

    public static String buildTokenUrl(String token, String languageCode) {
        String url;
        // Only the token is URL-encoded; languageCode is inserted exactly as given.
        if (PreferenceStore.getInstance().getBoolean("third_party")) {
            url = String.format(EndpointProvider.getEndpoints().getServiceOfferUrl(), URLEncoder.encode(token), languageCode);
        } else {
            url = String.format(EndpointProvider.getEndpoints().getServiceProvisionUrl(), URLEncoder.encode(token), languageCode);
        }

        return url;
    }

}
