/*
 * Parcelable form of a TaskResponse. The public constructor copies the display fields, the
 * priority and ttl, and the task links out of a TaskResponse, turning its two enum fields into
 * their names. writeToParcel and CREATOR move the same fourteen fields through a Parcel. The
 * private Parcel constructor must read them in exactly the order writeToParcel writes them.
 * ResponseListener hands instances of this class to its callers.
 */
package com.meltara.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class TaskMessage implements Parcelable {

    public String title;
    public String body;
    public String imageUrl;
    public String linkUrl;

    /**
     * These private fields still travel through the Parcel just like the public ones.
     */
    private int priority;
    private String category;
    private String recipient;
    private String sender;
    public String campaignType;
    private String messageId;
    private String workflowResult;
    private int ttl;
    /**
     * The task chain goes on from these when the message comes back through sendResumeNextTask.
     */
    public String nextTaskId;
    public String exitTaskId;

    /**
     * Reads in writeToParcel's order. Moving one read would shift values into the wrong fields, or
     * mix up where the int reads and string reads fall.
     */
    private TaskMessage(Parcel source) {
        title = source.readString();
        body = source.readString();
        imageUrl = source.readString();
        linkUrl = source.readString();
        priority = source.readInt();
        category = source.readString();
        recipient = source.readString();
        sender = source.readString();
        campaignType = source.readString();
        messageId = source.readString();
        workflowResult = source.readString();
        ttl = source.readInt();
        nextTaskId = source.readString();
        exitTaskId = source.readString();
    }

    /**
     * Copies only the fields TaskMessage keeps. TaskResponse's taskId, taskName, workflowId,
     * silent, retry and timing fields are dropped.
     */
    public TaskMessage(TaskResponse message) {
        title = message.title;
        body = message.body;
        imageUrl = message.imageUrl;
        linkUrl = message.linkUrl;
        priority = message.priority;
        category = message.category;
        recipient = message.recipient;
        sender = message.sender;
        // Each enum becomes its name: ActionType.COUPON is stored as "COUPON" and NextAction.FAIL
        // as "FAIL". A null enum stays null instead of throwing.
        campaignType = (message.campaignType != null) ? message.campaignType.toString() : null;
        messageId = message.messageId;
        workflowResult = (message.workflowResult != null) ? message.workflowResult.toString() : null;
        ttl = message.ttl;
        nextTaskId = message.nextTaskId;
        exitTaskId = message.exitTaskId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeInt(priority);
        dest.writeString(category);
        dest.writeString(recipient);
        dest.writeString(sender);
        dest.writeString(campaignType);
        dest.writeString(messageId);
        dest.writeString(workflowResult);
        dest.writeInt(ttl);
        dest.writeString(nextTaskId);
        dest.writeString(exitTaskId);
    }

    /**
     * Android rebuilds instances from a Parcel through this static field. newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<TaskMessage> CREATOR = new Creator<TaskMessage>() {
        @Override
        public TaskMessage createFromParcel(Parcel source) {
            return new TaskMessage(source);
        }

        @Override
        public TaskMessage[] newArray(int size) {
            return new TaskMessage[size];
        }
    };
}
