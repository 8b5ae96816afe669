// Stand-in for the React Native package com.th3rdwave.safeareacontext; its JS half is not here, so it adds no module.
package com.th3rdwave.safeareacontext;

import com.facebook.react.StandInPackage;

public class SafeAreaContextPackage extends StandInPackage {
}
