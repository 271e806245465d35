/*
 * Status fields inherited by Preference, TaskResponse, WebViewMessage and WorkflowBundle, plus a
 * one-line text form.
 */
package com.meltara.model;

public class BaseResponse {

    public boolean success;
    public String message;
    public int errorType;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("StatusResponse [success=").append(success)
                .append(", message=").append(message)
                .append(", errorType=").append(errorType)
                .append("]");
        return builder.toString();
    }
}
