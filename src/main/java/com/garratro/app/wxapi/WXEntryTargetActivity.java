/*
 * Receives the WeChat app's reply to a sign-in request, turns it into success, cancel or fail for
 * GarratroWechatPlugin's pending auth result, then closes. Each incoming intent goes to the SDK,
 * which calls back onResp or onReq on this activity.
 */
package com.garratro.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garratro.app.wechat.GarratroWechatPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WXEntryTargetActivity extends Activity implements IWXAPIEventHandler {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    api().handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // This replaces the stored intent, so a later getIntent() returns this delivery and not the
    // one that first created the activity.
    setIntent(intent);
    api().handleIntent(intent, this);
  }

  @Override
  public void onResp(BaseResp resp) {
    if (!(resp instanceof SendAuth.Resp)) {
      GarratroWechatPlugin.resolvePendingAuthResult("fail", null, "unexpected_auth_response");
    } else {
      SendAuth.Resp authResp = (SendAuth.Resp) resp;
      // Success needs both ERR_OK and a non-blank code. An ERR_OK reply whose code is null or only
      // whitespace falls through to send_auth_failed.
      if (authResp.errCode == BaseResp.ErrCode.ERR_OK && authResp.code != null && !authResp.code.trim().isEmpty()) {
        GarratroWechatPlugin.resolvePendingAuthResult("success", authResp.code, null);
      } else if (authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        GarratroWechatPlugin.resolvePendingAuthResult("cancel", null, null);
      } else {
        GarratroWechatPlugin.resolvePendingAuthResult("fail", null, "send_auth_failed");
      }
    }
    finish();
  }

  @Override
  public void onReq(BaseReq req) {
    finish();
  }

  private IWXAPI api() {
    return WXAPIFactory.createWXAPI(this, "");
  }
}
