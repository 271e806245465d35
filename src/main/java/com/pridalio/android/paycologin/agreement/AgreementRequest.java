package com.pridalio.android.paycologin.agreement;

import com.google.gson.annotations.SerializedName;
import com.pridalio.android.paycologin.auth.AuthConfigs;

/**
 * 서비스 제공자 코드와 동의 콜백 URL을 담은 요청 Class
 */
public final class AgreementRequest {

    /** serviceProviderCode */
    @SerializedName( "serviceProviderCode" )
    private String serviceProviderCode = AuthConfigs.getServiceId();
    /** nextUrl */
    @SerializedName( "nextUrl" )
    private String nextUrl = "https://payco/agreement/appCallback";
}
