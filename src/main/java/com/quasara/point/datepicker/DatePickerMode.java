/*
 * Three constants for choosing a date picker's style: CALENDAR, SPINNER, DEFAULT.
 */
package com.quasara.point.datepicker;

public enum DatePickerMode {
    CALENDAR,
    SPINNER,
    DEFAULT;
}
