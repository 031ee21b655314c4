/*
 * Classifies a message as sensitive when it contains a Chinese payment, transfer, withdrawal or
 * verification-code keyword, using one shared precompiled pattern.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseSensitiveUtil {
	

	private static final String tradeRegex = "支[出付取]|转[出支存]|消费|取[款出现]|[转出入到进][账帐]|[跨卡]取|[提存]现|现[取支存]|[付划打还返贷收存]款|交易|[付汇划]出|(?:向[\\d\\u4E00-\\u9FA5\\s]{1,20})?[汇转存收]入|口令|(?:动态|交易|激活|确认|随机|密|附加|注册|认证)[碼码]|密 码|密钥|缴[纳交费存]|[代补汇]缴|代发|[结派]息|ATM[存取]|基金(?:定申|赎回)|财付通(?:快|扣|付)|收费|缴[\\d\\u4E00-\\u9FA5\\s]{1,10}?费|扣(?![留押])";
	private static final Pattern tradePa = Pattern.compile(tradeRegex);

	/**
	 * Returns 1 if the pattern matches anywhere in the message; a null message or one with no
	 * match returns 0.
	 */
	public static int parseSensitive(String msg) {
		boolean isSensitive = false;
		int sensitive = 0;
		if (msg != null) {
			Matcher matcher = tradePa.matcher(msg);
			isSensitive = matcher.find();
		}
		if (isSensitive)
			sensitive = 1;
		return sensitive;
	}

}
