/*
 * Supplies the URL strings EndpointProvider picks for the REAL environment. Every template matches
 * the demo and alpha ones in path and query and differs only in host, so callers format all three
 * with the same arguments.
 */
package com.pridalio.android.paycologin.endpoint;

/**
 * This class is the real endpoints of OAuth, login, join API.
 */
public final class RealEndpoints implements Endpoints {
    public RealEndpoints() {
    }

    @Override
    public final String getOAuthBaseUrl() {
        return "https://id.payco.com/oauth2.0";
    }

    @Override
    public final String getMemberApiUrl() { return "https://apis3.krp.toastoven.net/payco/member"; }

    @Override
    public final String getLoginUrl() {
        return "https://id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=mobile_app&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    }

    @Override
    public final String getJoinUrl() {
        // Join uses viewType=app_join where login uses mobile_app.
        return "https://id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=app_join&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    }

    @Override
    public final String getServiceOfferUrl() {
        return "https://id.payco.com/viewServiceOffer.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    }

    @Override
    public final String getServiceProvisionUrl() {
        return "https://id.payco.com/viewServiceProvision.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    }

}
