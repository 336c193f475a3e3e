/*
 * Exposes one page-callable method that repaints the backgrounds behind the system bars. It
 * rejects the call when any of the four color strings is missing or cannot be parsed. Otherwise it
 * applies the colors on the UI thread and resolves only after they are applied.
 */
package com.garratro.app;

import android.graphics.Color;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "GarratroSystemBars")
public class GarratroSystemBarsPlugin extends Plugin {

  @PluginMethod
  public void setBackgrounds(PluginCall call) {
    String topEdgeHex   = call.getString("topEdgeColor");
    String topQuarterHex = call.getString("topQuarterColor");
    String topCenterHex  = call.getString("topCenterColor");
    String bottomHex     = call.getString("bottomColor");

    if (topEdgeHex == null || topQuarterHex == null
        || topCenterHex == null || bottomHex == null) {
      call.reject("All system bar colors are required");
      return;
    }

    int topEdge;
    int topQuarter;
    int topCenter;
    int bottom;
    try {
      // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
      // IllegalArgumentException for anything else.
      topEdge = Color.parseColor(topEdgeHex);
      topQuarter = Color.parseColor(topQuarterHex);
      topCenter = Color.parseColor(topCenterHex);
      bottom = Color.parseColor(bottomHex);
    } catch (IllegalArgumentException e) {
      call.reject("System bar colors must be valid hex colors");
      return;
    }

    // View backgrounds have to be set on the UI thread. The call still resolves if
    // setBarBackgrounds returns early because there is no WebView.
    getActivity().runOnUiThread(() -> {
      GarratroEdgeToEdge.setBarBackgrounds(
          (BridgeActivity) getActivity(),
          topEdge,
          topQuarter,
          topCenter,
          bottom
      );
      call.resolve();
    });
  }
}
