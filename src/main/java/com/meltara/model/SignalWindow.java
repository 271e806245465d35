/*
 * Pairs a count with a linked list of integer RSSI values; rssiValues stays null until assigned.
 */
package com.meltara.model;

import java.util.LinkedList;

public final class SignalWindow {

    public int count;
    public LinkedList<Integer> rssiValues;
}
