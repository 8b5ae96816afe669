/*
 * Application entry point that sets up multidex, the React Native host and process-wide startup
 * work. The host supplies the list of native packages and serves JavaScript from the index module,
 * with the bundle file chosen through CodePush. It keeps developer support off. onCreate loads
 * native libraries, starts the background TFUniverse load and turns on Crashlytics collection.
 */
package com.cydara.tvbfun;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.alinz.reactnativewebviewbridge.WebViewBridgePackage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.microsoft.codepush.react.CodePush;
import com.react.rnspinkit.RNSpinkitPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.rnpermissions.RNPermissionsPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.sbugert.rnadmob.RNAdMobPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.cydara.reactnative.azuremessaging.RNAzureMessagingPackage;
import com.cydara.reactnative.fcm.RNFCMPackage;
import com.cydara.reactnative.gatagmanager.RNGATagManagerPackage;
import com.cydara.reactnative.rnvuforia.RNVuforiaPackage;
import com.cydara.tvbfun.bridge.NativeBridgePackage;

import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.auth.RNFirebaseAuthPackage;
import io.invertase.firebase.firestore.RNFirebaseFirestorePackage;

import java.util.Arrays;
import java.util.List;

public class TFApplication extends MultiDexApplication implements ReactApplication {
  static boolean isInDevEnvironment() {
    return false;
  }

  /**
   * With both checks returning false this yields false, so TFUniverse skips enabling WebView
   * contents debugging.
   */
  static boolean isInPreproductionEnvironment() {
    return isInDevEnvironment() || isInStagingEnvironment();
  }

  static boolean isInStagingEnvironment() {
    return false;
  }

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // This flag is also handed to the CodePush package in getPackages.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // The list order is the order packages are handed to React Native; the CodePush package
      // receives this application and the developer-support flag.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new NativeBridgePackage(),
          new CodePush("", TFApplication.this, getUseDeveloperSupport()),
          new WebViewBridgePackage(),
          new RNAdMobPackage(),
          new RNVuforiaPackage(),
          new ReactVideoPackage(),
          new RNAzureMessagingPackage(),
          new RNFCMPackage(),
          new RNGATagManagerPackage(),
          new RNSpinkitPackage(),
          new RNDeviceInfo(),
          new NetInfoPackage(),
          new AsyncStoragePackage(),
          new RNCWebViewPackage(),
          new RNPermissionsPackage(),
          new RNFirebasePackage(),
          new RNFirebaseFirestorePackage(),
          new RNFirebaseAuthPackage(),
          new SafeAreaContextPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected String getJSBundleFile() {
      // CodePush picks the bundle path, with main.jsbundle named as the bundle shipped in the
      // app's assets.
      return CodePush.getJSBundleFile("main.jsbundle");
    }
  };

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can be
    // loaded by the time startup code runs.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // SoLoader must be ready before React Native loads its native libraries; false disables native
    // exopackage.
    SoLoader.init(this, false);
    // Returns at once; the universe is built on a background thread and consumers wait through
    // TFUniverse.waitForInstance.
    TFUniverse.loadLazily(this);
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
