/*
 * Receives the WeChat app's reply to a payment request, reduces its error code to ok, cancel or
 * fail, passes that to GarratroWechatPlugin's pending pay result, and closes. Unlike sign-in, the
 * reply type is not checked and no payload is passed on.
 */
package com.garratro.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garratro.app.wechat.GarratroWechatPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WXPayEntryTargetActivity extends Activity implements IWXAPIEventHandler {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WXAPIFactory.createWXAPI(this, "").handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    WXAPIFactory.createWXAPI(this, "").handleIntent(intent, this);
  }

  @Override
  public void onResp(BaseResp resp) {
    final String status;
    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
      status = "ok";
    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
      status = "cancel";
    } else {
      // Any code other than ERR_OK or ERR_USER_CANCEL ends up here.
      status = "fail";
    }
    GarratroWechatPlugin.resolvePendingPayResult(status);
    finish();
  }

  @Override
  public void onReq(BaseReq req) {
    // Requests from WeChat are not acted on; the activity just closes.
    finish();
  }
}
