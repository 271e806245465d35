/*
 * Maps a reply with rtn_cd, rtn_msg and rtn_data keys onto a code, a message and a LoginStatus. It
 * is passed between components as a Parcelable whose read and write orders match.
 */
package com.pridalio.android.paycologin.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class AuthResponse implements Parcelable {
	public String code = "";
	/** rtn_msg */
	@SuppressWarnings("unused")
	private String message = "";
	public LoginStatus data;

	// json
	public AuthResponse( JSONObject json ) {
		// optString gives "" when rtn_cd is absent, so code is not null after JSON parsing.
		this.code = json.optString( "rtn_cd" ) ;
		this.message = json.optString( "rtn_msg" );
		// Without a rtn_data object, as in an error reply, data is an empty LoginStatus.
		this.data = json.optJSONObject( "rtn_data" ) == null ? new LoginStatus() : new LoginStatus( json.optJSONObject( "rtn_data" ) );
	}

	// parcel
	public AuthResponse(Parcel in) {
		code = in.readString();
		message = in.readString();
		// The class loader lets readParcelable find LoginStatus.CREATOR; if a null data was
		// written, data reads back as null.
		data = in.readParcelable(LoginStatus.class.getClassLoader());
	}

	@Override
    public int describeContents() {
        return 0;
    }

	@Override
    public void writeToParcel(Parcel out, int flags) {
		out.writeString(code);
		out.writeString(message);
		out.writeParcelable(data, 0);
    }

    public static final Parcelable.Creator<AuthResponse> CREATOR = new Parcelable.Creator<AuthResponse>() {
    	public AuthResponse createFromParcel(Parcel in) {
            return new AuthResponse(in);
        }

    	public AuthResponse[] newArray(int size) {
            return new AuthResponse[size];
        }
    };
}
