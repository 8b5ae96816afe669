// Stand-in for the React Native package com.github.alinz.reactnativewebviewbridge; its JS half is not here, so it adds no module.
package com.github.alinz.reactnativewebviewbridge;

import com.facebook.react.StandInPackage;

public class WebViewBridgePackage extends StandInPackage {
}
