// Stand-in for the React Native package io.invertase.firebase; its JS half is not here, so it adds no module.
package io.invertase.firebase;

import com.facebook.react.StandInPackage;

public class RNFirebasePackage extends StandInPackage {
}
