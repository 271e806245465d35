/*
 * Converts between JSON and Java values with Gson and org.json. createJsonElement serializes a
 * freshly built AgreementRequest into a Gson tree. parseJsonToMap flattens a top-level JSON object
 * into a string map and falls back to whatever it has collected if parsing fails.
 */
package com.pridalio.android.paycologin.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.agreement.AgreementRequest;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Gson조작 Util
 */
public class JsonUtils
    {

        private static final String TAG = "e";

		/**
		 * 기본 모델 객체를 JsonObject로 변환.
		 *
		 * @return 변환된 JsonObject, JsonObject가 아니면 null.
		 */
        public static JsonObject createJsonElement() {
        	AgreementRequest model = new AgreementRequest();
        	TypeToken<AgreementRequest> typeToken = new TypeToken<AgreementRequest>() {};
			JsonElement element = new Gson().toJsonTree(model, typeToken.getType());

            // Guards against Gson producing a non-object tree, such as JsonNull.
            if(!(element instanceof JsonObject)){
                return null;
            }
            return element.getAsJsonObject();
        }

		/**
		 * Json을 map로 분석.
		 *
		 * @param json Json문자렬.
		 * @return map객체.
		 */
        public static Hashtable<String, String> parseJsonToMap(final String json) {
            final Hashtable<String, String> map = new Hashtable<String, String>();
            try {
                // Null or empty input gives an empty map without touching the parser.
                if (StringUtils.isEmpty(json)) {
                    return map;
                }
                // A top-level array or primitive makes this cast throw; the catch logs it and the
                // empty map is returned.
                final JSONObject jObject = (JSONObject) new JSONTokener(json).nextValue();
                for (final Iterator<String> iterator = jObject.keys(); iterator.hasNext();) {
                    final String key = iterator.next();
                    // getString turns non-string values into text, e.g. {"a":1,"b":"x"} gives
                    // a="1" and b="x". Nested objects are stored as their JSON text.
                    map.put(key, jObject.getString(key));
                }
            }
			catch (final Exception e) {
				Logger.errorWithThrowable(TAG, e.getMessage(), e);
            }
            return map;
        }

    }
