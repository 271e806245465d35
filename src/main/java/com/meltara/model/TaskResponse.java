/*
 * Response for one task, inheriting the status fields. TaskMessage copies its display fields,
 * priority, ttl, enum results and task links, but not the rest.
 */
package com.meltara.model;

public final class TaskResponse extends BaseResponse {

    public String title;
    public String body;
    public String imageUrl;
    public String linkUrl;
    public int priority;
    public int ttl;
    public String messageId;
    public String sender;
    public boolean silent;
    public String category;
    public String recipient;
    /**
     * campaignType and workflowResult are enums here but become plain name strings in TaskMessage.
     */
    public ActionType campaignType;
    public NextAction workflowResult; //NEXT, FAIL
    public String taskId;
    public String taskName;
    public String taskData;
    public String taskParam;
    public String nextTaskId;
    public String exitTaskId;
    public String workflowId;
    public int retryCount;
    public int timeoutSeconds;
    public int delaySeconds;
    public int taskCount;
}
