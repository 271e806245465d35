/*
 * Returns the fixed URL strings EndpointProvider uses when the configured environment is ALPHA.
 * The login, join, offer and provision values are String.format templates with positional %n$s
 * slots that callers fill in.
 */
package com.pridalio.android.paycologin.endpoint;

public final class AlphaEndpoints implements Endpoints {

    public AlphaEndpoints() {
    }

    @Override
    public final String getOAuthBaseUrl() {
        return "https://alpha-id.payco.com/oauth2.0";
    }

    @Override
    public final String getMemberApiUrl() {
        return "https://dev-apis.krp.toastoven.net/payco/member";
    }

    @Override
    public final String getLoginUrl() {
        // Differs from the join template only in viewType. Both take five arguments in the order
        // Endpoints documents.
        return "https://alpha-id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=mobile_app&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    }

    @Override
    public final String getJoinUrl() {
        return "https://alpha-id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=app_join&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    }

    @Override
    public final String getServiceOfferUrl() {
        // Takes a token and a locale; UrlBuilder URL-encodes the token before formatting.
        return "https://alpha-id.payco.com/viewServiceOffer.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    }

    @Override
    public final String getServiceProvisionUrl() {
        return "https://alpha-id.payco.com/viewServiceProvision.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    }

}
