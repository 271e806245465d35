/*
 * Holds the OAuth service provider code, client ID and secret, app name, debug flag, server
 * environment and language that SdkSession.initialize stores. Values come from a
 * ConfigurationBuilder, whose defaults match the field defaults here.
 */
package com.pridalio.android.paycologin;

/**
 * SDK 인증 초기화에 필요한 필수 정보
 */
public final class SessionCallback {
    
    /** OAuth Service Provider Code */
	public String serviceProviderCode = "";
	/** OAuth Client ID */
	public String clientId = "";
    /** OAuth Client Secret */
	public String clientSecret = "";
	/** 호출 Application Name */
	public String appName = "PAYCO";


    /** 디버깅 여부 */
    public boolean debug = false;
    /** 실서버 / 알파서버/개발서버 분기. */
    public Environment envType = Environment.ALPHA;
    /** 기본 지원 언어 */
    public ServiceLocale langType = ServiceLocale.KOREAN;

    /**
     * Every field is copied from the builder, so the initializers above are always overwritten,
     * and the builder's values, defaults included, are what take effect.
     */
    public SessionCallback(ConfigurationBuilder builder) {
        this.serviceProviderCode = builder.serviceProviderCode;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;

        this.appName = builder.appName;

        this.debug = builder.debug;
        this.envType = builder.envType;
        this.langType = builder.langType;
    }

    /**
     * Fields are joined with | inside square brackets in declaration order, with enums written by
     * name.
     */
    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("[serviceProviderCode=").append(serviceProviderCode);
        buf.append("|clientId=").append(clientId);
        buf.append("|clientSecret=").append(clientSecret);
        buf.append("|appName=").append(appName);
        buf.append("|envType=").append(envType.name());
        buf.append("|langType=").append(langType.name());
        buf.append("|debug=").append(String.valueOf(debug));
        buf.append("]");

        return  buf.toString();
    }

    public static final class ConfigurationBuilder {
        public String serviceProviderCode = "";
        public String clientId = "";
        public String clientSecret = "";
        public String appName = "PAYCO";

        /**
         * debug and langType have no public modifier, so code outside this package cannot set them
         * and leaves them at false and KOREAN.
         */
        boolean debug = false;
        public Environment envType = Environment.ALPHA;
        ServiceLocale langType = ServiceLocale.KOREAN; // default 한국어

    }

}
