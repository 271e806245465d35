/*
 * Callback that reports the on/off state of four scanning sources, plus a signal that a scan has
 * started.
 */
package com.meltara.callback;

public interface ScanListener {
    /**
     * All four flags arrive in one call, so a receiver sees the whole combination rather than one
     * source at a time.
     */
    void onStateChanged(boolean beacon, boolean geofence, boolean wifi, boolean ultraSonic);
    void onScanStart();
}
