/*
 * Holds the tokens from an agreement reply, filled either from JSON through the private optString
 * helper or from a Parcel. writeToParcel writes the fields in the same order the Parcel
 * constructor reads them, so createFromParcel restores the same values.
 */
package com.pridalio.android.paycologin.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Agrement 요청의 응답결과를 담은 Class
 */
public class AgreementToken implements Parcelable {

    /** displayId */
    public String displayId = "";
    /** accessToken */
    public String accessToken = "";
    /** expires_in */
    public long expiresIn = 0;
    /** refreshToken */
    public String refreshToken = "";
    /** termsToken */
    public String termsToken = "";
    /** provisionToken */
    public String provisionToken = "";


    public AgreementToken() {

    }


    /**
     * Keys that are missing or JSON null become null instead of the empty-string defaults, and a
     * null json leaves every string null and expiresIn 0.
     */
    public AgreementToken( JSONObject json ) {
        this.displayId = optString( json, "displayId" );
        this.accessToken = optString( json, "access_token" );
        // optLong also converts numeric strings, so "3600" gives 3600; a missing key gives 0.
        this.expiresIn = json == null ? 0 : json.optLong( "expires_in" );
        this.refreshToken = optString( json, "refresh_token" );
        this.termsToken = optString( json, "termsToken" );
        this.provisionToken = optString( json, "provisionToken" );
    }


    static private String optString( JSONObject json, String name ) {
        if ( json == null )
            return null;
        // isNull is true both for a JSON null and for an absent key, so optString is reached only
        // for keys that are present, and it returns their text form.
        return json.isNull( name ) ? null : json.optString( name );
    }


    // parcel
    public AgreementToken( Parcel in ) {
        displayId = in.readString();
        accessToken = in.readString();
        // This read order matches writeToParcel exactly; swapping any two reads would shift every
        // later field.
        expiresIn = in.readLong();
        refreshToken = in.readString();
        termsToken = in.readString();
        provisionToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags ) {
        out.writeString( displayId );
        out.writeString( accessToken );
        out.writeLong( expiresIn );
        out.writeString( refreshToken );
        out.writeString( termsToken );
        out.writeString( provisionToken );
    }

    public static final Parcelable.Creator<AgreementToken> CREATOR = new Parcelable.Creator<AgreementToken>() {
        public AgreementToken createFromParcel( Parcel in ) {
            return new AgreementToken( in );
        }

        public AgreementToken[] newArray( int size ) {
            return new AgreementToken[size];
        }
    };

}
