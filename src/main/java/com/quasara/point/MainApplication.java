/*
 * Application entry point that builds the React Native host and prepares process-wide services.
 * The host supplies the fixed list of packages whose native modules and views JavaScript can use,
 * with developer support off. attachBaseContext installs multidex before anything else. onCreate
 * then updates the security provider on old Android versions, initialises ICignal and registers
 * two system broadcast receivers.
 */
package com.quasara.point;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.henninghall.date_picker.DatePickerPackage;
import com.quasara.point.PackageModule.PackageModulePackage;
import com.quasara.point.icignal.ICignalConfig;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created once with the application and returned by getReactNativeHost, so every ReactActivity
     * gets this same host and its packages.
     */
    private final ReactNativeHost mReactNativeHost =
            new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    // False means the JavaScript bundle packaged with the app is loaded rather
                    // than one from a development server, and the developer menu is not available.
                    return false;
                }

                @Override
                public List<ReactPackage> getPackages() {
                    // Each package contributes native modules or view managers; a package left out
                    // of this list leaves its JavaScript calls without a native side.
                    return Arrays
                            .<ReactPackage>asList(
                                    new DatePickerPackage(),
                                    new RNDateTimePickerPackage(),
                                    new PackageModulePackage(),
                                    new com.gantix.JailMonkey.JailMonkeyPackage(),
                                    new com.quasara.point.splashscreen.SplashPackage(),
                                    new com.facebook.react.shell.MainReactPackage(),
                                    new com.pedrouid.crypto.CryptoPackage(),
                                    new net.rhogan.rnsecurerandom.RNSecureRandomPackage(),
                                    new FastImageViewPackage(),
                                    new io.invertase.firebase.RNFirebasePackage(),
                                    new io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage(),
                                    new com.reactnativecommunity.webview.RNCWebViewPackage(),
                                    new AsyncStoragePackage(),
                                    new RNCViewPagerPackage(),
                                    new org.capslock.RNDeviceBrightness.RNDeviceBrightness(),
                                    new com.github.wumke.RNExitApp.RNExitAppPackage(),
                                    new cn.reactnative.httpcache.HttpCachePackage(),
                                    new com.jadsonlourenco.RNShakeEvent.RNShakeEventPackage(),
                                    new io.rumors.reactnativesettings.RNSettingsPackage(),
                                    new com.imagepicker.ImagePickerPackage(),
                                    new com.psykar.cookiemanager.CookieManagerPackage(),
                                    new com.quasara.point.push.TmsReactPackage(),
                                    new com.quasara.point.customIntent.IntentReactPackage(),
                                    new com.quasara.point.icignal.ICignalPackage(),
                                    new fr.greweb.reactnativeviewshot.RNViewShotPackage(),
                                    new com.learnium.RNDeviceInfo.RNDeviceInfo(),
                                    new com.lynxit.contactswrapper.ContactsWrapperPackage(),
                                    new com.quasara.point.ace.AceReactPackage(),
                                    new com.quasara.point.webview.WebViewReactPackage(),
                                    new com.quasara.point.xecureappshield.XcureAppShieldPackage(),
                                    new com.quasara.point.datepicker.DatePickerReactPackage(),
                                    new com.quasara.point.permissiondialog.PermissionDialogPackage(),
                                    new com.quasara.point.paycologin.PaycoPackage(),
                                    new com.burnweb.rnpermissions.RNPermissionsPackage()
                            );
                }
            };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can be loaded by the first
        // code that needs them.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // On API 19 and below, Google Play services is asked to update the security provider so
        // network connections get current TLS support. This runs before super.onCreate, so
        // everything after it uses the updated provider.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                com.google.android.gms.security.ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
        super.onCreate();
        // init runs once per process here, while MainActivity calls start and stop on its own
        // lifecycle.
        ICignalConfig.init(this);
        // The receivers listen for location provider changes and airplane mode toggles. Because
        // they are registered on the application, they stay active for the life of the process.
        this.registerReceiver(new io.rumors.reactnativesettings.receivers.GpsLocationReceiver(), new
                IntentFilter("android.location.PROVIDERS_CHANGED"));
        this.registerReceiver(new io.rumors.reactnativesettings.receivers.AirplaneModeReceiver(), new
                IntentFilter("android.intent.action.AIRPLANE_MODE"));
    }
}
