// Stand-in for the React Native package com.brentvatne.react; its JS half is not here, so it adds no module.
package com.brentvatne.react;

import com.facebook.react.StandInPackage;

public class ReactVideoPackage extends StandInPackage {
}
