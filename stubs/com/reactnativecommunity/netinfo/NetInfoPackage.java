// Stand-in for the React Native package com.reactnativecommunity.netinfo; its JS half is not here, so it adds no module.
package com.reactnativecommunity.netinfo;

import com.facebook.react.StandInPackage;

public class NetInfoPackage extends StandInPackage {
}
