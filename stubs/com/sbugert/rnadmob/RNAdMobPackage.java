// Stand-in for the React Native package com.sbugert.rnadmob; its JS half is not here, so it adds no module.
package com.sbugert.rnadmob;

import com.facebook.react.StandInPackage;

public class RNAdMobPackage extends StandInPackage {
}
