package com.quasara.point.intent;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * Picks the handler for a link that the app was opened with.
 */
public interface IntentResolver {
    /**
     * @return the handler for the intent, or null when none matches it
     */
    @Nullable
    IntentHandler resolve(Intent intent, Context context);

    /**
     * @return the handler for the link's host name; never null
     */
    IntentHandler resolveByName(String name);
}
