/*
 * Lets the app draw behind transparent status and navigation bars, pads the WebView's parent so
 * page content stays clear of the bars, cutouts and keyboard, and passes the bottom bar height to
 * the page as CSS safe-area variables. install runs once per activity: it prepares the window,
 * paints the cream background, then attaches an insets listener and a page-visible listener that
 * both end in injectSafeArea. setBarBackgrounds is shared with the system bars plugin, which
 * repaints the colors behind the bars at runtime.
 */
package com.garratro.app;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

import java.util.Locale;

final class GarratroEdgeToEdge {
  private static final int LIGHT_TOP = Color.rgb(247, 244, 238);
  private static final int LIGHT_BOTTOM = LIGHT_TOP;

  private GarratroEdgeToEdge() {
  }

  static void install(BridgeActivity activity) {
    Window window = activity.getWindow();
    WindowCompat.enableEdgeToEdge(window);
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);

    // Contrast enforcement exists only from API 29; turning it off stops the system from drawing a
    // scrim over the transparent bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      window.setStatusBarContrastEnforced(false);
      window.setNavigationBarContrastEnforced(false);
    }

    // The cast needs the bridge's WebView to already sit inside a View parent; this host view is
    // the one that gets padded.
    View webViewHost = (View) activity.getBridge().getWebView().getParent();

    // Start with light (cream) backgrounds behind the transparent system bars.
    setBarBackgrounds(activity, LIGHT_TOP, LIGHT_TOP, LIGHT_TOP, LIGHT_BOTTOM);

    // Left, top and right padding come from bars plus cutout, so the page never repeats them and
    // gets 0 in CSS. Bottom padding is the keyboard height only when it is shown. Otherwise the
    // page runs under the navigation bar and receives its height instead, e.g. 126 px at density
    // 2.625 becomes 48px.
    ViewCompat.setOnApplyWindowInsetsListener(webViewHost, (view, insets) -> {
      Insets systemBars = insets.getInsets(
          WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
      );
      boolean keyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
      Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
      int bottomPadding = keyboardVisible ? ime.bottom : 0;
      view.setPadding(systemBars.left, systemBars.top, systemBars.right, bottomPadding);

      injectSafeArea(
          activity,
          0,
          0,
          keyboardVisible ? 0 : systemBars.bottom,
          0
      );
      // The insets are passed on unconsumed so child views still receive them.
      return insets;
    });

    // Re-apply insets once a page becomes visible so the CSS variables are set for it.
    activity.getBridge().addWebViewListener(new WebViewListener() {
      @Override
      public void onPageCommitVisible(WebView view, String url) {
        // A newly committed page has a fresh document without the earlier CSS properties, so
        // insets are dispatched again to rewrite them.
        ViewCompat.requestApplyInsets(webViewHost);
      }
    });

    // Triggers the first dispatch, because the listener was attached after any earlier one.
    ViewCompat.requestApplyInsets(webViewHost);
  }

  /**
   * Set a horizontal gradient (edge, quarter, center, quarter, edge) on both the
   * WebView's parent host view and the window's root DecorView.
   *
   * topEdge, topQuarter, topCenter, bottom — colors as 0xAARRGGBB ints; bottom is
   * not used, both views get the top gradient.
   */
  static void setBarBackgrounds(
      BridgeActivity activity,
      int topEdge,
      int topQuarter,
      int topCenter,
      int bottom
  ) {
    WebView wv = activity.getBridge().getWebView();
    // Returns quietly when the WebView is missing or detached, so callers need no checks of their
    // own.
    if (wv == null || wv.getParent() == null) return;

    View webViewHost = (View) wv.getParent();

    GradientDrawable top = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[]{topEdge, topQuarter, topCenter, topQuarter, topEdge}
    );
    // A separate drawable instance is used so each view can set its own bounds on it.
    GradientDrawable bot = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[]{topEdge, topQuarter, topCenter, topQuarter, topEdge}
    );

    webViewHost.setBackground(top);
    activity.getWindow().getDecorView().setBackground(bot);
  }

  private static void injectSafeArea(BridgeActivity activity, int top, int right, int bottom, int left) {
    // Inset values are physical pixels; dividing by density gives CSS pixels, rounded to whole
    // numbers.
    float density = activity.getResources().getDisplayMetrics().density;
    String js = String.format(Locale.US,
        "document.documentElement.style.setProperty('--safe-area-inset-top','%dpx');"
            + "document.documentElement.style.setProperty('--safe-area-inset-right','%dpx');"
            + "document.documentElement.style.setProperty('--safe-area-inset-bottom','%dpx');"
            + "document.documentElement.style.setProperty('--safe-area-inset-left','%dpx');",
        Math.round(top / density),
        Math.round(right / density),
        Math.round(bottom / density),
        Math.round(left / density)
    );

    // evaluateJavascript has to run on the main thread, and the WebView is fetched again there
    // because it may be gone by then.
    activity.getBridge().executeOnMainThread(() -> {
      WebView webView = activity.getBridge().getWebView();
      if (webView != null) {
        webView.evaluateJavascript(js, null);
      }
    });
  }
}
