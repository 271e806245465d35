/*
 * One beacon reading as it is logged, with major, minor and signal as ints, plus a text form.
 * TraceLogRequest carries a list of these.
 */
package com.meltara.model;

public final class BeaconLog {

    public String logTime;
    public String uuid;
    public int major;
    public int minor;
    public int signal;
    public int txPower;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BeaconLogObject [timeStamp=").append(logTime)
                .append(", uuid=").append(uuid)
                .append(", major=").append(major)
                .append(", minor=").append(minor)
                .append(", signal=").append(signal)
                .append(", txPower=").append(txPower)
                .append("]");
        return builder.toString();
    }
}
