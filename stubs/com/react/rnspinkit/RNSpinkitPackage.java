// Stand-in for the React Native package com.react.rnspinkit; its JS half is not here, so it adds no module.
package com.react.rnspinkit;

import com.facebook.react.StandInPackage;

public class RNSpinkitPackage extends StandInPackage {
}
