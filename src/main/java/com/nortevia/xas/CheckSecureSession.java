package com.nortevia.xas;

import java.util.ArrayList;

import org.apache.http.a.a.a_2;
import org.apache.http.a.b_2;
import org.apache.http.c.a.c_2;
import org.apache.http.d.d;
import org.apache.http.params.HttpConnectionParams;

public class CheckSecureSession {
	private String mResponseCode = "";
	private String mResponseMsg  = "";
	private boolean	loginSuccess = false;
	
	public boolean CSSProcess(final String strUserID, final String strPasswd, final String strDN, final String strSID){
		b_2 	httpClient = new c_2((byte) 0);

		try {
			ArrayList nameValuePairs = new ArrayList();
			
			nameValuePairs.add(new d());
			nameValuePairs.add(new d());
			XecureAppShield.getInstance().getAppId();
			nameValuePairs.add(new d());
			XecureAppShield.getInstance().getAppver();
			nameValuePairs.add(new d());

			org.apache.http.params.c_2 params = httpClient.HU();

			HttpConnectionParams.setConnectionTimeout( params, 5000 );
			HttpConnectionParams.setSoTimeout( params, 5000 );
			
			//접속 서버 설정
			XecureAppShield.getInstance().getCheckSecureSessioinUrl();

			//접속 정보 설정
			new org.apache.http.a.b.d((byte) 0);
			new a_2();
			org.apache.http.a.b.d.HY();
			
			org.apache.http.a_2[] pairEntity;
			pairEntity = httpClient.HX().HS();
			String	strResult = null;
			
			for ( int i = 0 ; i < pairEntity.length ; i++ )
			{
				if(pairEntity[i].getName().equals("checkResult"))
				{
					strResult = pairEntity[i].getValue();
				}
				
				if(pairEntity[i].getName().equals("code"))
				{
					mResponseCode = pairEntity[i].getValue();
				}
				
				if(pairEntity[i].getName().equals("msge"))
				{
					mResponseMsg = pairEntity[i].getValue();
				}
			}
			
			if (strResult.equals("OK")) {
				loginSuccess = true;
			}
			else{
				loginSuccess = false;
			}
		} catch (Exception e) {
			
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
