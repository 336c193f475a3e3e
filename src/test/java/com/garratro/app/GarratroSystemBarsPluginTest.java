/*
 * Calls the GarratroSystemBars plugin through the same message path the page uses and checks its
 * effect on two views, the WebView's parent and the window's decor view. One test checks that
 * valid colours become a horizontal gradient on both views. The other checks that bad input yields
 * an error answer and leaves both backgrounds as the same Drawable objects.
 */
package com.garratro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarratroSystemBarsPluginTest {
  private final MainActivity activity = Phone.start();
  private final View host = (View) activity.getBridge().getWebView().getParent();
  private final View decor = activity.getWindow().getDecorView();

  private JSONObject setBackgrounds(JSONObject colours) throws Exception {
    return Phone.call(activity, "GarratroSystemBars", "setBackgrounds", colours);
  }

  /**
   * Only bottomColor varies; the three top colours are fixed so the expected gradient can be
   * rebuilt from them.
   */
  private static JSONObject colours(String bottom) throws Exception {
    return new JSONObject()
        .put("topEdgeColor", "#112233")
        .put("topQuarterColor", "#445566")
        .put("topCenterColor", "#778899")
        .put("bottomColor", bottom);
  }

  @Test
  public void setBackgroundsGivesHostAndDecorTheLeftToRightGradient() throws Exception {
    assertTrue(setBackgrounds(colours("#AABBCC")).getBoolean("success"));

    int edge = Color.parseColor("#112233");
    int quarter = Color.parseColor("#445566");
    int center = Color.parseColor("#778899");
    // Five stops mirrored around the centre, read left to right: edge, quarter, centre, quarter,
    // edge.
    int[] gradient = {edge, quarter, center, quarter, edge};
    for (View view : new View[] {host, decor}) {
      GradientDrawable background = (GradientDrawable) view.getBackground();
      assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, background.getOrientation());
      assertArrayEquals(gradient, background.getColors());
    }
  }

  @Test
  public void aMissingOrInvalidColourIsRejectedAndNoBackgroundChanges() throws Exception {
    Drawable hostBefore = host.getBackground();
    Drawable decorBefore = decor.getBackground();

    // JSONObject.NULL keeps the key present but null, and this case is expected to produce the
    // "required" error.
    JSONObject missing = setBackgrounds(colours("#AABBCC").put("topCenterColor", JSONObject.NULL));
    JSONObject invalid = setBackgrounds(colours("not-a-colour"));

    assertFalse(missing.getBoolean("success"));
    assertEquals("All system bar colors are required", missing.getJSONObject("error").getString("message"));
    assertFalse(invalid.getBoolean("success"));
    assertEquals("System bar colors must be valid hex colors", invalid.getJSONObject("error").getString("message"));
    // assertSame, not equality, shows that neither rejected call set a new Drawable on either
    // view.
    assertSame(hostBefore, host.getBackground());
    assertSame(decorBefore, decor.getBackground());
  }
}
