/*
 * Kinds of campaign action. TaskResponse.campaignType holds one of them, and TaskMessage stores
 * its name as text.
 */
package com.meltara.model;

public enum ActionType {
    PUSH,
    FEEDBACK,
    POST,
    FAVOR,
    COUPON,
    POPUP,
    STAMP,
    /**
     * A null campaignType in TaskResponse becomes null in TaskMessage, not "NA".
     */
    NA,
}
