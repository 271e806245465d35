/*
 * Four location categories, ANYWHERE included.
 */
package com.meltara.model;

public enum LocationType {
    INDOOR,
    OUTDOOR,
    GATE,
    ANYWHERE;
}
