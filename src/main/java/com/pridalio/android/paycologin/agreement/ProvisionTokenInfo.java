package com.pridalio.android.paycologin.agreement;

import java.io.Serializable;

/**
 * ProvisionToken 값을 받기위한 정보를 담은 Class
 */
@SuppressWarnings( "serial" )
public final class ProvisionTokenInfo implements Serializable {

    /** id */
    public String id = "";
    /** onetimeCode */
    public String onetimeCode = "";
    /** provisionToken */
    public String provisionToken = "";
    /** extraInfo */
    public String extraInfo = "";

    /**
     * All fields stay "" until the caller sets them. Field names form the serialized shape.
     */
    public ProvisionTokenInfo() {

    }

}
