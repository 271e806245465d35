/*
 * Turns an agreement reply JSON into a return code, a message and a nested AgreementToken, and
 * passes them between Android components as a Parcelable. The Parcel constructor must read the
 * fields in the same order that writeToParcel writes them.
 */
package com.pridalio.android.paycologin.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class AgreementResult implements Parcelable {
    public String returnCode = "";
    @SuppressWarnings( "unused" )
    private String returnMessage = "";
    public AgreementToken token;


    public AgreementResult( JSONObject json ) {
        this.returnCode = json.optString( "returnCode" );
        this.returnMessage = json.optString( "returnMessage" );
        // A token is always built, so when the reply has no "token" object it holds null strings
        // and expiresIn 0; a missing returnCode or returnMessage becomes "".
        this.token = new AgreementToken( json.optJSONObject( "token" ) );
    }

    // parcel
    public AgreementResult( Parcel in ) {
        this.returnCode = in.readString();
        this.returnMessage = in.readString();
        this.token = in.readParcelable( AgreementToken.class.getClassLoader() );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns whether the result is successful.
     * 
     * @return {@code true} if successful
     */
    public boolean isSuccess() {
        // Only the exact string "0" counts as success; "00" or an empty code does not.
        return returnCode.equals( "0" );
    }

    @Override
    public void writeToParcel( Parcel out, int flags ) {
        out.writeString( this.returnCode );
        out.writeString( this.returnMessage );
        out.writeParcelable( this.token, 0 );
    }

    public static final Parcelable.Creator<AgreementResult> CREATOR = new Parcelable.Creator<AgreementResult>() {
        public AgreementResult createFromParcel( Parcel in ) {
            return new AgreementResult( in );
        }

        public AgreementResult[] newArray( int size ) {
            return new AgreementResult[size];
        }
    };
}
