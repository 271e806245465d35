/*
 * Integer codes for the TLS version, the certificate source and the hash algorithm.
 * XecureAppShield stores them through setSSLConfig and setHashFunction and passes them to its
 * native check.
 */
package com.nortevia.xas;

public interface XASConfig {
    /**
     * SSL 활성화 버전
    */
    public interface SSL_VERSION {
        public static final int TLS_NOT_DEFINED = 0;
        public static final int TLS10 = 1;
        public static final int TLS11 = 2;
        public static final int TLS12 = 3;
    }

    /**
     * SSL CERT 타입
    */
    public interface SSL_TYPE {
        public static final int INTERNAL = 0x01;
        public static final int EXTERNAL = 0x02;
    }

    /**
     * HASH Algorithm 타입
    */
    public interface HASH_ALGORITHM {
        public static final int SHA1    = 0x01;
        public static final int SHA256  = 0x02;
    }
}
