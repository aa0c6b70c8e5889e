package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event;

/**
 * Posted on the EventBus when a queued operation went through, so screens can reload what it
 * changed.
 */
public final class OperationFinishedEvent {

    private final Object operation;

    private OperationFinishedEvent(Object operation) {
        this.operation = operation;
    }

    public static OperationFinishedEvent createSuccess(Object operation) {
        return new OperationFinishedEvent(operation);
    }

    public Object getOperation() {
        return operation;
    }
}
