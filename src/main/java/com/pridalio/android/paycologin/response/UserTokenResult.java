/*
 * Holds a user's id, display id, access and refresh tokens and expiry time. The values are filled
 * from a token JSON reply or from a Parcel, and they are written back in the same field order that
 * the Parcel constructor reads them.
 */
package com.pridalio.android.paycologin.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 사용자 토큰 정보를 담은 결과 Class
 */
public final class UserTokenResult implements Parcelable {

    /** id */
    private String id = "";
    /** displayId */
    public String displayId = "";
    /** accessToken */
    public String accessToken = "";
    /** expiresIn */
    public long expiresIn = 0;
    /** refreshToken */
    public String refreshToken = "";

    /**
     * JSON
     */
    public UserTokenResult( JSONObject json ) {
        // The string fields go through the private optString helper, so keys that are absent or
        // JSON null become null instead of the empty-string defaults.
        this.id = optString( json, "id" );
        this.displayId = optString( json, "displayId" );
        this.accessToken = optString( json, "access_token" );
        // Unlike the string fields, this line reads json directly, so the constructor needs a
        // non-null json; optLong gives 0 when expires_in is absent and parses numeric strings such
        // as "3600".
        this.expiresIn = json.optLong( "expires_in" );
        this.refreshToken = optString( json, "refresh_token" );
    }

    /**
     * <code>JSONObject</code>의 특정 항목을 문자열로 변환하여 반환한다.
     *
     * @param json          변환에 필요한 JSON 객체(JSONObject)
     * @param name          JSON 속성명
     * @return JSON 문자열(String)
     */
    private static String optString( JSONObject json, String name ) {
        if ( json == null ) {
            return null;
        }

        // isNull is true for an absent key as well as for a JSON null, so optString is reached
        // only for keys that are present.
        return json.isNull( name ) ? null : json.optString( name );
    }

    /**
     * Parcel
     */
    public UserTokenResult( Parcel in ) {
        this.id = in.readString();
        this.displayId = in.readString();
        this.accessToken = in.readString();
        this.expiresIn = in.readLong();
        this.refreshToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags ) {
        out.writeString( this.id );
        out.writeString( this.displayId );
        out.writeString( this.accessToken );
        out.writeLong( this.expiresIn );
        out.writeString( this.refreshToken );
    }

    public static final Parcelable.Creator< UserTokenResult > CREATOR = new Parcelable.Creator< UserTokenResult >() {
        public UserTokenResult createFromParcel( Parcel in ) {
            return new UserTokenResult( in );
        }

        public UserTokenResult[] newArray( int size ) {
            return new UserTokenResult[size];
        }
    };
}
