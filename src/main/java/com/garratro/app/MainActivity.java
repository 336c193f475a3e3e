/*
 * Registers both plugins in the constructor, before the bridge is built in onCreate. Edge-to-edge
 * handling is installed only once a bridge exists.
 */
package com.garratro.app;

import android.os.Bundle;

import com.garratro.app.wechat.GarratroWechatPlugin;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  public MainActivity() {
    registerPlugin(GarratroSystemBarsPlugin.class);
    registerPlugin(GarratroWechatPlugin.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getBridge() != null) {
      GarratroEdgeToEdge.install(this);
    }
  }
}
