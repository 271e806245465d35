package com.pridalio.android.paycologin;

import java.util.Hashtable;

public final class LoginResult {

    public String refreshToken;

	/** 만료시간 */
    public final long tokenExpiry;

	/** AccessToken */
	public String token;

    /** 부가 정보 */
    public Hashtable<String, String> extraInfo = new Hashtable<String, String>();

	/**
	 * extraInfo replaces the field's empty table with the builder's value, which is null unless the
	 * builder set it.
	 */
	private LoginResult(LoginResultBuilder builder) {
        this.extraInfo = builder.extraInfo;
        this.refreshToken = builder.refreshToken;
        this.tokenExpiry = builder.tokenExpiry;
        this.token = builder.token;
    }

	public static final class LoginResultBuilder {
		public Hashtable<String, String> extraInfo;
		public String refreshToken;
		public long tokenExpiry;
		public String token;

		public final LoginResult build() {
			return new LoginResult(this);
		}

	}
}
