/*
 * Reads string settings from the app's bundled tms.properties asset file. Each lookup reloads the
 * file into the shared static Properties, and the lookup is synchronized so that no two calls
 * reload it at the same time.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.tms.sdk.ITMSConsts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProPertiesFileUtil implements ITMSConsts {
	private static Properties mProperty;

	public static synchronized String getString(Context context, String key){
		ProPertiesFileUtil.propertiesFileOpen(context);
		
		// If opening or loading fails, mProperty is still the new empty Properties, so the lookup
		// gives null and the method returns "".
		String str = mProperty.getProperty(key);
		
		return (StringUtil.isEmpty(str))?"":str;
	}

	private static void propertiesFileOpen(Context context){
		try {
			// The object is replaced on every call, so changes to the asset are seen and no
			// earlier values are kept.
			mProperty = new Properties();
			AssetManager am = context.getAssets();
			InputStream is = am.open("tms.properties");
			mProperty.load(is);
			is.close();
		} catch (IOException e) {
			CLog.e(e.getMessage());
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}
	}
}
