package com.pridalio.android.paycologin.endpoint;

/**
 * Contract for one environment's hosts; login and join formats take five arguments, the terms
 * pages take two.
 */
public interface Endpoints {
    /**
     * @return an url string of OAuth base
     */
    String getOAuthBaseUrl();

    /**
     * @return an url string of member API base
     */
    String getMemberApiUrl();

    /**
     * @return an url format string of Login
     *         The parameters of order is following...
     *         first is API code
     *         second is client(API key) Id
     *         third is redirect URL
     *         fourth is flag for showing terms layer
     *         fifth is language code
     */
    String getLoginUrl();

    /**
     * @return an url format string of Join
     *         The parameters of order is following...
     *         first is API code
     *         second is client(API key) Id
     *         third is redirect URL
     *         fourth is flag for showing terms layer
     *         fifth is language code
     */
    String getJoinUrl();

    /**
     * @return an url format string of the service offer page
     *         The parameters of order is following...
     *         first is token information
     *         second is language code
     */
    String getServiceOfferUrl();

    /**
     * @return an url format string of the service provision page
     *         The parameters of order is following...
     *         first is token information
     *         second is language code
     */
    String getServiceProvisionUrl();
}
