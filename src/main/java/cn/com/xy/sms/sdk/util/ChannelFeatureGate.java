/*
 * Answers per-channel feature questions for the SDK. Each check first compares a channel ID
 * against hard-coded values; the ID is either passed in or read from KeyManager.channel. For
 * channels not listed, most checks fall back to a JSON object from
 * DuoquUtils.getSdkDoAction().getExtendValue, called with a numeric selector, and read one string
 * or int field from it. Lookup failures are mostly swallowed and turned into a fixed default. Only
 * isSmsTypeAllowed, isUseHttpsChannel and getChannelCode call KeyManager.initAppKey first, so the
 * other channel-reading checks depend on the channel already being set. getScreenDensity builds on
 * getChannelCode.
 */
package cn.com.xy.sms.sdk.util;

import org.json.JSONObject;

/**
 * Apart from the lazily created singleton, the class holds no state. Every check except
 * getScreenDensity is static, so the instance is only needed for that one method.
 */
public final class ChannelFeatureGate {
    /**
     * Created on the first getInstance call and kept for the life of the class loader.
     */
    private static ChannelFeatureGate instance = null;

    /**
     * Name of the field that isUseHttpsChannel reads from the JSON returned by extend-value
     * selector 4.
     */
    private static String useHttpsKey = "isUseHttps";

    /**
     * Synchronized so that concurrent first calls cannot each see null and build two instances.
     */
    public static synchronized ChannelFeatureGate getInstance() {
        if (instance == null) {
            instance = new ChannelFeatureGate();
        }
        return instance;
    }

    /**
     * Whether the given sms type is allowed for the current channel.
     */
    public static boolean isSmsTypeAllowed(byte smsType) {
        // Tries to populate KeyManager.channel before reading it. A throw here is swallowed, and
        // the check goes on with whatever channel value is already present.
        try {
            KeyManager.initAppKey();
        } catch (Throwable throwable) {
            // ignore
        }
        // With no channel set, every sms type is refused, including types that unlisted channels
        // would allow.
        if (StringUtils.isNull(KeyManager.channel)) {
            return false;
        }

        // This channel accepts only types 2 and 4. For example, type 2 returns true at once, type
        // 4 passes the final comparison, and type 3 gets false.
        if ("XwIDAQABYUN".equals(KeyManager.channel)) {
            if (smsType == 2) {
                return true;
            }
            return smsType == 4;
        } else if ("NQIDAQABCOOL".equals(KeyManager.channel)) {
            // Most listed channels use the rule smsType != 1: every type passes except 1, so type
            // 1 gives false and type 0 or 5 gives true.
            return smsType != 1;
        } else if ("6QIDAQABSTARRYSKY".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("vwIDAQABLIANLUOOS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("FEhNrwHTXL".equals(KeyManager.channel)) {
            // This channel inverts the usual rule, so type 1 is the only type that passes.
            return smsType == 1;
        } else if ("1i1BDH2wONE+".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("Oq1QGcwIYUNOS".equals(KeyManager.channel)) {
            // This channel refuses both 1 and 2. For example, type 2 gives false and type 3 gives
            // true.
            return smsType != 1 && smsType != 2;
        } else if ("j3FIT5mwLETV".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("D6mKXM8MEIZU".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("3GdfMSKwHUAWEI".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("0GCSqGSITOS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("wupzCqnwGUAIWU".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("XRyvMvZwSMARTISAN".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("dToXA5JQDAKELE".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("p5O4wKmwGIONEE".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("z5N7W51wKINGSUN".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("Cko59T6wSUGAR".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("oWIH+3ZQLEIDIANOS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("al30zFgQTEST_T".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("gsjHPHwIKOOBEE".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("QlTNSIgQWENTAI2".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("JqyMtaHQNUBIA".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("15Du354QGIONEECARD".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("rahtBH7wTCL".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("xU6UT6pwTOS2".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("5Gx84kmwYULONG_COOLPAD".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("tnjdWFeQKTOUCH".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("Uj2pznXQHCT".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("XkXZJmwIPPTV".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("PzqP0ONQTOSWATCH".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("VCTyBOSwSmartisan".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("HUAWEITMW".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("HUAWEIAND".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("5rLWVKgQMEITU_PHONE".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("zcK2P6yQINNOS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("J2kSrxdQGigaset".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("RbWRsTYQdroi".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("5zZZdrFQIUNI".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("nZpg6u3wDOOV".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("RQIDAQABONEPLUSCARDNEW".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("i3GPvZLwASUS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("cNNrw5WQEBEN".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("cNNrw5WQEBEN".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("UdcqV6aQLANMO".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("PunKwZfwHISENSE".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("gO0o2CXwVIVO".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("kpGIJXywSAMSUNGFLOW".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("DEaerxdwASUSCARD".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("d7tjnrkwCNSAMSUNG".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("NVbQx3QQMEIZUCENTER".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("K8wgPuIwFREEMEOS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("uDM3hYtwGIGASET".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("OmwdltCwONEPLUS2".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("eOXJhLyQLINGHIT".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("mmNPM4cQVNEW_ZTE2".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("ZkhM4GyQ360OS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("7N4EhHawHUAWEI2".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("Hg9iPQ4wLIFENUM_A".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("vRICR8qQYULONG_COOLPAD2".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("v22YJ3QwKINGSOFTMAIL".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("W5MmRZCwIMOO".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("XHpWJNFQTCLOS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("R1pU1XXwUNISCOPE".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("gOLrCBhQMEIZU2".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("MkekV0RQRAGENTEK".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("rNllyzbwLAKALA".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("YVmD5UkQ360OSBOX".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("MXUnXjvw360FLOW".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("sX7t39KQMEIZUDATA".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("2qqJKJbwZTE_TRIP".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("0LLy0INQWEHOME".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("n2zkSOdwZTE3".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("VrWc0QnQNUBIACARD".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("AINYCzUwMEIZUCENTER2".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("LLJ53XOw360CONTACTS".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("XHFBWgoQHUAWEI3".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("xvioMB1wDAMI".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("XHXXOaoQGOME".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("MRixv3TQXIAOLAJIAO".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("kELtTRLQGREECARD".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("Chzck7+wIVVI".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("HXNNOqcQDEBUG".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("h5aE3uBwM_DEMO".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("qV7LzWUQMEIZUMAP".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("nEsOniewGREE".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("YEdFWwxwHALOVE".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("yG2Qg5GwRAGENTEKCARD".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("lwaGVY8wKINGSOFTCAL".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("DCK8TxiQSHARP".equals(KeyManager.channel)) {
            return smsType != 1;
        } else if ("j3e5XjiQ360SECURITY".equals(KeyManager.channel)) {
            return smsType != 1;
        } else {
            // Channels missing from the chain allow every type. Unlike the other checks, this
            // method never consults an extend value.
            return true;
        }
    }

    /**
     * Whether the given channel has the "ischeckAccessNetWork" flag set.
     */
    public static boolean isEnhance(String channel) {
        // Two hard-coded channels are always enhanced. Other channels read "ischeckAccessNetWork"
        // from selector 11; a missing field makes optString return an empty string, which is not
        // "true", so the result is false.
        if ("VMhlWdEwVNEW_LENOVO".equals(channel)) {
            return true;
        } else if ("1w36SBLwVNEW_ZTE".equals(channel)) {
            return true;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(11, null);
                if (json != null) {
                    String value = json.optString("ischeckAccessNetWork");
                    return "true".equalsIgnoreCase(value);
                }
            } catch (Throwable e1) {
                // A throw from the lookup is caught, and control falls through to the final false.
                new StringBuilder("isEnhance: ").append(e1);
            }
        }

        return false;
    }

    /***
     * 根据卡类型判断是否允许使用查询服务
     *
     * @param channel  sdk 当前使用的渠道号
     * @param smsType card type
     */
    public static boolean canChooseService(String channel, String smsType) {
        // The channel-specific rules run first and can only deny. A branch that does not return
        // falls through to the extend-value check below. For example, this channel with "RECHARGE"
        // is not refused here and goes on to selector 5.
        if ("15Du354QGIONEECARD".equals(channel)) {
            if ("WEB_TRAFFIC_ORDER".equalsIgnoreCase(smsType)) {
                return false;
            }
        } else if ("VMhlWdEwVNEW_LENOVO".equals(channel)) {
            // These two channels refuse every type before any lookup.
            return false;
        } else if ("1i1BDH2wONE+".equals(channel)) {
            return false;
        } else if ("gOLrCBhQMEIZU2".equals(channel) || "y0mltmrwMEIZU3".equals(channel)) {
            // The comparisons ignore case, so "recharge" or "web_traffic_order" are refused too.
            // Types other than these three reach the lookup.
            if ("WEB_TRAFFIC_ORDER".equalsIgnoreCase(smsType) || "RECHARGE".equalsIgnoreCase(smsType)) {
                return false;
            } else if ("zfb_repayment".equalsIgnoreCase(smsType)) {
                return false;
            }
        } else if ("D6mKXM8MEIZU".equals(channel)) {
            // This channel refuses only zfb_repayment; every other type reaches the lookup.
            if ("zfb_repayment".equalsIgnoreCase(smsType)) {
                return false;
            }
        } else if ("3GdfMSKwHUAWEI".equals(channel)
                || "7N4EhHawHUAWEI2".equals(channel)
                || "XHFBWgoQHUAWEI3".equals(channel)
                || "cI3hx9CwHUAWEI4".equals(channel)
                || "Hgq5qUJwSKYTONE".equals(channel)) {
            // For these five channels only "repayment" and "zfb_repayment" continue, in any letter
            // case. For example, "RECHARGE" returns false, while "Repayment" goes on to selector
            // 5.
            if (!"repayment".equalsIgnoreCase(smsType) && !"zfb_repayment".equalsIgnoreCase(smsType)) {
                return false;
            }
        }

        // The channel and type are sent as the info argument, so selector 5 can answer for this
        // exact pair rather than for the current channel alone.
        JSONObject info = new JSONObject();
        boolean canChoose = true;
        try {
            info.put("channel", channel);
            info.put("type", smsType);

            JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(5, info);
            if (json != null) {
                String value = json.optString("isServiceChoose");
                // Only an explicit "false", in any case, denies the choice. A null JSON, a missing
                // field or a throw from put or the lookup all leave canChoose true.
                if ("false".equalsIgnoreCase(value)) {
                    canChoose = false;
                }
            }
        } catch (Throwable e) {
        }

        return canChoose;
    }

    public static boolean isValidChannel() {
        // The listed channels are valid without any lookup. This method does not call initAppKey,
        // so it compares against KeyManager.channel as already set.
        String[] validChannels = { "XHFBWgoQHUAWEI3", "7N4EhHawHUAWEI2", "3GdfMSKwHUAWEI",
                "5Mj22a4wHUAWEICARD", "cI3hx9CwHUAWEI4", "Hgq5qUJwSKYTONE" };

        try {
            for (String str : validChannels) {
                if (str.equals(KeyManager.channel)) {
                    return true;
                }
            }

            // Unlisted channels need "isValidChannel" equal to "true" from selector 6. A null
            // JSON, any other value or a throw gives false.
            JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(6, null);
            if (json != null) {
                String value = json.optString("isValidChannel");
                if ("true".equalsIgnoreCase(value)) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * One hard-coded channel always uses the default algorithm version. Others read
     * "isUseDefaultAlgorithmVersion" from selector 16, and anything but "true" counts as false.
     */
    public static boolean isDefaultAlgorithmVersion(String channel) {
        if ("VMhlWdEwVNEW_LENOVO".equals(channel)) {
            return true;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(16, null);
                if (json != null) {
                    String value = json.optString("isUseDefaultAlgorithmVersion");
                    return "true".equalsIgnoreCase(value);
                }
            } catch (Throwable e1) {
                // The exception is caught here, and the method returns false below.
                new StringBuilder("isUseDefaultAlgorithmVersion: ").append(e1);
            }
        }

        return false;
    }

    /**
     * 添加https支持channel
     */
    public static boolean isUseHttpsChannel() {
        try {
            // initAppKey sits inside the try, so if it throws, the method skips both the list and
            // the lookup and returns false.
            KeyManager.initAppKey();

            // Channels in this list always use https, whatever the extend value says.
            String[] array = { "XHFBWgoQHUAWEI3", "v22YJ3QwKINGSOFTMAIL", "7N4EhHawHUAWEI2", "3GdfMSKwHUAWEI",
                    "5Mj22a4wHUAWEICARD", "J8KeTyOROASamsungReminder", "SAMBANKVwIDAQAB", "SAMCLASSFIYVwIDAQAB",
                    "5xKI47wSAMALL", "XYTEST" };
            for (String string : array) {
                if (string.equals(KeyManager.channel)) {
                    return true;
                }
            }
            // Other channels need the useHttpsKey field from selector 4 to equal "true", ignoring
            // case. A null JSON or a missing field gives false.
            JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(4, null);
            if (json != null) {
                String value = json.optString(useHttpsKey);
                if ("true".equalsIgnoreCase(value)) {
                    return true;
                }
            }
        } catch (Throwable e1) {
            // ignore
        }
        return false;
    }

    public static boolean isDefaultSceneVersion(String channel) {
        // Same pattern as isDefaultAlgorithmVersion, but with selector 17 and the field
        // "isUseDefaultSceneVersion".
        if ("VMhlWdEwVNEW_LENOVO".equals(channel)) {
            return true;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(17, null);
                if (json != null) {
                    String value = json.optString("isUseDefaultSceneVersion");
                    return "true".equalsIgnoreCase(value);
                }
            } catch (Throwable e1) {
                new StringBuilder("isUseDefaultSceneVersion: ").append(e1);
            }
        }

        return false;
    }

    /**
     * 只支持rcs
     */
    public static boolean isOnlySupportRcs() {
        // This list check runs outside the try and without initAppKey; only the lookup below is
        // guarded.
        String[] array = { "XHFBWgoQHUAWEI3", "cI3hx9CwHUAWEI4" };
        for (String string : array) {
            if (string.equals(KeyManager.channel)) {
                return true;
            }
        }
        try {
            // Unlisted channels need "isOnlySupRcs" equal to "true" from selector 8; otherwise the
            // result is false.
            JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(8, null);
            if (json != null) {
                String value = json.optString("isOnlySupRcs");
                if ("true".equalsIgnoreCase(value)) {
                    return true;
                }
            }
        } catch (Throwable e1) {
        }
        return false;
    }

    /**
     * Screen density for the current channel type; 240 unless overridden.
     */
    public final int getScreenDensity() {
        // The density depends only on the numeric channel type, not on the channel string itself.
        int channelCode = getChannelCode();
        int density = 240;

        // These nine type codes force 480. For example, a channel that getChannelCode maps to 26
        // gets 480 without any lookup.
        if (channelCode == 1 || channelCode == 2 || channelCode == 5 || channelCode == 8
                || channelCode == 20 || channelCode == 22 || channelCode == 26 || channelCode == 28
                || channelCode == 29) {
            density = 480;
        } else {
            // Every other code, including 0, consults selector 9. This call is outside any try, so
            // a throw from the lookup reaches the caller.
            JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(9, null);
            if (json != null) {
                // When JSON is present, its "getDensity" value is returned directly, falling back
                // to 240 if the field is absent or not a number. For example, {"getDensity":320}
                // gives 320.
                return json.optInt("getDensity", 240);
            }
        }
        // Reached for the nine forced codes, which return 480, or when the lookup returned null,
        // which leaves the initial 240.
        return density;
    }

    /**
     * Maps the current channel to its channel type code; 0 on error.
     */
    public static int getChannelCode() {
        // Stays 0 when initAppKey throws, when the lookup has no "getChannelType" field, or when
        // it returns null.
        int channelType = 0;
        try {
            // Called first so that KeyManager.channel is populated before the comparisons. A throw
            // skips the whole chain and leaves 0.
            KeyManager.initAppKey();

            // The first matching branch wins. Codes are shared and not in chain order: many
            // channels map to 12, and the codes 1, 2, 10, 11, 20, 24, 26 and 27 each appear for
            // more than one channel.
            if ("NQIDAQABCOOL".equals(KeyManager.channel)) {
                channelType = 1;
            } else if ("1w36SBLwVNEW_ZTE".equals(KeyManager.channel)) {
                channelType = 2;
            } else if ("GwIDAQABZTE".equals(KeyManager.channel)) {
                channelType = 4;
            } else if ("VMhlWdEwVNEW_LENOVO".equals(KeyManager.channel)) {
                channelType = 3;
            } else if ("Oq3iD6UlMAGIC".equals(KeyManager.channel)) {
                channelType = 5;
            } else if ("1i1BDH2wONE+".equals(KeyManager.channel) || "1i1BDH2wONE+CARD".equals(KeyManager.channel)) {
                channelType = 6;
            } else if ("3GdfMSKwHUAWEI".equals(KeyManager.channel)) {
                channelType = 7;
            } else if ("rq7Fyxl5DUOQU".equals(KeyManager.channel)) {
                channelType = 8;
            } else if ("j3FIT5mwLETV".equals(KeyManager.channel)) {
                channelType = 9;
            } else if ("0GCSqGSITOS".equals(KeyManager.channel)) {
                channelType = 10;
            } else if ("D6mKXM8MEIZU".equals(KeyManager.channel)) {
                channelType = 11;
            } else if ("XRyvMvZwSMARTISAN".equals(KeyManager.channel) || "dToXA5JQDAKELE".equals(KeyManager.channel)) {
                // These two channels share code 2 with an earlier branch, so getScreenDensity
                // gives them 480 as well.
                channelType = 2;
            } else if ("p5O4wKmwGIONEE".equals(KeyManager.channel)) {
                channelType = 10;
            } else if ("z5N7W51wKINGSUN".equals(KeyManager.channel)) {
                channelType = 1;
            } else if ("Cko59T6wSUGAR".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("oWIH+3ZQLEIDIANOS".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("al30zFgQTEST_T".equals(KeyManager.channel)) {
                channelType = 10;
            } else if ("gsjHPHwIKOOBEE".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("QlTNSIgQWENTAI2".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("JqyMtaHQNUBIA".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("15Du354QGIONEECARD".equals(KeyManager.channel)) {
                channelType = 13;
            } else if ("rahtBH7wTCL".equals(KeyManager.channel)) {
                channelType = 14;
            } else if ("xU6UT6pwTOS2".equals(KeyManager.channel)) {
                channelType = 15;
            } else if ("5Gx84kmwYULONG_COOLPAD".equals(KeyManager.channel)) {
                channelType = 16;
            } else if ("tnjdWFeQKTOUCH".equals(KeyManager.channel)) {
                channelType = 19;
            } else if ("Uj2pznXQHCT".equals(KeyManager.channel) || "XkXZJmwIPPTV".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("dGxSiEbwTOSCARD".equals(KeyManager.channel)) {
                channelType = 17;
            } else if ("PzqP0ONQTOSWATCH".equals(KeyManager.channel)
                    || "VCTyBOSwSmartisan".equals(KeyManager.channel)) {
                channelType = 18;
            } else if ("5rLWVKgQMEITU_PHONE".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("zcK2P6yQINNOS".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("RbWRsTYQdroi".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("J2kSrxdQGigaset".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("5zZZdrFQIUNI".equals(KeyManager.channel) || "nZpg6u3wDOOV".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("NsJCCyFwPHILIPS".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("UdcqV6aQLANMO".equals(KeyManager.channel) || "PunKwZfwHISENSE".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("gO0o2CXwVIVO".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("K8wgPuIwFREEMEOS".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("DAS9exiQQIKUBOX".equals(KeyManager.channel)) {
                channelType = 20;
            } else if ("d7tjnrkwCNSAMSUNG".equals(KeyManager.channel)) {
                channelType = 22;
            } else if ("uDM3hYtwGIGASET".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("OmwdltCwONEPLUS2".equals(KeyManager.channel)) {
                channelType = 23;
            } else if ("mmNPM4cQVNEW_ZTE2".equals(KeyManager.channel)) {
                channelType = 24;
            } else if ("ZkhM4GyQ360OS".equals(KeyManager.channel)) {
                channelType = 25;
            } else if ("7N4EhHawHUAWEI2".equals(KeyManager.channel)) {
                channelType = 26;
            } else if ("vRICR8qQYULONG_COOLPAD2".equals(KeyManager.channel)) {
                channelType = 27;
            } else if ("i3GPvZLwASUS".equals(KeyManager.channel)) {
                channelType = 28;
            } else if ("cNNrw5WQEBEN".equals(KeyManager.channel)) {
                channelType = 29;
            } else if ("XHpWJNFQTCLOS".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("R1pU1XXwUNISCOPE".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("gOLrCBhQMEIZU2".equals(KeyManager.channel)) {
                channelType = 11;
            } else if ("MkekV0RQRAGENTEK".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("YVmD5UkQ360OSBOX".equals(KeyManager.channel)
                    || "2qqJKJbwZTE_TRIP".equals(KeyManager.channel)) {
                channelType = 20;
            } else if ("n2zkSOdwZTE3".equals(KeyManager.channel)) {
                channelType = 24;
            } else if ("XHFBWgoQHUAWEI3".equals(KeyManager.channel)
                    || "cI3hx9CwHUAWEI4".equals(KeyManager.channel)
                    || "Hgq5qUJwSKYTONE".equals(KeyManager.channel)) {
                // These three channels share code 26 with an earlier branch, so they also get 480
                // in getScreenDensity.
                channelType = 26;
            } else if ("xvioMB1wDAMI".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("XHXXOaoQGOME".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("Chzck7+wIVVI".equals(KeyManager.channel)) {
                channelType = 27;
            } else if ("qV7LzWUQMEIZUMAP".equals(KeyManager.channel)) {
                channelType = 11;
            } else if ("YEdFWwxwHALOVE".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("yG2Qg5GwRAGENTEKCARD".equals(KeyManager.channel)
                    || "lwaGVY8wKINGSOFTCAL".equals(KeyManager.channel)) {
                channelType = 20;
            } else if ("DCK8TxiQSHARP".equals(KeyManager.channel)) {
                channelType = 12;
            } else if ("j3e5XjiQ360SECURITY".equals(KeyManager.channel)) {
                channelType = 12;
            } else {
                // Only channels missing from the chain consult selector 7, so a listed channel's
                // code cannot be overridden by the extend value.
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(7, null);
                if (json != null) {
                    channelType = json.optInt("getChannelType", 0);
                }
            }
        } catch (Throwable e1) {
        }

        return channelType;
    }

    /**
     * 添加判断渠道是否允许访问文件
     */
    public static boolean canCheckAccessFileUpdate() {
        // This is an opt-out check: one channel is always refused, and everyone else is allowed
        // unless told otherwise. No initAppKey call is made first.
        if ("5Mj22a4wHUAWEICARD".equals(KeyManager.channel)) {
            return false;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(10, null);
                if (json != null) {
                    // Only an explicit "false" from selector 10 refuses access. A null JSON, a
                    // missing field or a throw all reach the final true.
                    String value = json.optString("isAccessFileUpdate");
                    if ("false".equalsIgnoreCase(value)) {
                        return false;
                    }
                }
            } catch (Throwable e1) {
                new StringBuilder("checkAccessFileUpdate: ").append(e1);
            }
        }
        return true;
    }

    /**
     * Whether the "isAddViewVersion" flag is set for the current channel.
     */
    public static boolean isAddViewSupported() {
        // Two hard-coded channels always support the added view. Others need "isAddViewVersion"
        // equal to "true" from selector 12.
        if ("GwIDAQABZTE".equals(KeyManager.channel)) {
            return true;
        } else if ("1w36SBLwVNEW_ZTE".equals(KeyManager.channel)) {
            return true;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(12, null);
                if (json != null) {
                    String value = json.optString("isAddViewVersion");
                    return "true".equalsIgnoreCase(value);
                }
            } catch (Throwable e1) {
                // The exception is caught, and the method returns false below.
                new StringBuilder("isAddViewVersion: ").append(e1);
            }

        }

        return false;
    }

    /**
     * 是否检查md5
     */
    public static boolean shouldCheckValidMd5() {
        // This is an opt-out check: MD5 checking stays on unless a channel switches it off. This
        // one listed channel always skips it.
        if ("OmwdltCwONEPLUS2".equals(KeyManager.channel)) {
            return false;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(13, null);
                if (json != null) {
                    // Only an explicit "false" from selector 13 turns the check off. A null JSON,
                    // a missing field or a throw keep it on.
                    String value = json.optString("isCheckValidMd5");
                    if ("false".equalsIgnoreCase(value)) {
                        return false;
                    }
                }
            } catch (Throwable e1) {
                new StringBuilder("checkValidMd5: ").append(e1);
            }
        }

        return true;
    }

    /**
     * One hard-coded channel always reports the data as ready. Others need
     * "isStatisticRichBubbleDataReady" equal to "true" from selector 14.
     */
    public static boolean isRichBubbleStatisticReady() {
        if ("XRyvMvZwSMARTISAN".equals(KeyManager.channel)) {
            return true;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(14, null);
                if (json != null) {
                    String value = json.optString("isStatisticRichBubbleDataReady");
                    return "true".equalsIgnoreCase(value);
                }
            } catch (Throwable e1) {
                new StringBuilder("isStatisticRichBubbleDataReady: ").append(e1);
            }
        }

        return false;
    }

    /**
     * One hard-coded channel always passes. Others need "isCheckAccessTestXml" equal to "true"
     * from selector 15, and anything else gives false.
     */
    public static boolean canCheckAccessTestXml() {
        if ("NQIDAQABCOOL".equals(KeyManager.channel)) {
            return true;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(15, null);
                if (json != null) {
                    String value = json.optString("isCheckAccessTestXml");
                    return "true".equalsIgnoreCase(value);
                }
            } catch (Throwable e1) {
                new StringBuilder("checkAccessTestXml: ").append(e1);
            }
        }

        return false;
    }

    /**
     * One hard-coded channel always passes. Others read "isAddMenuName" from selector 18, and only
     * "true" in any case enables it.
     */
    public static boolean isAddMenuNameEnabled() {

        if ("3GdfMSKwHUAWEI".equals(KeyManager.channel)) {
            return true;
        } else {
            try {
                JSONObject json = DuoquUtils.getSdkDoAction().getExtendValue(18, null);
                if (json != null) {
                    String value = json.optString("isAddMenuName");
                    return "true".equalsIgnoreCase(value);
                }
            } catch (Throwable e1) {
                new StringBuilder("isAddMenuName: ").append(e1);
            }
        }

        return false;
    }

    /**
     * A pure list check with no extend-value fallback and no initAppKey call. The two IDs are the
     * same pair that canChooseService refuses for traffic-order, recharge and zfb_repayment types.
     */
    public static boolean isMeizuSpecialChannel() {
        String[] array = { "gOLrCBhQMEIZU2", "y0mltmrwMEIZU3" };
        for (String string : array) {
            if (string.equals(KeyManager.channel)) {
                return true;
            }
        }
        return false;
    }
}
