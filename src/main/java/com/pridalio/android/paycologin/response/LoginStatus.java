/*
 * Holds a single loginStatus string, which starts empty or is filled from the rtn_data JSON object
 * or from a Parcel.
 */
package com.pridalio.android.paycologin.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LoginStatus implements Parcelable {
	public String loginStatus = "";


	// default
	public LoginStatus() {

	}

	// json
	public LoginStatus( JSONObject json ) {
		// json must not be null; a missing loginStatus key gives "" rather than null.
		this.loginStatus = json.optString( "loginStatus" ) ;
	}

	// parcel
	public LoginStatus(Parcel in) {
		loginStatus = in.readString();
	}

	@Override
    public int describeContents() {
        return 0;
    }

	@Override
    public void writeToParcel(Parcel out, int flags) {
		// This single string is the only value the Parcel constructor reads back.
		out.writeString(loginStatus);
    }

    public static final Parcelable.Creator<LoginStatus> CREATOR = new Parcelable.Creator<LoginStatus>() {
    	public LoginStatus createFromParcel(Parcel in) {
            return new LoginStatus(in);
        }

    	public LoginStatus[] newArray(int size) {
            return new LoginStatus[size];
        }
    };
}
