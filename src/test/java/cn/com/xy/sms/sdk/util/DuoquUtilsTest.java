/*
 * Checks that DuoquUtils.doAction turns a call action given as JSON into a call on the handler set
 * through DuoquUtils.setSdkDoAction.
 */
package cn.com.xy.sms.sdk.util;

import static org.junit.Assert.assertEquals;

import cn.com.xy.sms.sdk.action.RecordingDoAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

/** A bubble action, as XiaoYuanSdkUtil.doBubbleAction hands it on, reaches the host. */
@RunWith(RobolectricTestRunner.class)
public class DuoquUtilsTest {

	@Test
	public void callActionDialsThroughTheHost() {
		RecordingDoAction action = new RecordingDoAction();
		DuoquUtils.setSdkDoAction(action);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("simIndex", "-1");
		params.put("phoneNum", "95555");
		// params also carries phoneNum 95555, yet the recorded call uses 95588 from the action
		// JSON, so the number inside the action is the one dialled.
		DuoquUtils.doAction(RuntimeEnvironment.getApplication(), "{\"type\":\"call\",\"phoneNum\":\"95588\"}", params);
		assertEquals(Arrays.asList("call 95588"), action.calls);
	}
}
