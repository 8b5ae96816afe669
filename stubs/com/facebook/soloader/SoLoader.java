// Stand-in for React Native's native-library loader: the runtime it loads for is a stand-in too, so
// there is nothing native to load here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
