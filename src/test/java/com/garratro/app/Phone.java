package com.garratro.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity on Robolectric's phone and calls the bridge as the web page does. */
public final class Phone {
  private static final String FROM_NATIVE = "window.Capacitor.fromNative(";
  private static int nextCallbackId = 1;

  private Phone() {
  }

  public static MainActivity start() {
    // The WebView package that the phone would have; Robolectric has none.
    PackageInfo webViewPackage = new PackageInfo();
    webViewPackage.packageName = "com.google.android.webview";
    webViewPackage.versionName = "140.0.0";
    ShadowWebView.setCurrentWebViewPackage(webViewPackage);
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Posts a message to androidBridge and returns what the bridge hands to fromNative. */
  public static JSONObject call(MainActivity activity, String pluginId, String method, JSONObject options)
      throws Exception {
    WebView webView = activity.getBridge().getWebView();
    String callbackId = String.valueOf(nextCallbackId++);
    JSONObject message = new JSONObject()
        .put("type", "message")
        .put("callbackId", callbackId)
        .put("pluginId", pluginId)
        .put("methodName", method)
        .put("options", options);
    ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());

    // Plugin methods run on the bridge's own thread; the answer is evaluated on the main thread.
    long deadline = System.currentTimeMillis() + 10_000;
    while (System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      String js = shadowOf(webView).getLastEvaluatedJavascript();
      if (js != null && js.startsWith(FROM_NATIVE)) {
        JSONObject answer = new JSONObject(js.substring(FROM_NATIVE.length(), js.length() - 1));
        if (callbackId.equals(answer.getString("callbackId"))) {
          return answer;
        }
      }
      Thread.sleep(10);
    }
    throw new AssertionError("No answer to " + pluginId + "." + method);
  }
}
