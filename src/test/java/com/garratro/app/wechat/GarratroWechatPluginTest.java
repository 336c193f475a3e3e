/*
 * Calls the GarratroWechat plugin through Phone in a build with no WeChat app ID. It checks that
 * availability, payment and sign-in each answer with failure, and that availability and sign-in
 * also give the reason code app_id_missing.
 */
package com.garratro.app.wechat;

import static org.junit.Assert.assertEquals;

import com.garratro.app.MainActivity;
import com.garratro.app.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** This build's GARRATRO_WECHAT_APP_ID is blank, so WeChat is unavailable. */
@RunWith(RobolectricTestRunner.class)
public class GarratroWechatPluginTest {
  private final MainActivity activity = Phone.start();

  private JSONObject call(String method, JSONObject options) throws Exception {
    // Phone.call returns the whole fromNative message, and the plugin's own result is read from
    // its data field, so getJSONObject fails the test if data is absent.
    return Phone.call(activity, "GarratroWechat", method, options).getJSONObject("data");
  }

  @Test
  public void isAppPayAvailableAnswersAppIdMissing() throws Exception {
    JSONObject answer = call("isAppPayAvailable", new JSONObject());

    assertEquals(false, answer.getBoolean("available"));
    assertEquals("app_id_missing", answer.getString("reasonCode"));
  }

  @Test
  public void appPayFailsWhilePayIsUnavailable() throws Exception {
    // The order carries all six fields, and only the answer's status is checked, not a reason
    // code.
    JSONObject order = new JSONObject()
        .put("appid", "wx0123456789abcdef")
        .put("partnerid", "1900000109")
        .put("prepayid", "wx201410272009395522657a690389285100")
        .put("noncestr", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS")
        .put("timestamp", "1412000000")
        .put("sign", "C380BEC2BFD727A4B6845133519F3AD6");

    assertEquals("fail", call("appPay", order).getString("status"));
  }

  @Test
  public void authorizeFailsWithAppIdMissing() throws Exception {
    JSONObject answer = call("authorize", new JSONObject());

    assertEquals("fail", answer.getString("outcome"));
    assertEquals("app_id_missing", answer.getString("reasonCode"));
  }
}
