package com.nortevia.xas;

/**
 * 해시 알고리즘 타입
 */
public enum HashType {
	/**
	 * Ordinals start at 0, unlike XASConfig.HASH_ALGORITHM codes, which start at 1.
	 */
	SHA1,		///<	sha1 사용
	SHA256		///<	sha256 사용
};
