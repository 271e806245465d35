/*
 * Reads and writes one SharedPreferences file, chosen by getName and getMode, through an in-memory
 * cache. put writes to the file when persist is set and always updates the cache. On a cache miss,
 * get loads the whole file into the cache and decodes the values when encrypted is set. Subclasses
 * choose the file and turn encryption on.
 */
package com.pridalio.android.paycologin.storage;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

import com.pridalio.android.paycologin.auth.AuthSession;
import com.pridalio.android.paycologin.helper.CodecUtils;
import com.pridalio.android.paycologin.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 저장영역 관리 클래스
 */
public class StorageEditor {
	private static final String TAG = "a";
	private String name;
	private int mode;
	private Map<String, Object> sessionCache;
	/**
	 * Holds decoded values under the same keys as the file; put and the loading loop in get both
	 * add to it, but only the loading loop also adds to sessionCache.
	 */
	private Map<String, Object> cache;

	public String getName()
	{
		return this.name;
	}

	public int getMode()
	{
		return this.mode;
	}

	public boolean persist = true;

	private boolean useCommit = false;
	/*
	 * true : SharedPreferences XML 파일 실재하는 값만 사용 <br>
	 * false : cache에 있는 값 조회 오래 걸리면 getSharedPreferences() 함수이므로 - 값 저장안할때(persist=false) or -
	 * 아직저장안한 값 조회할 때 에러나므로 false 로 실행하면 안됨! <br>
	 * default : false
	 */
	private boolean rawRead = false;
	boolean encrypted = false;
	/** Set by AuthSession.clearSession once every store is emptied. */
	public boolean cleared = false;

	public final Map<String, Object> getCache() {
		if (this.cache == null) {
			this.cache = new HashMap<String, Object>();
		}
		return this.cache;
	}

	public final Map<String, Object> getSessionCache() {
		if (this.sessionCache == null) {
			this.sessionCache = new HashMap<String, Object>();
		}
		return this.sessionCache;
	}

	// static
	private static void putTyped(final SharedPreferences.Editor editor, final String key, final Object value) {
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value != null) {
			// Any other non-null value, including encoded text, is stored with toString, so with
			// encryption on every value is stored as a String.
			editor.putString(key, value.toString());
		} else {
			editor.putString(key, null);
		}
	}

	private static String decode(final String str) {
		// Any exception is logged and the input is returned unchanged, so text that cannot be
		// decoded comes back as stored.
		try {
			return CodecUtils.decode(str);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
		}
		return str;
	}

	private static String encode(final String str) {
		try {
			return CodecUtils.encode(str);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
		}
		return str;
	}

	private Object get(final String key, final Object defaultValue) {

		if (this.rawRead == true) {
			// XML에 등록된 실재하는 값만 조회
			SharedPreferences sp = getSharedPreferences();
			if (encrypted) {

				// Encrypted values are stored as strings, so the raw value is taken from getAll
				// and decoded; a missing key gives defaultValue.
				Object value = sp.getAll().get(key);
				if (value == null) {
					return defaultValue;
				} else {
					return decode(value.toString());
				}
			} else {

				Object value = null;
				if (defaultValue != null && defaultValue instanceof String) {
					value = sp.getString(key, (String) defaultValue);
				} else {
					value = sp.getAll().get(key);
				}
				return value;
			}

		} else {

			// If the file has the key, each file entry not yet cached is loaded into both caches
			// at once, so later misses need no file read; when the file lacks the key, the caches
			// stay unchanged and defaultValue is returned.
			if (!getCache().containsKey(key)) {
				// 직접 데이타 조회
				SharedPreferences sp = getSharedPreferences();
				if (sp.contains(key)) {
					for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
						if (!getCache().containsKey(entry.getKey())) {
							/*
							 * 만약 데이타존재하면서 개별 데이터가 contains 걸리지 않았으면
							 */

							Object value = entry.getValue();
							if (encrypted && value != null && value.toString().length() > 0) {
								value = decode(value.toString());
							}
							getCache().put(entry.getKey(), value);
							getSessionCache().put(entry.getKey(), value);
						}
					}
				}
			}
			if (getCache().containsKey(key)) {
				return getCache().get(key);
			} else {
				return defaultValue;
			}
		}
	}

	public final SharedPreferences getSharedPreferences() {
		AuthSession.getInstance();
		return AuthSession.getAppContext().getSharedPreferences(getName(), getMode());
	}

	public final String getString(final String key, final String defaultValue) {
		Object value = get(key, defaultValue);
		if (value != null) {
			// Non-string cached values are converted here, so a cached Integer 5 returns "5".
			return value.toString();
		} else {
			return defaultValue;
		}
	}

	public final Boolean getBoolean(final String key) {
		Object value = get(key, null);

		if (value == null) {
			return null;
		}

		if (value instanceof Boolean) {
			return (Boolean) value;
		} else {
			try {
				// With encryption on, put("k", true) stores encode("true"), get decodes it back to
				// the String "true", and parseBoolean turns that into TRUE; any text other than a
				// case-insensitive "true" gives false.
				return Boolean.parseBoolean(value.toString());
			} catch (Exception e) {
				Logger.errorWithThrowable(TAG, e.getMessage(), e);
				return null;
			}
		}
	}

	@TargetApi(9)
	public final void commit(final SharedPreferences.Editor editor) {
		// apply writes in the background and returns at once; commit, which is used below API 9 or
		// when useCommit is set, writes synchronously.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !this.useCommit) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	public final void put(final String key, final Object value) {

		if (this.persist == true) {

			SharedPreferences.Editor editor = getSharedPreferences().edit();
			if (encrypted && value != null) {
				putTyped(editor, key, encode(value.toString()));
			} else {
				putTyped(editor, key, value);
			}

			commit(editor);
		}

		// The cache gets the original, unencoded value, so reads return it without decoding, even
		// when persist is false and nothing was written.
		this.getCache().put(key, value);
	}

	public final void put(final String key, final boolean value) {
		this.put(key, Boolean.valueOf(value));
	}

}
