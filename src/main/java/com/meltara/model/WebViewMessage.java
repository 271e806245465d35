/*
 * Response with a type, a URL and a content string on top of the BaseResponse fields.
 */
package com.meltara.model;

public final class WebViewMessage extends BaseResponse {

    public String type;
    public String url;
    public String content;
}
