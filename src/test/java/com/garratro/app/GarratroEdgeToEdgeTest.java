/*
 * Drives window insets through the real activity under Robolectric at density 3 and checks two
 * results: the padding on the WebView's parent and the safe-area CSS variables sent to the page as
 * evaluated JavaScript. Each test starts a fresh activity through Phone and dispatches from the
 * decor view, so the insets have to travel down the view tree. The main looper is then idled
 * before anything is read.
 */
package com.garratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Insets reach the window's decor view and travel down to the WebView's parent. Density 3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class GarratroEdgeToEdgeTest {
  /**
   * Each side becomes one setProperty call. css() joins four of these in top, right, bottom, left
   * order, and the expected string must match that order exactly.
   */
  private static final String CSS = "document.documentElement.style.setProperty('--safe-area-inset-%s','%s');";

  private final MainActivity activity = Phone.start();
  private final WebView webView = activity.getBridge().getWebView();
  private final View host = (View) webView.getParent();

  private String dispatch(boolean keyboardVisible) {
    WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 72, 0, 0))
        .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 126))
        .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(30, 0, 12, 0))
        .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, keyboardVisible ? 900 : 0))
        .setVisible(WindowInsetsCompat.Type.ime(), keyboardVisible)
        .build();
    activity.getWindow().getDecorView().dispatchApplyWindowInsets(insets.toWindowInsets());
    // Idling runs work posted to the main thread, so the JavaScript read next is the one this
    // dispatch produced.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  private static String css(String bottom) {
    return String.format(CSS, "top", "0px") + String.format(CSS, "right", "0px")
        + String.format(CSS, "bottom", bottom) + String.format(CSS, "left", "0px");
  }

  @Test
  public void padsTheHostForTheBarsAndGivesThePageTheBottomInset() {
    String js = dispatch(false);

    assertEquals(30, host.getPaddingLeft());
    assertEquals(72, host.getPaddingTop());
    assertEquals(12, host.getPaddingRight());
    assertEquals(0, host.getPaddingBottom());
    // The 126 px navigation bar at density 3 gives 126 / 3 = 42px for the page, while the host
    // keeps zero bottom padding.
    assertEquals(css("42px"), js);
  }

  @Test
  public void whileTheKeyboardIsUpTheHostIsPaddedByItAndTheCssBottomIsZero() {
    String js = dispatch(true);

    assertEquals(900, host.getPaddingBottom());
    assertEquals(css("0px"), js);
  }

  @Test
  public void aPageThatBecomesVisibleGetsTheInsetsAgain() {
    // A known script is evaluated first, so the later check shows that onPageCommitVisible sent
    // the insets again rather than reading an earlier dispatch.
    webView.evaluateJavascript("marker", null);

    activity.getBridge().getWebViewClient().onPageCommitVisible(webView, "https://localhost/");
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("--safe-area-inset-bottom"));
  }
}
