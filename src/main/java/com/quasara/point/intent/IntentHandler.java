package com.quasara.point.intent;

import android.content.Intent;

/**
 * Acts on an intent that a resolver picked it for.
 */
public interface IntentHandler {
    /**
     * Receives the same intent that the resolver matched to this handler.
     */
    void handle(Intent intent);
}
