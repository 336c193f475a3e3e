/*
 * Checks the two WeChat entry points. Each alias name under the wxapi package must resolve,
 * through the manifest, to its target activity, and that activity must finish once it is handed a
 * response.
 */
package com.garratro.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat calls the app back at <package>.wxapi.WXPayEntryActivity and .WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WechatCallbackTest {
  /**
   * The bound Activity & IWXAPIEventHandler lets one helper both start the activity and call
   * onResp on it.
   */
  private static <T extends Activity & IWXAPIEventHandler> T callBack(String alias, Class<T> target, BaseResp resp) {
    Intent intent = new Intent().setClassName("com.garratro.app", "com.garratro.app.wxapi." + alias);
    ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    // The alias must point at the target class; if the manifest mapping is wrong, the test fails
    // here before any activity starts.
    assertEquals(target.getName(), resolved.activityInfo.targetActivity);

    T activity = Robolectric.buildActivity(target, intent).setup().get();
    // onResp is called directly, so the check covers the activity's reaction to a response, not
    // WeChat's delivery of it.
    activity.onResp(resp);
    return activity;
  }

  @Test
  public void thePayCallbackReachesItsActivityWhichClosesOnTheResponse() {
    PayResp resp = new PayResp();
    resp.errCode = BaseResp.ErrCode.ERR_OK;

    assertTrue(callBack("WXPayEntryActivity", WXPayEntryTargetActivity.class, resp).isFinishing());
  }

  @Test
  public void theSignInCallbackReachesItsActivityWhichClosesOnTheResponse() {
    SendAuth.Resp resp = new SendAuth.Resp();
    resp.errCode = BaseResp.ErrCode.ERR_OK;
    resp.code = "auth-code";

    assertTrue(callBack("WXEntryActivity", WXEntryTargetActivity.class, resp).isFinishing());
  }
}
