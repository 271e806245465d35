/*
 * Thread-safe FIFO blocking queue that also carries the id of a workflow.
 */
package com.meltara.model;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Only the implicit no-arg constructor exists, so the capacity is Integer.MAX_VALUE.
 */
public final class WorkQueue<T> extends LinkedBlockingQueue<T> {

    private static final long serialVersionUID = 8179981105536695792L;

    public String currentWorkflowId;
}
