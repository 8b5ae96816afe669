// Stand-in for the React Native package com.reactnativecommunity.rnpermissions; its JS half is not here, so it adds no module.
package com.reactnativecommunity.rnpermissions;

import com.facebook.react.StandInPackage;

public class RNPermissionsPackage extends StandInPackage {
}
