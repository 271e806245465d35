/*
 * A second synchronized singleton with encryption on; it returns the same file name and mode 0 as
 * LocalStorage, so both stores share one preferences file.
 */
package com.pridalio.android.paycologin.storage;

public final class PreferenceStore extends StorageEditor {

	private static PreferenceStore instance = null;

	public static synchronized PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		return instance;
	}

	private PreferenceStore() {
		encrypted = true;
	}

	@Override
	public final String getName() {
		return "com.pridalio.android.paycologin";
	}

	@Override
	public final int getMode() {
		return 0;
	}
}
