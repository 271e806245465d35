/*
 * Response holding a list of Workflow objects; the list is null until assigned.
 */
package com.meltara.model;

import java.util.ArrayList;

public final class WorkflowBundle extends BaseResponse {

    public ArrayList<Workflow> workflowList;
}
