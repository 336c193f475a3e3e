package com.garratro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startsTheBridgeWithBothPluginsEdgeToEdge() {
    MainActivity activity = Phone.start();

    Bridge bridge = activity.getBridge();
    assertNotNull(bridge.getPlugin("GarratroSystemBars"));
    assertNotNull(bridge.getPlugin("GarratroWechat"));
    assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
    assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
    assertEquals(Color.TRANSPARENT, activity.getWindow().getNavigationBarColor());
    int cream = Color.rgb(247, 244, 238);
    GradientDrawable host = (GradientDrawable) ((View) bridge.getWebView().getParent()).getBackground();
    // With no setBackgrounds call, all five gradient stops are the same cream, Color.rgb(247, 244,
    // 238), so the host shows one flat colour.
    assertArrayEquals(new int[] {cream, cream, cream, cream, cream}, host.getColors());
  }
}
