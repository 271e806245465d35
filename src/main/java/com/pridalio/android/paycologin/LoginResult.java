package com.pridalio.android.paycologin;

import java.util.Hashtable;

public final class LoginResult {

    public String payload;

	/** 만료시간 */
    public final long expiresAt;

	/** AccessToken */
	public String token;

    /** 헤더 정보 */
    public Hashtable<String, String> headers = new Hashtable<String, String>();

	/**
	 * headers replaces the field's empty table with the builder's value, which is null unless the
	 * builder set it.
	 */
	private LoginResult(LoginResultBuilder builder) {
        this.headers = builder.headers;
        this.payload = builder.payload;
        this.expiresAt = builder.expiresAt;
        this.token = builder.token;
    }

	public static final class LoginResultBuilder {
		public Hashtable<String, String> headers;
		public String payload;
		public long expiresAt;
		public String token;

		public final LoginResult build() {
			return new LoginResult(this);
		}

	}
}
