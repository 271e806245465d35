package com.tms.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.Logs;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.db.TMSDB;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그를 수집하는 API <br/>
 * API, PRIVATE 로그를 모아 서버로 전달한다. <br/>
 * 전송에 성공하면 전송된 날짜의 로그는 삭제된다.<br/>
 */
public class CollectLog implements ITMSConsts {

	private TMSDB mDB;
	private Context mContext;
	private APIManager apiManager;

	/**
	 * 로그를 수집하는 API 생성자
	 *
	 * @param con
	 */
	public CollectLog(Context con) {
		apiManager = APIManager.getInstance(con);
		mDB = apiManager.getTmsDb();
		mContext = con;
	}

	/**
	 * 저장 시각이 가장 늦은 로그 값을 구한다.
	 *
	 * @param map
	 *            string형 로그 데이터을 key 값으로 하고 시각 data를 pair로 삼아 로그데이터의 저장시기를 포함 시켜 값을 넣는다
	 * @return 시각이 가장 늦은 로그 값
	 */
	private String getMaxTime(final HashMap<String, Long> map) {
		// Ties keep the last key seen, since the comparison is less-than-or-equal; an empty map
		// returns "".
		long max = 0;
		String maxTime = "";
		for (String key : map.keySet()) {
			final long temp = map.get(key);
			if (max <= temp) {
				max = temp;
				maxTime = key;
			}
		}
		return maxTime;
	}

	/**
	 * 필요한 작업
	 */
	private boolean requiredResultProc(final JSONObject object) {

		// Runs only after a successful upload, deleting each day's log from the stored start date
		// up to but not including today.
		try {

			/*
			 * ============================================== 로그 성공처리
			 * ============================================
			 */
			String yesterday = DataKeyUtil.getDBKey(mContext, "yesterday");
			final String today = DateUtil.getNowDateMo();

			final long dlength = DateUtil.diffOfDate(yesterday, today);

			// Example: start 3 days before today gives dlength 3, deleting those three days and
			// leaving today's log.
			for (int j = 0; j < dlength; j++) {
				mDB.deleteLog(yesterday);
				yesterday = DateUtil.getTomorrowDate(yesterday);
			}
			// yesterday 키에 오늘 날짜 저장하기
			DataKeyUtil.setDBKey(mContext, "yesterday", DateUtil.getNowDateMo());

			// oneday_log Clear
			DataKeyUtil.setDBKey(mContext, "oneday_log", "Y");

		} catch (final Exception e) {

			e.printStackTrace();

			return false;
		}
		return true;
	}

	/**
	 * 같은 로그 값에 대해 더 늦은 시각을 map에 저장한다.
	 *
	 * @param map
	 *            로그 값을 key로, 시각을 value로 가진다
	 * @param value
	 *            시각 값
	 * @param privatelog
	 *            로그 값
	 */
	private void setHashMapDate(final HashMap<String, Long> map, final long value, final String privatelog) {
		long val = value;
		// Keeps the larger time for a repeated log value, so the map holds each value's latest
		// time.
		if (map.containsKey(privatelog)) {
			final long temp = map.get(privatelog);
			if (val < temp) {
				val = temp;
			}
		}
		map.put(privatelog, val);
	}

	/**
	 * 로그를 수집하는 api와 관련한 param 처리
	 *
	 * @param startDate
	 *            로그데이터의 시작일. 어제 마지막으로 성공한 로그데이터의 일자를 가져온다.
	 * @return 요청 파라미터, 로그가 없으면 null
	 */
	public JSONObject getParam(String startDate) {

		// Builds API logs then private logs per day from startDate up to but not including today;
		// returns null when no rows were read at all.
		try {

			final HashMap<String, Long> map = new HashMap<String, Long>();
			final JSONObject param = new JSONObject();
			String timeMin = "000000";
			String oldPrivateLog = "-1";
			final String today = DateUtil.getNowDateMo();

			final String oriDate = startDate;
			final long diffDate = DateUtil.diffOfDate(startDate, today);
			String logName = "";
			// Set true by any row read, even one skipped by the collection flags, so a non-null
			// result may hold only empty arrays.
			Boolean hasLogs = false;

			// -------------------------- API 로그, Private 로그 순으로 처리 --------------------------
			for (int j = 0; j < 2; j++) {

				Cursor c = null;
				final JSONObject logJson = new JSONObject();
				JSONArray apiLogArray = new JSONArray();
				JSONObject timeJson = new JSONObject();
				String oldTime = "00";
				int count = 0;
				String time = "";
				JSONObject privateJson = new JSONObject();

				final StringBuilder privateLog = new StringBuilder(1024);
				final StringBuilder privateTime = new StringBuilder(1024);

				// When startDate is today or later, diffDate is at most 0, no rows are read and
				// the method returns null.
				for (int i = 0; i < diffDate; i++) {

					if (j == 0) {
						// API 데이터 정리
						c = mDB.selectLog("A", startDate);
						logName = "apiLogs";
					} else if (j == 1) {
						// Private 데이터 정리
						c = mDB.selectLog("P", startDate);
						logName = "privateLogs";
					}

					// Each day's cursor is read to the end and closed.
					while (c.moveToNext()) {

						hasLogs = true;

						final Logs mLog = new Logs(c);

						/* API LOG START */
						if ("A".equals(mLog.logFlag) && "Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))) {

							timeJson.put("time", mLog.time);
							timeJson.put("api", mLog.api);
							timeJson.put("param", mLog.param);
							timeJson.put("result", mLog.result);
							apiLogArray.put(timeJson);

							timeJson = new JSONObject();
						}

						/* PRIVATE LOG START */
						else if ("P".equals(mLog.logFlag) && "Y".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag"))) {

							time = mLog.time;
							// The first two characters of the time are the hour; rows are grouped
							// by that hour.
							final String newTime = time.substring(0, 2); // 시
							final long sumTime = DateUtil.diffOfTime(timeMin, time, startDate);

							if (newTime.equals(oldTime)) {

								privateLog.append(mLog.privateLog);

								if (!oldPrivateLog.equals("-1")) {
									setHashMapDate(map, sumTime, oldPrivateLog);
								}
							} else {
								String strResult = privateLog.toString();

								// Only the last 10 characters of each hour's concatenated private
								// log are sent.
								if (strResult.length() >= 10) {
									strResult = strResult.substring(strResult.length() - 10, strResult.length());
								}

								// On an hour change the finished hour is written and its
								// latest-value time is appended to the "S" list.
								setHashMapDate(map, sumTime, oldPrivateLog);

								privateJson.put(oldTime, strResult);
								privateLog.delete(0, privateLog.length());
								privateLog.append(mLog.privateLog);

								privateTime.append(getMaxTime(map) + "|");

								map.clear();
							}
							// The last row of the day writes its hour and the day's "S" list; the
							// count is reset for each day.
							if (c.getCount() - 1 == count) {
								String strResult = privateLog.toString();

								if (strResult.length() >= 10) {
									strResult = strResult.substring(strResult.length() - 10, strResult.length());
								}

								privateTime.append(getMaxTime(map) + "|");
								privateJson.put(newTime, strResult);
								// Drops the trailing "|" separator.
								privateJson.put("S", privateTime.toString().substring(0, privateTime.length() - 1));
							}

							oldPrivateLog = mLog.privateLog;
							count++;
							oldTime = newTime;
							timeMin = time;
						}
					}
					c.close();

					if (j == 0) {

						logJson.put(startDate, apiLogArray);
						apiLogArray = new JSONArray();
						startDate = DateUtil.getTomorrowDate(startDate);

					} else if (j == 1) {

						logJson.put(startDate, privateJson);
						privateJson = new JSONObject();
						// Each day starts its hours and "S" list afresh, as the first day does.
						privateLog.setLength(0);
						privateTime.setLength(0);
						map.clear();
						count = 0;
						oldTime = "00";
						oldPrivateLog = "-1";
						timeMin = "000000";

						startDate = DateUtil.getTomorrowDate(startDate);

					}

				}

				param.put(logName, logJson);
				// Resets the date so the private-log pass covers the same days as the API pass.
				startDate = oriDate;

			}

			if (!hasLogs) {
				return null;
			}

			return param;

		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 수집된 로그를 collectLog.m 으로 전송한다.
	 *
	 * @param startDate
	 *            로그데이터의 시작일
	 */
	public void request(String startDate, final APIManager.APICallback apiCallback) {
		try {
			JSONObject param = getParam(startDate);
			// Nothing is sent when there are no logs.
			if (param == null) {
				return;
			}

			apiManager.call("collectLog.m", param, new APIManager.APICallback() {
				@Override
				public void response(final String resultCode, final JSONObject resultData) {
					if ("000".equals(resultCode)) {
						requiredResultProc(resultData);
					}
					if (apiCallback != null)
						apiCallback.response(resultCode, resultData);
				}
			});

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
