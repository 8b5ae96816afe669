// Stand-in for the React Native package com.reactnativecommunity.asyncstorage; its JS half is not here, so it adds no module.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.StandInPackage;

public class AsyncStoragePackage extends StandInPackage {
}
