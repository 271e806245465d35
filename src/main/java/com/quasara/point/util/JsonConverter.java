package com.quasara.point.util;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.tms.sdk.bean.PushMsg;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConverter {
    /**
     * Convert a {@link JSONArray} to a {@link WritableArray}. Nested {@link JSONArray} and
     * {@link JSONObject} items, strings, numbers and booleans are converted; any other item is
     * stored as null.
     *
     * @param array {@link JSONArray}.
     * @return {@link WritableArray} containing the converted data.
     */
    public static WritableArray toWritableArray(JSONArray array) {
        // A null array yields an empty array rather than null.
        WritableArray writableArray = Arguments.createArray();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                final Object item = getArrayItem(array, i);

                if (item instanceof JSONArray) {
                    writableArray.pushArray(toWritableArray((JSONArray) item));
                } else if (item instanceof JSONObject) {
                    writableArray.pushMap(toWritableMap((JSONObject) item));
                } else if (item instanceof Boolean) {
                    writableArray.pushBoolean((Boolean) item);
                } else if (item instanceof Double || item instanceof Float) {
                    writableArray.pushDouble(((Number) item).doubleValue());
                } else if (item instanceof Integer) {
                    writableArray.pushInt((Integer) item);
                } else if (item instanceof Long) {
                    // As in toWritableMap, longs are sent as strings.
                    writableArray.pushString(String.valueOf(item));
                } else if (item instanceof String) {
                    writableArray.pushString((String) item);
                } else {
                    // JSON null and unreadable indexes become null.
                    writableArray.pushNull();
                }
            }
        }
        return writableArray;
    }

    /**
     * Every field is copied as a string, so null fields arrive in JS as null.
     */
    public static WritableMap pushMsgToMap(PushMsg msg) {

        WritableMap writableMap = Arguments.createMap();

        writableMap.putString("msgId", msg.msgId);
        writableMap.putString("notiTitle", msg.notiTitle);
        writableMap.putString("notiMsg", msg.notiMsg);
        writableMap.putString("notiImg", msg.notiImg);
        writableMap.putString("message", msg.message);
        writableMap.putString("sound", msg.sound);
        writableMap.putString("msgType", msg.msgType);
        writableMap.putString("data", msg.data);

        return writableMap;
    }

    /**
     * Each value is cast to String, so a non-string value throws ClassCastException.
     */
    private static WritableMap hashtableToMap (Hashtable<String, Object> data) {
        WritableMap ret = Arguments.createMap();
        Enumeration<String> en = data.keys();

        while(en.hasMoreElements()){
            String key = en.nextElement();
            // values are expected to be strings
            ret.putString(key, (String) data.get(key));
        }
        return ret;
    }

    /**
     * Convert a {@link JSONObject} to a {@link WritableMap}. Values for which no conversion
     * is defined are stored as null.
     *
     * @param obj {@link JSONObject} to be converted.
     * @return {@link WritableMap} containing the converted data.
     */
    public static WritableMap toWritableMap(JSONObject obj) {

        // A null object yields an empty map rather than null.
        WritableMap writableMap = Arguments.createMap();

        if (obj != null) {
            final Iterator<?> iter = obj.keys();
            while (iter.hasNext()) {
                final String key = (String) iter.next();
                final Object value = getObjectValue(obj, key);

                if (value instanceof JSONArray) {
                    writableMap.putArray(key, toWritableArray((JSONArray) value));
                } else if (value instanceof JSONObject) {
                    writableMap.putMap(key, toWritableMap((JSONObject) value));
                } else if (value instanceof Boolean) {
                    writableMap.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    writableMap.putDouble(key, (Double) value);
                } else if (value instanceof Float) {
                    // Floats widen to double, so 0.1f arrives as 0.10000000149011612.
                    writableMap.putDouble(key, (Float) value);
                } else if (value instanceof Integer) {
                    writableMap.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    // Longs are sent as strings, since a JS number cannot hold every long exactly;
                    // 9007199254740993 would round as a double.
                    writableMap.putString(key, String.valueOf(value));
                } else if (value instanceof String) {
                    writableMap.putString(key, (String) value);
                } else if (value instanceof Hashtable<?, ?>) {
                    // Nested Hashtable values go through hashtableToMap and must be string-valued.
                    writableMap.putMap(key, hashtableToMap((Hashtable<String, Object>) value));
                } else {
                    writableMap.putNull(key);
                }
            }
        }
        return writableMap;
    }

    /**
     * Attempt to retrieve an object value from a {@link JSONArray} at the specified index.
     *
     * @param array JSON array.
     * @param index Index whose value is to be retrieved.
     * @return A {@link JSONObject} or {@link JSONArray} or any other {@link Object} for
     * which a mapping exists, or null if and error is encountered retrieving the value.
     */
    private static Object getArrayItem(JSONArray array, int index) {
        // Stays null when get throws, which the caller then stores as null.
        Object item = null;
        try {
            item = array.get(index);
        } catch (final JSONException e) {
            // Ignore the error. It will be treated same way as attempting to access an invalid index.
        }
        return item;
    }

    /**
     * Attempt to retrieve an object value from a {@link JSONObject} at the specified key.
     *
     * @param obj JSON object.
     * @param key Key whose value is to be retrieved.
     * @return A {@link JSONObject} or {@link JSONArray} or any other {@link Object} for
     * which a mapping exists, or null if and error is encountered retrieving the value.
     */
    private static Object getObjectValue(JSONObject obj, String key) {
        // Stays null when get throws, which the caller then stores as null.
        Object value = null;
        try {
            value = obj.get(key);
        } catch (final JSONException e) {
            // Ignore the error. It will be treated same way as attempting to access an invalid key.
        }
        return value;
    }

    public static JSONObject toJsonObject(ReadableMap map) {
        JSONObject result = new JSONObject();

        if (map != null) {
            ReadableMapKeySetIterator iterator = map.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                ReadableType type = map.getType(key);
                try {
                    // Map and Array values have no case and are left out of the result.
                    switch (type) {
                        case Null:
                            result.put(key, null);
                            break;
                        case Boolean:
                            result.put(key, map.getBoolean(key));
                            break;
                        case Number:
                            result.put(key, map.getDouble(key));
                            break;
                        case String:
                            result.put(key, map.getString(key));
                            break;
                    }
                } catch (JSONException e) {
                    // A failed put is logged and that key is skipped; conversion goes on with the
                    // next key.
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
