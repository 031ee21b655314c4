/*
 * Receives the result of a public-info query and copies it into a shared map under
 * "xy_pubinfo_state" and "xy_pubinfo_data". It then releases a latch so that a waiting thread can
 * read the map. The latch is counted down in finally, so the waiter is released even when parsing
 * the results throws.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

final class PubInfoCallback implements SdkCallBack {
	private ConcurrentHashMap resultMap;
	private String pubNumber;
	private CountDownLatch latch;

	PubInfoCallback(ConcurrentHashMap resultMap, String pubNumber, CountDownLatch latch) {
		this.resultMap = resultMap;
		this.pubNumber = pubNumber;
		this.latch = latch;
	}

	@Override
	public final void execute(Object... results) {
		try {
			// This default state stays in the map only when results is null. Otherwise it is
			// overwritten with the reported state.
			this.resultMap.put("xy_pubinfo_state", "QUERY_PUB_OTHER_ERROR");
			if(results != null) {
				Integer state = null;
				String data = null;
				String number = null;
				if(results.length > 0) {
					state = (Integer)results[0];
				}

				this.resultMap.put("xy_pubinfo_state", String.valueOf(state));
				if(results.length > 2) {
					data = (String)results[1];
					number = (String)results[2];
				}

				// Data is stored only when the state is 0, the data is non-empty and the echoed
				// number equals pubNumber. This keeps out a reply that belongs to another number.
				if(state.intValue() == 0 && !StringUtils.isNull(data) && this.pubNumber.equals(number)) {
					this.resultMap.put("xy_pubinfo_data", data);
				}
			}
		} catch (Throwable e) {
			(new StringBuilder("ParseNotificationManager getPubInfo error:")).append(e.getMessage());
		} finally {
			this.latch.countDown();
		}

	}
}
