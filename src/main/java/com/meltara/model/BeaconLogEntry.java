/*
 * Pairs a counter with a linked list of integers; values stays null until it is assigned.
 */
package com.meltara.model;

import java.util.LinkedList;

public final class BeaconLogEntry {

    public int count;
    public LinkedList<Integer> values;
}
