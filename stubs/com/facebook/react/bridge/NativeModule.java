// Stand-in for React Native's runtime (a host program that cannot run on a JVM): a module JS can call.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
