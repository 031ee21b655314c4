/*
 * Checks BlacklistManager's matching and removal. addBlacklist(1, 1, ...) adds a
 * semicolon-separated string of numbers and addBlacklist(1, 3, ...) removes one. isNumBlacklisted
 * must match whole numbers only.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.util.ParseManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The number blacklist as the public service's commands fill it and the message path asks it. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistManagerTest {

	@Test
	public void numbersAreMatchedWholeAndRemovedAlone() throws Exception {
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
				new HashMap<String, String>());
		BlacklistManager blacklist = BlacklistManager.getInstance();
		// Adds two numbers, 1095588 and 95566, each ended by a semicolon.
		blacklist.addBlacklist(1, 1, "1095588;95566;");
		// A number that is only the tail of a listed one is not listed.
		assertFalse(blacklist.isNumBlacklisted("95588"));

		// Removing a number keeps the other listed numbers whole.
		blacklist.addBlacklist(1, 1, "95588");
		// A second argument of 3 removes 95588, which was added alone just before. 1095588 ends in
		// the same digits and must survive the removal.
		blacklist.addBlacklist(1, 3, "95588");
		assertTrue(blacklist.isNumBlacklisted("1095588"));
		assertTrue(blacklist.isNumBlacklisted("95566"));
		assertFalse(blacklist.isNumBlacklisted("95588"));
	}
}
