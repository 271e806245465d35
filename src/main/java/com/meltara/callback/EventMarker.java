/*
 * Empty interface with no methods, so implementing it adds only a type.
 */
package com.meltara.callback;

public interface EventMarker {
}
