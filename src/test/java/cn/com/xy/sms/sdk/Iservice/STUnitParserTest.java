package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.xy.sms.util.ParseCardManager;
import cn.com.xy.sms.util.ParseManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The template engine (STUnitParser) as the SDK reaches it: a scene's template adds its fields. */
@RunWith(RobolectricTestRunner.class)
public class STUnitParserTest {

	@Test
	public void sceneTemplateAddsTheFieldsItsFeatureRulesMiss() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ParseManager.initSdk(app, "YOUR_APP_KEY", "", true, true, new HashMap<String, String>());
		// "有…的违法行为": the scene's feature rule reads the detail only after "实施", its template either way.
		Map<String, Object> card = ParseCardManager.parseMsgForCard(app, "12123",
				"【交管12123】您的小型汽车粤B12345于2017年04月20日10:30在深南大道有违反禁止标线指示的违法行为，罚款200元。",
				"1493100000000", new HashMap<String, String>());
		assertEquals("17007", card.get("title_id"));
		assertEquals("违反禁止标线指示", card.get("detail_break"));
		assertEquals("粤B12345", card.get("num_car"));
	}

	@Test
	public void citysOfAMessageAreTheAirportsCities() {
		// Other words run straight into the airport's name; the city is the two characters before it.
		assertEquals("上海|北京", ParseAirport.getCitys("您乘坐的航班从上海虹桥机场起飞，飞往北京首都国际机场"));
	}
}
