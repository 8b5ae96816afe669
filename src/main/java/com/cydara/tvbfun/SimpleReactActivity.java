package com.cydara.tvbfun;

import com.facebook.react.ReactActivity;

/**
 * The launcher: shows the JS app's main component.
 */
public class SimpleReactActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "tvbfun";
  }
}
