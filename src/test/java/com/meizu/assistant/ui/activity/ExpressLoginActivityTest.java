/*
 * Exercises the express login screen against a StandInServer that answers for svc-main.example.
 * One test makes the bind request return code 110 and expects the verify-code error text with no
 * phone bound. The other registers a code-200 reply for the check-code path and expects a request
 * that names the typed number. Each test starts the server first and stops it in finally, so a
 * failed assertion cannot leave it running into the next test.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.settings.ExpressSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExpressLoginActivityTest {

    /** A code the server refuses shows the bind error and binds nothing. */
    @Test
    public void wrongSmsCodeShowsTheError() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            // The handler answers only paths that contain the bind endpoint, replying with code
            // 110 and a message. It returns null for every other request.
            server.handle("svc-main.example", (method, host, path, headers, body) ->
                    path.contains("/parcel/addSubscibeV2")
                            ? "{\"code\":110,\"message\":\"wrong code\"}".getBytes(StandardCharsets.UTF_8) : null);
            shadowOf((TelephonyManager) RuntimeEnvironment.application.getSystemService(Context.TELEPHONY_SERVICE))
                    .setDeviceId("860000000000001");
            ExpressLoginActivity activity = Robolectric.buildActivity(ExpressLoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.et_phone_number)).setText("13800000000");
            ((EditText) activity.findViewById(R.id.et_identifying_code)).setText("1234");
            // The reply to this click is not waited for here; it is awaited below by polling the
            // error view until it becomes visible.
            activity.findViewById(R.id.btn_bind_phone).performClick();

            TextView error = (TextView) activity.findViewById(R.id.tv_verify_code_error);
            for (int i = 0; i < Waits.LIMIT_MS / 100 && error.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(View.VISIBLE, error.getVisibility());
            // card_sub_bind_err_1 is the text expected for the code-110 reply. hasPhoneBound
            // staying false shows that the refused bind stored nothing.
            assertEquals(activity.getString(R.string.card_sub_bind_err_1), error.getText().toString());
            assertFalse(ExpressSetting.hasPhoneBound(activity));
        } finally {
            server.stop();
        }
    }

    /** The "get code" link shows its text and, once a number is typed, a tap on it asks the server to send the code. */
    @Test
    public void getCodeLinkAsksForTheCode() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            // put registers a fixed body for this host and path, unlike the first test's handler,
            // which matches on a substring.
            server.put("svc-main.example", "/android/grzl/parcel/queryCheckCode", "{\"code\":200}");
            ExpressLoginActivity activity = Robolectric.buildActivity(ExpressLoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.et_phone_number)).setText("13800000000");
            TextView getCode = (TextView) activity.findViewById(R.id.tv_send_verify_code);
            // The label is checked before any click, while the link still shows its initial
            // get-code text.
            assertEquals(activity.getString(R.string.login_get_identifying_code), getCode.getText().toString());

            getCode.performClick();
            // The request log is searched as one string for the path and query together, so a
            // match also proves the typed number was sent as phoneNumber.
            for (int i = 0; i < Waits.LIMIT_MS / 100 && !server.requests().toString().contains("queryCheckCode?phoneNumber=13800000000"); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(server.requests().toString().contains("queryCheckCode?phoneNumber=13800000000"));
        } finally {
            server.stop();
        }
    }
}
