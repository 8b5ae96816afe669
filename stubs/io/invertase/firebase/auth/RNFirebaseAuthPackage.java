// Stand-in for the React Native package io.invertase.firebase.auth; its JS half is not here, so it adds no module.
package io.invertase.firebase.auth;

import com.facebook.react.StandInPackage;

public class RNFirebaseAuthPackage extends StandInPackage {
}
