// Stand-in for the React Native package io.invertase.firebase.firestore; its JS half is not here, so it adds no module.
package io.invertase.firebase.firestore;

import com.facebook.react.StandInPackage;

public class RNFirebaseFirestorePackage extends StandInPackage {
}
