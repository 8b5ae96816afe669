// Stand-in for the React Native package com.learnium.RNDeviceInfo; its JS half is not here, so it adds no module.
package com.learnium.RNDeviceInfo;

import com.facebook.react.StandInPackage;

public class RNDeviceInfo extends StandInPackage {
}
