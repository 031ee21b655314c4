/*
 * Checks that clicking a notification's read and delete buttons ends up as calls on the host's
 * action handler. For each button the test broadcasts the click intent and lets the main looper
 * deliver it. It then hands the service the intent that this delivery started, so the broadcast
 * must be processed before the service runs.
 */
package cn.com.xy.sms.sdk.ui.notification;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import cn.com.xy.sms.sdk.action.RecordingDoAction;
import cn.com.xy.sms.util.ParseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** A notification's read and delete buttons reach the host's action handler. */
@RunWith(RobolectricTestRunner.class)
public class DuoquNotificationServiceTest {

	@Test
	public void readAndDeleteButtonsReachTheHost() {
		Application app = RuntimeEnvironment.getApplication();
		RecordingDoAction action = new RecordingDoAction();
		// The recording handler is set on ParseManager before the service is created, so every
		// call the buttons make is logged in action.calls.
		ParseManager.setSdkDoAction(action);
		DuoquNotificationService service = Robolectric.setupService(DuoquNotificationService.class);
		for (String button : new String[] { "hasReadButtonClickAction", "deleteButtonClickAction" }) {
			Intent click = new Intent("com.xy.sms.ui.notification." + button);
			click.putExtra("message", new MessageItem(42, "95555"));
			app.sendBroadcast(click);
			// If the main looper is not idled, the broadcast stays queued and no service start is
			// recorded, so getNextStartedService would return null.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			service.onHandleIntent(shadowOf(app).getNextStartedService());
		}
		// The read call carries only the message id 42. The delete call carries the number and
		// then the id. Both are logged in the order the buttons were clicked.
		assertEquals(Arrays.asList("read 42", "delete 95555 42"), action.calls);
	}
}
