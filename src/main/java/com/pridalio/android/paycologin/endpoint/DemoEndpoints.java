/*
 * Holds the URL strings EndpointProvider returns for the DEMO environment. Each getter returns a
 * constant, and EndpointProvider keeps only one instance.
 */
package com.pridalio.android.paycologin.endpoint;

public final class DemoEndpoints implements Endpoints {

    public DemoEndpoints() {
    }

    @Override
    public final String getOAuthBaseUrl() {
        return "https://demo-id.payco.com/oauth2.0";
    }

    @Override
    public final String getMemberApiUrl() {
        // The member API base is the same string AlphaEndpoints returns, so demo and alpha share
        // one member API host.
        return "https://dev-apis.krp.toastoven.net/payco/member";
    }

    @Override
    public final String getLoginUrl() {
        // Slots %1$s to %5$s are filled by position, so reordering them here breaks the callers'
        // String.format argument order.
        return "https://demo-id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=mobile_app&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    }

    @Override
    public final String getJoinUrl() {
        return "https://demo-id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=app_join&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    }

    @Override
    public final String getServiceOfferUrl() {
        return "https://demo-id.payco.com/viewServiceOffer.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    }

    @Override
    public final String getServiceProvisionUrl() {
        return "https://demo-id.payco.com/viewServiceProvision.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    }
}
