/*
 * Turns one menu item's JSON fields into an actionData JSON string whose layout depends on the
 * item's menu type. buildActionJson normalises the type's case and tests it against a chain of
 * type names. The first match writes a fixed set of keys, each value passed through escape, and
 * returns the text run through StringUtils.encode. A type that matches no name gets a generic
 * layout. The class holds no state, and each call builds its own StringBuilder.
 */
package cn.com.xy.sms.sdk.publicservice.pull;

import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Builds a menu item's actionData as a JSON string assembled by hand and passed through
 * StringUtils.encode.
 */
public class MenuActionJsonBuilder {
    /**
     * Types not starting with "WEB_" are lowercased first, so "Reply_SMS" is written as
     * "reply_sms" in "type". Every shape ends with publicId (from pubId) and extendVal.
     */
    public static String buildActionJson(String menuType, JSONObject menu) {
        // Each branch below starts from this empty builder, writes one whole object and returns at
        // once, so at most one layout ever lands in it.
        StringBuilder builder = new StringBuilder();
        // When menuType fails this check, menu is never read. Past it, every branch calls
        // optString on menu, so menu must not be null whenever a type is given.
        if (!StringUtils.isNull(menuType)) {
            // startsWith is case-sensitive: "WEB_TRAFFIC_ORDER" keeps its capitals, while
            // "Web_Traffic_Order" is lowercased to "web_traffic_order". Both still reach the same
            // branch further down.
            if (!menuType.startsWith("WEB_"))
                menuType = menuType.toLowerCase();
            // reply_sms and send_sms share one shape: send_code comes from "sms" and phone from
            // "sendTo".
            if ("reply_sms".equalsIgnoreCase(menuType)) {
                // Worked case: menuType "Reply_SMS" with sms "TD" and sendTo "12345" and no other
                // keys yields
                // {"type":"reply_sms","send_code":"TD","phone":"12345","menuName":"","publicId":"","extendVal":""},
                // because optString gives "" for a missing key.
                builder.append("{");
                // menuType goes in unescaped here and in every named branch. Only text that equals
                // a branch's plain letter-and-underscore name, ignoring case, can reach these
                // branches, so no quote or backslash can appear in it.
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "send_code" + "\":\"").append(escape(menu.optString("sms"))).append("\",");
                builder.append("\"" + "phone" + "\":\"").append(escape(menu.optString("sendTo"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                // The last pair has no trailing comma. A key appended after it needs a comma added
                // here, or the object stops being valid JSON.
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                // The builder holds at least "{}" here, so the empty test is always false and the
                // encoded text is returned.
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            } 
            // Writes exactly the same keys as reply_sms. Only the "type" value differs, so the two
            // types can't be told apart by their other fields.
            if ("send_sms".equalsIgnoreCase(menuType)) {
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "send_code" + "\":\"").append(escape(menu.optString("sms"))).append("\",");
                builder.append("\"" + "phone" + "\":\"").append(escape(menu.optString("sendTo"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            } 
	        // Both names share the url shape, and the matched name is written as the type.
	        if ("access_url".equalsIgnoreCase(menuType) || "open_url".equalsIgnoreCase(menuType)) {
	            // The type is the lowercased input, so "OPEN_URL" is written as "open_url" and
	            // "Access_Url" as "access_url".
	            builder.append("{");
	            builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
	            builder.append("\"" + "url" + "\":\"").append(escape(menu.optString("url"))).append("\",");
	            builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
	            builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
	            builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
	            builder.append("}");
	            return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
	        } 
            // Same four keys after "type" as the url branch, but down_url keeps its own type value
            // in the output.
            if ("down_url".equalsIgnoreCase(menuType)) {
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "url" + "\":\"").append(escape(menu.optString("url"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            } 
            // download reads appName and extend from their own fields. The app types below take
            // appName from "extend" instead.
            if ("download".equalsIgnoreCase(menuType)) {
                // Writes seven keys, the only layout with both "appName" and "extend". For
                // example, url "u", appName "A" and extend "E" appear as "url":"u","appName":"A",
                // then menuName, then "extend":"E".
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "url" + "\":\"").append(escape(menu.optString("url"))).append("\",");
                builder.append("\"" + "appName" + "\":\"").append(escape(menu.optString("appName"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "extend" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            } 
            // weibo_url writes the same url layout as access_url, keeping its own type name.
            if ("weibo_url".equalsIgnoreCase(menuType)) {
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "url" + "\":\"").append(escape(menu.optString("url"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            } 
            // The phone number is read from phoneNum, unlike the sms types, which use sendTo.
            if ("call_phone".equalsIgnoreCase(menuType) || "call".equalsIgnoreCase(menuType)) {
                // "CALL" becomes "call", and "Call_Phone" becomes "call_phone". Both are written
                // under the same "phoneNum" key.
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "phoneNum" + "\":\"").append(escape(menu.optString("phoneNum"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            } 
            // The address is read from the "extend" field.
            if ("map_site".equalsIgnoreCase(menuType) || "open_map".equalsIgnoreCase(menuType)) {
                // The value of menu's "extend" appears under "address". No "extend" key is
                // written, so a reader of the output must look for "address".
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "address" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            } 
            // open_map_list gives the same output shape as map_site and open_map, but its own type
            // value.
            if ("open_map_list".equalsIgnoreCase(menuType)) {
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "address" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            }
            // repayment, recharge, open_app, open_app_url and WEB_TRAFFIC_ORDER map extend to
            // appName and url to appDownUrl. Recharge and WEB_TRAFFIC_ORDER also add sp.
            if ("repayment".equalsIgnoreCase(menuType) || "zfb_repayment".equalsIgnoreCase(menuType)) {
                // For extend "Pay" and url "u", the output has "appName":"Pay","appDownUrl":"u"
                // and no "extend" or "url" keys.
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "appName" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
                builder.append("\"" + "appDownUrl" + "\":\"").append(escape(menu.optString("url"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            } 
            // "sp" is copied from the same-named field and placed before appName, so recharge
            // output has one more key than repayment.
            if ("recharge".equalsIgnoreCase(menuType) || "zfb_recharge".equalsIgnoreCase(menuType)) {
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "sp" + "\":\"").append(escape(menu.optString("sp"))).append("\",");
                builder.append("\"" + "appName" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
                builder.append("\"" + "appDownUrl" + "\":\"").append(escape(menu.optString("url"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            }
            // Same layout as repayment. Only the type value differs.
            if ("open_app".equalsIgnoreCase(menuType)) {
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "appName" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
                builder.append("\"" + "appDownUrl" + "\":\"").append(escape(menu.optString("url"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            }
            // open_app_url writes the same keys as open_app. The url still goes under
            // "appDownUrl", not "url".
            if ("open_app_url".equalsIgnoreCase(menuType)) {
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "appName" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
                builder.append("\"" + "appDownUrl" + "\":\"").append(escape(menu.optString("url"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            }
            // The match ignores case. "web_traffic_order" lacks the "WEB_" prefix, so it was
            // lowercased above, matches here and is written in lowercase.
            if ("WEB_TRAFFIC_ORDER".equalsIgnoreCase(menuType)) {
                // The type is written exactly as stored after the case step above, so input
                // "WEB_TRAFFIC_ORDER" stays uppercase, while any other casing arrives here as
                // "web_traffic_order".
                builder.append("{");
                builder.append("\"" + "type" + "\":\"").append(menuType).append("\",");
                builder.append("\"" + "sp" + "\":\"").append(escape(menu.optString("sp"))).append("\",");
                builder.append("\"" + "appName" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
                builder.append("\"" + "appDownUrl" + "\":\"").append(escape(menu.optString("url"))).append("\",");
                builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
                builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
                builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
                builder.append("}");
                return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
            }
            // Any other type passes extend and url through under their own names.
            builder.append("{");
            // Only this fallback escapes menuType, since any text can reach it. A type such as
            // ab"c is written as ab\"c. A new type needs its own branch above this point, or it
            // takes this generic layout.
            builder.append("\"" + "type" + "\":\"").append(escape(menuType)).append("\",");
            builder.append("\"" + "extend" + "\":\"").append(escape(menu.optString("extend"))).append("\",");
            builder.append("\"" + "url" + "\":\"").append(escape(menu.optString("url"))).append("\",");
            builder.append("\"" + "menuName" + "\":\"").append(escape(menu.optString("menuName"))).append("\",");
	        builder.append("\"" + "publicId" + "\":\"").append(escape(menu.optString("pubId"))).append("\",");
            builder.append("\"" + "extendVal" + "\":\"").append(escape(menu.optString("extendVal"))).append("\"");
            // No return here: control falls through to the shared return below, which encodes the
            // filled builder.
            builder.append("}");
        }
        // The builder is empty here only when menuType failed the StringUtils.isNull check, and
        // then "" is returned without encoding.
        return builder.toString().isEmpty()?"":StringUtils.encode(builder.toString());
    }

    /** The text as it stands between the quotes of a JSON string. */
    private static String escape(String text) {
        // Backslashes are doubled first. If quotes went first, the backslash added before each
        // quote would then be doubled too. Worked case: a"b\c becomes a\"b\\c, and a newline
        // becomes the two characters \n.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }
}
