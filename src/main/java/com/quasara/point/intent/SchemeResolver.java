package com.quasara.point.intent;

import android.content.Context;
import android.content.Intent;

import com.quasara.point.customIntent.IntentReactModule;

/**
 * Resolves the app's own links (maeildo://host?key=value). Every host is handed to JavaScript as a
 * CustomUrl event.
 */
public final class SchemeResolver implements IntentResolver {
    /**
     * Compared exactly with the intent's scheme, so any other scheme, or none, gets no handler.
     */
    private static final String SCHEME = "maeildo";

    private final IntentHandler customUrlHandler = new IntentHandler() {
        @Override
        public void handle(Intent intent) {
            IntentReactModule.sendEventExtenal(intent);
        }
    };

    @Override
    public IntentHandler resolve(Intent intent, Context context) {
        // A missing scheme also gives null here.
        return SCHEME.equals(intent.getScheme()) ? customUrlHandler : null;
    }

    @Override
    public IntentHandler resolveByName(String name) {
        // Every host maps to the one JS handler, so this never returns null.
        return customUrlHandler;
    }
}
