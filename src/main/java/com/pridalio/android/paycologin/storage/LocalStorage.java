/*
 * A synchronized singleton, created on first use, that turns encryption on and uses the private
 * (mode 0) preferences file named by getName.
 */
package com.pridalio.android.paycologin.storage;

public final class LocalStorage extends StorageEditor {

	private static LocalStorage instance = null;

	public static synchronized LocalStorage getInstance() {
		if (instance == null) {
			instance = new LocalStorage();
		}
		return instance;
	}

	private LocalStorage() {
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
