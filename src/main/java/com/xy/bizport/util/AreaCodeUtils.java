/*
 * Static lookup of a number's area code in NumAreaDao's table, with "CN" as the fallback for both
 * numbers and SIMs.
 */
package com.xy.bizport.util;

import com.xy.bizport.db.dao.NumAreaDao;

import org.json.JSONObject;

/**
 * The area code that a number's public info is looked up for: the one the SDK stored for the
 * number (tb_num_areacode, resolved rows only), else "CN", the SDK's code for the whole mainland.
 */
public class AreaCodeUtils {

    public static String getAreaCode(String num, String simIndex) {
        // Only rows with status 1 count; when several match, the first one returned is used.
        JSONObject row = NumAreaDao.getInstance().queryFirst("num=? AND status=1", num);
        String areaCode = row == null ? null : row.optString("area_code", null);
        // A stored but empty code also falls back to "CN".
        return areaCode == null || areaCode.isEmpty() ? "CN" : areaCode;
    }

    /**
     * The area of a SIM card: the SIM locating part (iccid) is not in this build, so it is "CN",
     * the whole mainland, as for a number without a stored area.
     */
    public static String getAreaCodeBySim(String simIndex) {
        return "CN";
    }
}
