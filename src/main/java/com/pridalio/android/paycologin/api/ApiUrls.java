/*
 * Holds the request URLs for the token and member login APIs as enum constants, each joining a
 * base URL from EndpointProvider with a fixed path.
 */
package com.pridalio.android.paycologin.api;

import com.pridalio.android.paycologin.endpoint.EndpointProvider;

/**
 * Login Endpoint Api Urls
 */
public final class ApiUrls {
    /**
     * 토큰정보
     */
    public enum TokenUrl {
        USER_TOKEN_INFOS("/token"),
        USER_LOGOUT("/logout");

        String completeUrl;

        TokenUrl(final String path) {
            // Runs once per constant when the enum is first used, so later endpoint changes are
            // not picked up; USER_LOGOUT becomes the OAuth base URL plus /logout.
            completeUrl = EndpointProvider.getEndpoints().getOAuthBaseUrl() + path;
        }
    }

    /**
     * 서비스 로그인 프로세스 API
     */
    public enum LoginUrl {
        GET_TOKEN_BY_ONETIME_CODE("/getTokenByOnetimeCode.json"),
        GET_USERID_BY_TOKEN("/getTokenInformationByToken.json"),
        SEND_LOG_AID("/exid"),
        GET_THIRD_PARTY_YN("/getThirdPartyYn.json");

        String completeUrl;

        LoginUrl(final String path) {
            completeUrl = EndpointProvider.getEndpoints().getMemberApiUrl() + path;
        }
    }
}
