/*
 * Connects page calls to the WeChat SDK for app payment and login authorization. Each flow holds
 * at most one pending call at a time. That call is kept until a result arrives through the static
 * resolve methods or until a main-looper timeout fires. The static methods find the instance
 * through activePlugin, which is set while either flow is pending. The SDK handle is created
 * lazily by the availability check, which both flows call before sending anything.
 */
package com.garratro.app.wechat;

import android.os.Handler;
import android.os.Looper;

import com.garratro.app.BuildConfig;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@CapacitorPlugin(name = "GarratroWechat")
public final class GarratroWechatPlugin extends Plugin {
    /**
     * Ten minutes.
     */
    static final long PENDING_TIMEOUT_MS = 10 * 60 * 1000L;
    /**
     * Grace period after the app resumes with a payment still pending; if no result arrives within
     * it, the payment resolves as fail.
     */
    static final long RESUME_GRACE_MS = 3000L;
    /**
     * Static so the static result entry points can reach the instance that started a flow.
     */
    private static GarratroWechatPlugin activePlugin;

    /**
     * Main-looper handler, so timeout runnables run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IWXAPI api;
    private PluginCall pendingCall;
    private Runnable pendingTimeout;
    private Runnable resumeGraceTimeout;
    private PluginCall pendingAuthCall;
    private Runnable pendingAuthTimeout;

    private String appId() {
        return BuildConfig.GARRATRO_WECHAT_APP_ID.trim();
    }

    /**
     * Returns null when payment or auth can proceed, otherwise a reason code. A trimmed empty app
     * id short-circuits before the SDK is touched.
     */
    private String appPayUnavailableReason() {
        String appId = appId();
        if (appId.isEmpty()) {
            return "app_id_missing";
        }

        try {
            // The handle is created and registered once, then reused for every later check and
            // request.
            if (api == null) {
                api = WXAPIFactory.createWXAPI(getContext(), appId, false);
                api.registerApp(appId);
            }
            return api.isWXAppInstalled() ? null : "wechat_not_installed";
        } catch (RuntimeException signingOrAppIdMismatch) {
            return "wechat_not_installed";
        }
    }

    private boolean available() {
        return appPayUnavailableReason() == null;
    }

    @PluginMethod
    public void isAppPayAvailable(PluginCall call) {
        JSObject result = new JSObject();
        String reasonCode = appPayUnavailableReason();
        result.put("available", reasonCode == null);
        if (reasonCode != null) {
            result.put("reasonCode", reasonCode);
        }
        call.resolve(result);
    }

    @PluginMethod
    public void appPay(PluginCall call) {
        // A second payment while one is pending fails at once and leaves the first untouched.
        if (pendingCall != null) {
            call.resolve(new JSObject().put("status", "fail"));
            return;
        }
        if (!available()) {
            call.resolve(new JSObject().put("status", "fail"));
            return;
        }

        String[] required = new String[] {
                "appid",
                "partnerid",
                "prepayid",
                "noncestr",
                "timestamp",
                "sign"
        };
        // All six fields must be non-blank. The package field is optional and defaults to
        // Sign=WXPay.
        for (String key : required) {
            if (call.getString(key) == null || call.getString(key).trim().isEmpty()) {
                call.resolve(new JSObject().put("status", "fail"));
                return;
            }
        }

        PayReq req = new PayReq();
        req.appId = call.getString("appid");
        req.partnerId = call.getString("partnerid");
        req.prepayId = call.getString("prepayid");
        req.nonceStr = call.getString("noncestr");
        req.timeStamp = call.getString("timestamp");
        String packageValue = call.getString("package");
        req.packageValue = packageValue == null || packageValue.trim().isEmpty()
                ? "Sign=WXPay"
                : packageValue.trim();
        req.sign = call.getString("sign");

        // Pending state and the timeout are set before sending, so a result that arrives right
        // after sendReq finds the call.
        pendingCall = call;
        activePlugin = this;
        schedulePendingTimeout();

        try {
            boolean sent = api.sendReq(req);
            if (!sent) {
                resolvePending("fail");
            }
        } catch (RuntimeException ignored) {
            resolvePending("fail");
        }
    }

    @PluginMethod
    public void authorize(PluginCall call) {
        // Auth and payment keep separate state, so one of each can be pending together, but a
        // second auth is refused with auth_in_progress.
        if (pendingAuthCall != null) {
            resolveAuthCall(call, "fail", null, "auth_in_progress");
            return;
        }
        String unavailableReason = appPayUnavailableReason();
        if (unavailableReason != null) {
            resolveAuthCall(call, "fail", null, unavailableReason);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "garratro_payment_context";

        pendingAuthCall = call;
        activePlugin = this;
        schedulePendingAuthTimeout();
        try {
            // A refused send or an exception resolves immediately with its own reason and cancels
            // the timeout.
            boolean sent = api.sendReq(req);
            if (!sent) {
                resolvePendingAuth("fail", null, "send_auth_rejected");
            }
        } catch (RuntimeException ignored) {
            resolvePendingAuth("fail", null, "send_auth_exception");
        }
    }

    /**
     * Does nothing when no payment is pending, so late or repeated results are dropped.
     */
    public static void resolvePendingPayResult(String status) {
        GarratroWechatPlugin plugin = activePlugin;
        if (plugin == null || plugin.pendingCall == null) {
            return;
        }
        plugin.resolvePending(status);
    }

    public static void resolvePendingAuthResult(String status, String authCode, String reasonCode) {
        GarratroWechatPlugin plugin = activePlugin;
        if (plugin == null || plugin.pendingAuthCall == null) {
            return;
        }
        plugin.resolvePendingAuth(status, authCode, reasonCode);
    }

    @Override
    protected void handleOnResume() {
        super.handleOnResume();
        if (pendingCall == null) {
            return;
        }
        if (resumeGraceTimeout != null) {
            mainHandler.removeCallbacks(resumeGraceTimeout);
        }
        resumeGraceTimeout = () -> resolvePending("fail");
        mainHandler.postDelayed(resumeGraceTimeout, RESUME_GRACE_MS);
    }

    private void schedulePendingTimeout() {
        if (pendingTimeout != null) {
            mainHandler.removeCallbacks(pendingTimeout);
        }
        // Replaces any earlier timer, so only one ten-minute fail timeout is ever queued.
        pendingTimeout = () -> resolvePending("fail");
        mainHandler.postDelayed(pendingTimeout, PENDING_TIMEOUT_MS);
    }

    private void schedulePendingAuthTimeout() {
        if (pendingAuthTimeout != null) {
            mainHandler.removeCallbacks(pendingAuthTimeout);
        }
        pendingAuthTimeout = () -> resolvePendingAuth("fail", null, "auth_timeout");
        mainHandler.postDelayed(pendingAuthTimeout, PENDING_TIMEOUT_MS);
    }

    /**
     * Clears the call and both timers before resolving, so a timer that fires later or a duplicate
     * result finds nothing and returns.
     */
    private void resolvePending(String status) {
        PluginCall call = pendingCall;
        if (call == null) {
            return;
        }
        pendingCall = null;
        if (pendingTimeout != null) {
            mainHandler.removeCallbacks(pendingTimeout);
        }
        if (resumeGraceTimeout != null) {
            mainHandler.removeCallbacks(resumeGraceTimeout);
        }
        pendingTimeout = null;
        resumeGraceTimeout = null;
        maybeClearActivePlugin();
        call.resolve(new JSObject().put("status", status));
    }

    private void resolvePendingAuth(String status, String authCode, String reasonCode) {
        PluginCall call = pendingAuthCall;
        if (call == null) {
            return;
        }
        pendingAuthCall = null;
        if (pendingAuthTimeout != null) {
            mainHandler.removeCallbacks(pendingAuthTimeout);
        }
        pendingAuthTimeout = null;
        maybeClearActivePlugin();
        resolveAuthCall(call, status, authCode, reasonCode);
    }

    /**
     * Gives success only with a non-blank code: a success status with a blank code becomes fail,
     * with the given reason or auth_failed. A cancel carries no reason.
     */
    private void resolveAuthCall(PluginCall call, String status, String authCode, String reasonCode) {
        JSObject result = new JSObject();
        if ("success".equals(status) && authCode != null && !authCode.trim().isEmpty()) {
            result.put("outcome", "success");
            result.put("authCode", authCode.trim());
        } else if ("cancel".equals(status)) {
            result.put("outcome", "cancel");
        } else {
            result.put("outcome", "fail");
            result.put(
                    "reasonCode",
                    reasonCode != null && !reasonCode.trim().isEmpty() ? reasonCode.trim() : "auth_failed"
            );
        }
        call.resolve(result);
    }

    /**
     * The static reference is kept while the other flow is still pending, e.g. when a payment
     * finishes during an auth, and is never cleared by a different instance.
     */
    private void maybeClearActivePlugin() {
        if (activePlugin == this && pendingCall == null && pendingAuthCall == null) {
            activePlugin = null;
        }
    }
}
