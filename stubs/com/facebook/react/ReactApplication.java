// Stand-in for React Native's runtime: an Application that holds the React host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
