/*
 * Asks the server whether a user's session is valid by posting the user ID, password, app ID and
 * app version to the session-check URL. The app ID, version and URL come from the XecureAppShield
 * singleton, so setXASContext must run first. The server answers in response headers: checkResult
 * decides the boolean result, while code and msge are kept for the two getters.
 */
package com.nortevia.xas;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckSecureSession {
	/**
	 * These hold the last code and msge headers seen; a response without them keeps the values
	 * from an earlier call on the same object.
	 */
	private String mResponseCode = "";
	private String mResponseMsg  = "";
	private boolean	loginSuccess = false;
	
	/**
	 * Returns true only when a checkResult header equals OK exactly. Any failure yields false,
	 * including a response with no checkResult header, where strResult stays null.
	 */
	public boolean CSSProcess(final String strUserID, final String strPasswd, final String strDN, final String strSID){
		HttpClient 	httpClient = new DefaultHttpClient();

		try {
			ArrayList nameValuePairs = new ArrayList();
			
			// Each pair is named after the value it carries.
			nameValuePairs.add(new BasicNameValuePair("userID", strUserID));
			nameValuePairs.add(new BasicNameValuePair("passwd", strPasswd));
			nameValuePairs.add(new BasicNameValuePair("appID", XecureAppShield.getInstance().getAppId()));
			nameValuePairs.add(new BasicNameValuePair("appVer", XecureAppShield.getInstance().getAppver()));

			HttpParams params = httpClient.getParams();

			// Connect and read waits are each capped at 5000 ms, so a stalled server ends in the
			// catch and returns false.
			HttpConnectionParams.setConnectionTimeout( params, 5000 );
			HttpConnectionParams.setSoTimeout( params, 5000 );
			
			//접속 서버 설정
			HttpPost httpPost = new HttpPost(XecureAppShield.getInstance().getCheckSecureSessionUrl());

			//접속 정보 설정
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			Header[] headers;
			headers = httpClient.execute(httpPost).getAllHeaders();
			String	strResult = null;
			
			// If a header name repeats, its last value wins.
			for ( int i = 0 ; i < headers.length ; i++ )
			{
				if(headers[i].getName().equals("checkResult"))
				{
					strResult = headers[i].getValue();
				}
				
				if(headers[i].getName().equals("code"))
				{
					mResponseCode = headers[i].getValue();
				}
				
				if(headers[i].getName().equals("msge"))
				{
					mResponseMsg = headers[i].getValue();
				}
			}
			
			if (strResult.equals("OK")) {
				loginSuccess = true;
			}
			else{
				loginSuccess = false;
			}
		} catch (Exception e) {
			loginSuccess = false;
		}
		
		return loginSuccess;
	}
	
	public String getResponseCode(){
		return mResponseCode;
	}
	
	public String getResponseMsg(){
		return mResponseMsg;
	}
	
}
