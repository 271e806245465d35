/*
 * Callback that receives a TaskMessage on either a success path or a failure path, and both
 * methods take the same type.
 */
package com.meltara.callback;

import com.meltara.model.TaskMessage;

public interface ResponseListener {

    void onSuccess(TaskMessage data);

    void onFailure(TaskMessage data);
}
