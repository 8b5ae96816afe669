// Stand-in for React Native's core package; its modules serve JS code that is not here.
package com.facebook.react.shell;

import com.facebook.react.StandInPackage;

public class MainReactPackage extends StandInPackage {
}
