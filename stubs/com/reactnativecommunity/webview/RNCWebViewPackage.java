// Stand-in for the React Native package com.reactnativecommunity.webview; its JS half is not here, so it adds no module.
package com.reactnativecommunity.webview;

import com.facebook.react.StandInPackage;

public class RNCWebViewPackage extends StandInPackage {
}
