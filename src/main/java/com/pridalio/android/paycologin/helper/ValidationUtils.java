package com.pridalio.android.paycologin.helper;

import android.app.Activity;

import java.util.regex.Pattern;

/** 유효값 판정.*/
public class ValidationUtils {

	private static final String TAG = "h";

	/** 정규번호 6자리 수에 대한 유효값 판정 */
	public static String sixDigitPattern = "\\d{6}";

	/**
	 * 정규번호를 6개의 번호인지, 아닌지 확정
	 *
	 * @param sNum 유효값을 검증하는 번호
	 * @return 당해 문자렬이 6개의 번호라면true, 그렇지 않으면 false
	 */
	public static boolean isSixDigits(String sNum) {
		if (Pattern.matches(sixDigitPattern, sNum)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 네트워크의 연결이 성공하였는지 확정.
	 *
	 * @param activity 대상이 되는 액티비티.
	 * @return 네트워크의 연결이 성공하였는지 아닌지.
	 */
	public static boolean checkNetwork(final Activity activity) { //네트워크 가능 체크
		// Any failure in the check is reported as not connected.
		return NetworkUtils.isNetworkConnected(activity);
	}

	/**
	 * 에러가 있는 네트워크 연결현시.
	 * @param activity 대상이 되는 액티비티.
	 */
	public static void showNetworkError(final Activity activity) { //네트워크 가능 체크
		NetworkUtils.showNetworkErrorDialog(activity);
	}

}
