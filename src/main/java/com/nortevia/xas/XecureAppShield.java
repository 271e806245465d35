/*
 * Loads the app's native libraries and runs an app integrity check through native CheckApp calls,
 * exposed as one eagerly created singleton. A caller sets the domain, app ID, version and
 * live-update flag with setXASContext, optionally sets hash and SSL codes, then calls a checkApp
 * or checkAppSkip variant. Each variant records the SDK level and runs loadXAS, reads the APK's
 * signer certificate, and passes paths, settings and certificate bytes to a native overload. With
 * live update on, loadXAS first refreshes a private copy of libXAS_jni.so whose version is tracked
 * in library.properties.
 */
package com.nortevia.xas;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.android.apksig.ApkVerifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Properties;

public class XecureAppShield {
	
	/*******************************************************
	** Private Member Value												** 
	********************************************************/
	private boolean	SO_LIVE_UPDATE			= false;
  	private String	identifier;
  	/**
  	 * Filled by loadXAS with the installed APK's publicSourceDir; null until then or if that
  	 * lookup fails.
  	 */
  	private String	mAPKPath				= null;
  	/**
  	 * Set by loadXAS to libXecureCrypto.so inside the native library directory; only the SDK 9+
  	 * native overloads receive it.
  	 */
  	private String	mCMVPPath				= null;
  	/**
  	 * Path of the XAS_jni copy loadXAS actually loaded: either the private copy or the one in the
  	 * native library directory.
  	 */
  	private String	mSOPath					= null;
  	private String	soUpdateUrl;
 	private String  strToken;
	/**
	 * Copied from Build.VERSION.SDK_INT at the start of each check. getSOPath and
	 * copyLibraryToPrivate read it, so it must be set before loadXAS runs.
	 */
	private int		mSDKVersion;
	
	/**
	 * Used as a prefix with no separator added, so it is expected to end with a slash; a domain D/
	 * gives D/xasservice.do.
	 */
	private String  XAS_DOMAIN    			= null;
  	private String  XAS_APP_ID    			= null;
  	private String  XAS_APP_VER   			= null;
  	private int		nSID					= 0;
  	
  	private String	mPhone_number			= null;
  	private String	mPhone_imei				= null;
  	private String	mIdentifier				= null;
  	/**
  	 * Sent as the boolean argument of every native CheckApp call made by the check methods.
  	 */
  	private boolean	mBase64Enable			= false;
  	
	/**
	 * Private so that the instance held in xasInstance is the only one.
	 */
	private XecureAppShield() {
	}
	
 
	/*******************************************************
	** Public Member Value													** 
	********************************************************/
	
	public final int	SUCCESS_CODE				= 0;
	public final int	UPDATE_CODE					= -1;
	public final int	ROOTED_KERNEL_STATUS		= 1;
	public boolean		UPDATE_RESULT 				= false;
	public boolean		LOGIN_SUCCESS				= false;
	public boolean		SHOW_RESULT					= false;
	
	public final String	COPY_PATH			= "/files";
	public final String	TEMP_PATH			= "/temp";
	public final String	LIB_NAME			= "libXAS_jni.so";
	public final String	LIB_VERSION			= "library.properties";
	
	/**
	 * Makes System.load of the private copy happen at most once per instance, even across several
	 * checks with live update on.
	 */
	private boolean		mLoadLibrary		= false;
    /*******************************************************
	** Private  Method														**
	********************************************************/  
  
  	private void copyFile(InputStream in, String destination) throws IOException{
		// Copies the whole stream to destination, overwriting it, then closes all four streams,
		// including the caller's input, so the caller must not reuse it.
		FileOutputStream os = new FileOutputStream(destination);
		BufferedInputStream bin = new BufferedInputStream(in);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		
		int i;
		byte[] buf = new byte[1024];
		
		// read returns -1 at end of stream; only the i bytes actually read are written, so a short
		// final chunk is copied exactly.
		while((i = bin.read(buf, 0, 1024)) != -1) {
			bos.write(buf, 0, i);
		}
		bos.close();
		bin.close();
		os.close();
		in.close();
	}
  	
  	/**
  	 * Keeps /data/data/<package>/files/libXAS_jni.so current and returns its path. The path is
  	 * returned even when copying fails, because every exception is swallowed.
  	 */
  	private String copyLibraryToPrivate(Context ctx){
  		AssetManager am = ctx.getResources().getAssets();
  		
  		File privatePath = new File("/data/data/" + ctx.getPackageName() + COPY_PATH);
  		
		try {
				
			// The bundled so.version from assets is the reference version. It is captured in
			// getVer before the same Properties object is reloaded below.
			BufferedInputStream version_in = new BufferedInputStream( am.open(LIB_VERSION));
			Properties properties = new Properties();
			properties.load(version_in);
			String getVer = properties.getProperty("so.version");
			version_in.close();
			
			if(privatePath.exists()==false) {
				privatePath.mkdirs();
			}
			
			InputStream in = null;
			
			// A version comparison is possible only when both the private library and its version
			// file exist; otherwise a fresh copy is made and the version recorded.
			if(new File(privatePath.getPath(), LIB_NAME).exists() 
					&& new File(privatePath.getPath(), LIB_VERSION).exists()){
				File temp = new File(privatePath.getPath() + TEMP_PATH); 
				// A leftover temp folder holds a staged library, which takes priority over the
				// version check and is deleted once copied in.
				if(temp.exists()){
					// SO 업데이트 후 카피가 안되었을경우
					copyFile(new FileInputStream(privatePath.getPath() + TEMP_PATH + "/" + LIB_NAME), "/data/data/" + ctx.getPackageName() + COPY_PATH + "/" + LIB_NAME);
					deleteFolder(temp);
					
				}else{
					
					BufferedInputStream version_private = new BufferedInputStream( new FileInputStream(new File(privatePath.getPath(),LIB_VERSION)));
					// Loading into the same Properties replaces so.version, which is why getVer
					// was read first.
					properties.load(version_private);
					String privatePathVer = properties.getProperty("so.version");
					version_private.close();
					
					// Versions compare as decimals. Asset 1.2 against private 1.1 copies, and
					// equal versions do nothing. 1.10 counts as lower than 1.9 because it parses
					// to 1.1.
					if(Double.parseDouble(getVer) > Double.parseDouble(privatePathVer)) {// private경로에있는 버전이 더 낮을경우
						// From SDK 9 the source is the installed nativeLibraryDir; below that the
						// library comes from the assets.
						if(mSDKVersion >= 9){
							in = new FileInputStream(getSOPath(ctx) + "/" + LIB_NAME);
							copyFile(in, "/data/data/" + ctx.getPackageName() + COPY_PATH + "/" + LIB_NAME);
							
						}else{
							in = am.open(LIB_NAME);
							copyFile(in, "/data/data/" + ctx.getPackageName() + COPY_PATH + "/" + LIB_NAME);
						}
				
						BufferedOutputStream properties_out = new BufferedOutputStream( new FileOutputStream(new File(privatePath.getPath(),LIB_VERSION)));
						
						// Writes the asset version into the private file so the next call sees the
						// copy as current and skips copying.
						properties.setProperty("so.version", getVer);
						properties.store(properties_out, null);
						properties_out.close();
					}
				}
			}
			else{
				if(mSDKVersion >= 9){
					in = new FileInputStream(getSOPath(ctx) + "/" + LIB_NAME );
					copyFile(in, "/data/data/" + ctx.getPackageName() + COPY_PATH + "/" + LIB_NAME);
					
				}
				else{
					in = am.open(LIB_NAME);
					copyFile(in, "/data/data/" + ctx.getPackageName() + COPY_PATH + "/" + LIB_NAME);
				}
				
				BufferedOutputStream properties_out = new BufferedOutputStream(new FileOutputStream (new File(privatePath.getPath(),LIB_VERSION)));
				properties.setProperty("so.version", getVer);
				properties.store(properties_out, null);
				properties_out.close();
			}

		} catch (Exception e) {
		}
		
		return privatePath.getPath() + "/" + LIB_NAME;
  	}
  	
  	/**
  	 * Deletes files and subfolders depth-first before the folder itself, because File.delete fails
  	 * on a non-empty directory. folder must be an existing directory, since listFiles returns null
  	 * otherwise and .length would throw.
  	 */
  	private boolean deleteFolder(File folder){
  		File fileList[] = folder.listFiles();
  		int fileSize = fileList.length;
  		
  		if(fileSize > 0){
  			for(int i = 0; i < fileSize; i++){
  				if(fileList[i].isFile())
  					fileList[i].delete();
  				else
  					deleteFolder(fileList[i]);
  			}
  		}
  		return folder.delete();
  	}
  
    /**
     * Returns the installed APK path from the package's ApplicationInfo, or null if the lookup
     * throws.
     */
    private String getAPKPath(Context ctx){
    	String path = null;
    	PackageManager pm = ctx.getPackageManager();
      
    	try{
    		path = pm.getApplicationInfo(ctx.getApplicationContext().getPackageName(), 0).publicSourceDir;
    	}
    	catch(Exception e){
    	}
      
    	return path;
    }
  
    /**
     * nativeLibraryDir exists only from API level 9, so below that this returns null.
     */
    private String getSOPath(Context context){  	
    	if(mSDKVersion >= 9){
    		return context.getApplicationInfo().nativeLibraryDir;
    	}
    	else
    		return null;
    }
  	
	/**
	 * Loads lib<libName>.so by absolute path from /data/data/<package>/lib, so XecureCrypto maps
	 * to .../lib/libXecureCrypto.so. Returns false if the file is absent or linking fails.
	 */
	private boolean loadSO(Context ctx, String libName){
		StringBuilder sb = new StringBuilder(128);
      
		sb.append("/data/data/");
		sb.append(ctx.getPackageName());
		sb.append("/lib/lib");
		sb.append(libName);
		sb.append(".so");
      
		String libraryPath = sb.toString();
		File libraryFile = new File(libraryPath);
      
		if(libraryFile.exists()){
			try{
				System.load(libraryPath);
			}
			catch(UnsatisfiedLinkError localUnsatisfiedLinkError)
			{
				localUnsatisfiedLinkError.printStackTrace();
				return false;
			}
			return true;
		}
		else
		{	
			return false;
		}
  	}

	/**
	 * Returns true once XecureCrypto and one XAS_jni copy are loaded and mAPKPath is set. Any link
	 * error or exception yields false, which the check methods turn into -100.
	 */
	private boolean loadXAS(Context ctx, boolean mUpdate)
	{	
		String privateCopyLibPath = null;
      
		if (mUpdate) {
			// The private copy is refreshed before anything loads, so System.load below picks up
			// the newest library.
			privateCopyLibPath = copyLibraryToPrivate(ctx);
		}
		
	    try {
	    	
	    	System.loadLibrary("XecureCrypto");
	    	// Below SDK 9 getSOPath returns null, so this path starts with the text null.
	    	mCMVPPath = getSOPath(ctx) + "/libXecureCrypto" + ".so";

			if(mUpdate){
				if(privateCopyLibPath != null){
					if(mLoadLibrary == false){
						System.load(privateCopyLibPath);
						mLoadLibrary = true;
						mSOPath = privateCopyLibPath;
					}
				}
			}
			else{
				// Without live update, any private copy left by an earlier update-mode run is
				// removed and the packaged XAS_jni is loaded instead.
				File fp = new File("/data/data/" + ctx.getPackageName() + COPY_PATH + "/" + LIB_NAME);
				
				if(fp.exists()){
					fp.delete();
				}

				System.loadLibrary("XAS_jni");
				mSOPath = getSOPath(ctx) + "/libXAS_jni" + ".so";
			}
			mAPKPath = getAPKPath(ctx);
	    } catch (UnsatisfiedLinkError e) {
	    	return false;
	    } catch (Exception e){
	    	return false;
	    }
		return true;
	}
  
    
    /*******************************************************
	** Native  Method														**
	********************************************************/
    private native int CheckApp(String xasURL, String xasInfo, String apkPath, int useHashType, boolean enableSslv3,     byte[] cert, int certLength);
    /**
     * Overloads without soPath and cmvpPath are used below SDK 9. checkAppSkip calls those ending
     * in skipLauncherCert, always passing true; checkApp calls those ending in internalSSL and
     * sslVersion.
     */
    private native int CheckApp(String xasURL, String xasInfo, String apkPath, int useHashType, boolean enableBase64,   byte[] cert, int certLength,  boolean skipLauncherCert);
    private native int CheckApp(String xasURL, String xasInfo, String apkPath, int useHashType,  boolean enableSslv3,    byte[] cert, int certLength, int internalSSL, int sslVersion);
    
    private native int CheckApp(String xasURL, String xasInfo, String apkPath, String soPath, String cmvpPath, int hashType, boolean enableSSL,    byte[] cert, int certLength);
    private native int CheckApp(String xasURL, String xasInfo, String apkPath, String soPath, String cmvpPath, int hashType, boolean enableBase64,    byte[] cert, int certLength, boolean skipLauncherCert);
    private native int CheckApp(String xasURL, String xasInfo, String apkPath, String soPath, String cmvpPath, int useHashType, boolean enableSslv3,     byte[] cert, int certLength, int internalSSL, int sslVersion);

	public  native String GetErrorMsg(int state);
	public  native int SOUpdate(String updateURL);
  
  
  
    
	/*******************************************************
	** Public Method														** 
	********************************************************/
    public static synchronized XecureAppShield getInstance() {
    	// xasInstance is created during class initialisation, so this returns the same object on
    	// every call.
    	return xasInstance;
    }
  
    /**
     * Must run before any check or CheckSecureSession call, since they read these fields.
     * enableSOUpdate selects the private-copy path in loadXAS.
     */
    public void setXASContext(String xasDomain, String xasAppID, String xasAppVer, boolean enableSOUpdate) {
    	XAS_DOMAIN = xasDomain;
    	XAS_APP_ID = xasAppID;
    	XAS_APP_VER = xasAppVer;
    	SO_LIVE_UPDATE = enableSOUpdate;
    }
  
    public String getXASDomain() {
    	return XAS_DOMAIN;
    }
    
    public String getAppId() {
    	return XAS_APP_ID;
    }
    
    public String getAppver() {
    	return XAS_APP_VER;
    }
    
    public String getUpdateURL() {
    	return XAS_DOMAIN + soUpdateUrl;
    }
    
    public String getSID() {
    	// Formats nSID as eight uppercase hex digits: 255 gives 000000FF and 0 gives 00000000.
    	return String.format("%08X", nSID);
    }
    
    public String getToken(){
    	return strToken;
    }
    
    public String getCheckSecureSessionUrl(){
  		// Returns null until setXASContext supplies a domain, instead of building a URL from the
  		// text null.
  		if (XAS_DOMAIN == null) {
  			return null; 
  		}
      	
  		return XAS_DOMAIN + "jsp/checkSecureSession.jsp";
  	}
    
    /**
     * Returns the native check result, or -100 when loading fails or an exception prevents the
     * native call. The SDK level is stored first because loadXAS depends on it.
     */
    public int checkApp(Context ctx) {
    	int result = -100;
    	mSDKVersion = Build.VERSION.SDK_INT;
    	
    	if (loadXAS(ctx, SO_LIVE_UPDATE)) {
            byte[] android_certHash = null;
            try {
            	String certificatePath = mAPKPath;

                ApkVerifier apkVerifier = new ApkVerifier.Builder(new File(certificatePath)).build();
                Iterator certs = apkVerifier.verify().getSignerCertificates().iterator();
                
                // Each signer's encoded certificate overwrites the previous one, so only the last
                // signer's bytes are passed; if verification throws, the array stays null.
                while (certs.hasNext()) {
                  X509Certificate cert = (X509Certificate)certs.next();
                  android_certHash = cert.getEncoded();
                }
            } catch (Exception e) {}
            // A null certificate makes android_certHash.length throw; the catch absorbs it and
            // result stays -100.
            try {
            	//대상 컨텍스트의 SDK버전이 9이상이면 파라미터를 변경함.
            	if(mSDKVersion >=9){
                	// App info is ID|VER, so ID app with version 1.0 gives app|1.0; the service
                	// URL is the domain plus xasservice.do.
                	result = CheckApp(XAS_DOMAIN + "xasservice.do",
                			XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable, android_certHash, android_certHash.length, mSslType, mSslVersion);
                }
            	else{
                	result = CheckApp(XAS_DOMAIN + "xasservice.do",
                			XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable, android_certHash, android_certHash.length, mSslType, mSslVersion);
                }
            } catch (Exception e) {}
    	} else {
    		result = -100;
    	}
    	return result;
    }
    
    /**
     * Same flow as checkApp, but calls the overloads whose last argument is skipLauncherCert, set
     * to true, and sends no SSL type or version.
     */
    public int checkAppSkip(Context ctx) {
    	int result = -100;
    	mSDKVersion = Build.VERSION.SDK_INT;
    	
    	if (loadXAS(ctx, SO_LIVE_UPDATE)) {
            byte[] android_certHash = null;
            try {
            	String certificatePath = mAPKPath;

                ApkVerifier apkVerifier = new ApkVerifier.Builder(new File(certificatePath)).build();
                Iterator certs = apkVerifier.verify().getSignerCertificates().iterator();
                
                while (certs.hasNext()) {
                  X509Certificate cert = (X509Certificate)certs.next();
                  android_certHash = cert.getEncoded();
                }
            } catch (Exception e) {}
            try {
            	//대상 컨텍스트의 SDK버전이 9이상이면 파라미터를 변경함.
            	if(mSDKVersion >=9){
            		result = CheckApp(XAS_DOMAIN + "xasservice.do",
            				XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable, android_certHash, android_certHash.length, true);

                }
            	else{
            		result = CheckApp(XAS_DOMAIN + "xasservice.do",
            				XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable, android_certHash, android_certHash.length, true);

                }
            } catch (Exception e) {}
    	} else {
    		result = -100;
    	}
    	return result;
    }
    
    
    /**
     * Sends appInfo as given and falls back to ID|VER only when it is null; an empty string is
     * sent unchanged.
     */
    public int checkApp(Context ctx, String appInfo) {
    	int result = -100;
    	mSDKVersion = Build.VERSION.SDK_INT;
    	
    	if (loadXAS(ctx, SO_LIVE_UPDATE)) {
            byte[] android_certHash = null;
            try {
            	String certificatePath = mAPKPath;

                ApkVerifier apkVerifier = new ApkVerifier.Builder(new File(certificatePath)).build();
                Iterator certs = apkVerifier.verify().getSignerCertificates().iterator();
                
                while (certs.hasNext()) {
                  X509Certificate cert = (X509Certificate)certs.next();
                  android_certHash = cert.getEncoded();
                }
            } catch (Exception e) {}
            try {
            	//대상 컨텍스트의 SDK버전이 9이상이면 파라미터를 변경함.
            	if(mSDKVersion >=9){
                	result = CheckApp(XAS_DOMAIN + "xasservice.do",
                			appInfo != null ? appInfo : XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable, android_certHash, android_certHash.length, mSslType, mSslVersion);
                }
            	else{
                	result = CheckApp(XAS_DOMAIN + "xasservice.do",
                			appInfo != null ? appInfo : XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable, android_certHash, android_certHash.length, mSslType, mSslVersion);
                }
            } catch (Exception e) {}
    	} else {
    		result = -100;
    	}
    	return result;
    }  
    
    /**
     * Combines the appInfo fallback with the skipLauncherCert overloads.
     */
    public int checkAppSkip(Context ctx, String appInfo) {
    	int result = -100;
    	mSDKVersion = Build.VERSION.SDK_INT;
    	
    	if (loadXAS(ctx, SO_LIVE_UPDATE)) {
            byte[] android_certHash = null;
            try {
            	String certificatePath = mAPKPath;

                ApkVerifier apkVerifier = new ApkVerifier.Builder(new File(certificatePath)).build();
                Iterator certs = apkVerifier.verify().getSignerCertificates().iterator();
                
                while (certs.hasNext()) {
                  X509Certificate cert = (X509Certificate)certs.next();
                  android_certHash = cert.getEncoded();
                }
            } catch (Exception e) {}
            try {
            	//대상 컨텍스트의 SDK버전이 9이상이면 파라미터를 변경함.
            	if(mSDKVersion >=9){
            		result = CheckApp(XAS_DOMAIN + "xasservice.do",
            				appInfo != null ? appInfo : XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mSOPath, mCMVPPath, mHashID, mBase64Enable, android_certHash, android_certHash.length, true);

                }
            	else{
            		result = CheckApp(XAS_DOMAIN + "xasservice.do",
            				appInfo != null ? appInfo : XAS_APP_ID + "|" + XAS_APP_VER, mAPKPath, mHashID, mBase64Enable, android_certHash, android_certHash.length, true);

                }
            } catch (Exception e) {}
    	} else {
    		result = -100;
    	}
    	return result;
    } 
    
    /**
     * Takes an XASConfig.HASH_ALGORITHM code that applies to later checks only.
     */
    public void setHashFunction(int _hashID){
    	mHashID = _hashID;
    }
    /**
     * Takes XASConfig.SSL_TYPE and SSL_VERSION codes; only checkApp passes them on, never
     * checkAppSkip.
     */
    public void setSSLConfig(int _sslType, int _sslVersion){
        mSslType = _sslType;
        mSslVersion = _sslVersion;
    }
  
  /*******************************************************
  ** SingleToon
  *******************************************************/
  private static XecureAppShield xasInstance = new XecureAppShield();
  
  /*******************************************************
  ** Hash / SSL Config
  *******************************************************/
  private int 	mHashID							= XASConfig.HASH_ALGORITHM.SHA256;
  /**
   * The defaults are SHA256 hashing, an internal certificate and TLS10, and they hold until
   * setHashFunction or setSSLConfig runs.
   */
  private int	mSslType						= XASConfig.SSL_TYPE.INTERNAL;
  private int	mSslVersion						= XASConfig.SSL_VERSION.TLS10;
}
