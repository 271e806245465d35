/*
 * Base holder of the context, preferences and database handle that request classes share.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.db.TMSDB;

@Deprecated
public class BaseRequest implements ITMSConsts {

	protected	Context		mContext;
	protected	APIManager	apiManager;
	protected	TMSDB		mDB;
	protected	Prefs		mPrefs;
	protected	boolean		isComplete;

	/**
	 * The constructor leaves apiManager and isComplete unset.
	 */
	public BaseRequest(Context con) {
		mContext = con;
		mPrefs = new Prefs(mContext);
		mDB = TMSDB.getInstance(con);
	}

}
