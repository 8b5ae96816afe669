// Stand-in for the CodePush React Native package; its JS half and update service are not here.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.StandInPackage;

public class CodePush extends StandInPackage {
    public CodePush(String deploymentKey, Context context, boolean isDebugMode) {
    }

    /** No update was ever installed, so the bundle is the one shipped in the assets. */
    public static String getJSBundleFile(String assetsBundleFileName) {
        return "assets://" + assetsBundleFileName;
    }
}
