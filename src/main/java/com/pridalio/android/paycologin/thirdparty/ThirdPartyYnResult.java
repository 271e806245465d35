package com.pridalio.android.paycologin.thirdparty;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * thirdPartyYn 값을 담은 결과 Class
 */
@SuppressWarnings( "serial" )
public final class ThirdPartyYnResult implements Serializable {

    /** thirdPartyYn */
    @SerializedName( "thirdPartyYn" ) 
    public String thirdPartyYn = "";

    /**
     * JSONObject 객체로부터 필요한 값들을 추출하여 bean 객체를 생성한다.
     * 
     * @param json JSONObject
     */
    public ThirdPartyYnResult( JSONObject json ) {
        // json must not be null. A missing thirdPartyYn gives "".
        this.thirdPartyYn = json.optString( "thirdPartyYn" );

    }

}
