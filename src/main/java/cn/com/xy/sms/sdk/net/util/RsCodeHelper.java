/*
 * Reads the XY-RS-CODE header from an HTTP response. When it matches the expected code, ignoring
 * case, it records a refresh for the fid through CycleConfigRefresher. isCodeSaved then asks
 * CycleConfigRefresher whether that fid is still within its refresh cycle.
 */
package cn.com.xy.sms.sdk.net.util;

import cn.com.xy.sms.sdk.util.CycleConfigRefresher;

import java.net.HttpURLConnection;

public final class RsCodeHelper {
    private static final String RS_CODE_HEADER = "XY-RS-CODE";
    private static final String RS_CODE_VALUE = "3018";

    private static void saveTimestamp(String fid, int nt, long when) {
        CycleConfigRefresher.recordRefresh(fid, System.currentTimeMillis(), 57, 86400000L);
    }

    private static void saveIfMatched(String fid, String codeValue) {
        if (RS_CODE_VALUE.equalsIgnoreCase(codeValue)) {
            saveTimestamp(fid, 57, 86400000L);
        }
    }

    public static void saveFromResponse(String fid, HttpURLConnection conn) {
        // A null connection records nothing.
        if (conn == null) return;
        String codeValue = conn.getHeaderField(RS_CODE_HEADER);
        if (RS_CODE_VALUE.equalsIgnoreCase(codeValue)) {
            // 86400000L is one day in milliseconds; a missing header gives null, which
            // equalsIgnoreCase rejects.
            CycleConfigRefresher.recordRefresh(fid, System.currentTimeMillis(), 57, 86400000L);
        }
    }

    public static boolean isCodeSaved(String fid) {
        return CycleConfigRefresher.isInRefreshCycle(fid);
    }
}
