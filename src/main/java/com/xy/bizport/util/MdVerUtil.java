package com.xy.bizport.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdVerUtil {
    /**
     * From API 23 on, WifiInfo no longer reports the real address, so the newer branch tries
     * wlan0, then the sysfs file, then the interface of the local IPv4 address. It may return null
     * or "".
     */
    public static String getMacAddress3(Context context) {
        String macStr;
        if (Build.VERSION.SDK_INT < 23) {
            macStr = getWifiMacAddress(context);
        } else {
            macStr = getWlan0MacAddress();
            if (TextUtils.isEmpty(macStr)) {
                macStr = getMacFromSystem(context);
                if (TextUtils.isEmpty(macStr)) {
                    macStr = getMacFromInetAddress();
                }
            }
        }
        return macStr;
    }

    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        // A read of -1 ends the loop. A read of 0 appends nothing.
        char[] buffer = new char[4096];  // 4K
        int len = rd.read(buffer);
        while (len >= 0) {
            sb.append(buffer, 0, len);
            len = rd.read(buffer);
        }
        return sb.toString();
    }

    /**
     * Pads val with zeros to the digit count of len. padLeft(5, 10) gives "05" and padLeft(3,
     * 1000) gives "0003". Longer values are not cut.
     */
    private static String padLeft(int val,int len){
        StringBuilder stringBuilder = new StringBuilder();
        int length = String.valueOf(len).length();
        int strLength = String.valueOf(val).length();
        int diff = length - strLength;
        if(diff>0){
            for(int i=0;i<diff;i++){
                stringBuilder.append("0");
            }
        }
        stringBuilder.append(String.valueOf(val));
        return stringBuilder.toString();
    }
    /**
     * Output is the first five chars of date, then each hex digit of mac as a two-digit decimal.
     * With mac "3A" and date "1234567890123" this gives "12345" + "03" + "10" = "123450310". A
     * non-hex char throws NumberFormatException.
     */
    private static String encodeMac(String mac,String date){
        if(!TextUtils.isEmpty(mac)&&!TextUtils.isEmpty(date)&&date.length()>=5){
            StringBuilder encodeMac = new StringBuilder();
            String macFirstFiveChar = date.substring(0,5);
            encodeMac.append(macFirstFiveChar);
            for(int i = 0;i<mac.length();i++){
                char c = mac.charAt(i);
                String s = String.valueOf(c);
                int anInt = Integer.parseInt(s, 16);
                String s1 = padLeft(anInt, 10);
                encodeMac.append(s1);
            }
            return encodeMac.toString();
        }
        return null;
    }
    /**
     * Shape is [{"dataType":"mdver","fileList":[{<yyyyMMddHHmmss>: {...}}]}]. It returns null for
     * an empty mac, when no pair encodes, or on a JSON error.
     */
    public static JSONArray buildMacDataArray(String mac){
        if(!TextUtils.isEmpty(mac)) {
            JSONArray result = new JSONArray();
            JSONObject item = new JSONObject();
            try {
                item.put("dataType","mdver");
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                // One timestamp feeds both the key and the encoding prefix, so the two agree.
                long l = System.currentTimeMillis();
                String format = CommonUtils.formatTime(l, "yyyyMMddHHmmss");
                JSONObject encodeMac = getMac(mac,l);
                if(encodeMac != null && encodeMac.length()!=0){
                    jsonObject.put(format,encodeMac);
                    jsonArray.put(jsonObject);
                    item.put("fileList",jsonArray);
                    result.put(item);
                    return result;
                }
            } catch (JSONException e) {
                logError("vendorsdk","getMacBuild",e);
            }
        }
        return null;
    }

    /**
     * Joins octets in pairs. "AA:BB:CC:DD:EE:FF" gives 0001.jar=enc("AABB"), 0002.jar=enc("CCDD")
     * and 0003.jar=enc("EEFF"). An odd last octet is dropped, and it returns null when no pair was
     * stored.
     */
    private static JSONObject getMac(String macAddress,long time) {
        JSONObject macJson = null;
        if(!TextUtils.isEmpty(macAddress)){
            String[] mac = macAddress.split(":");
            if(mac.length==0){
                mac = macAddress.split("-");
            }
            JSONObject result = new JSONObject();
            StringBuilder tmpStrBuilder = null;
            for(int i =0;i<mac.length;i++){
                // Failures are caught per pair, so one bad pair skips only its own key.
                try {
                    if(i%2==0){
                        tmpStrBuilder = new StringBuilder();
                        tmpStrBuilder.append(mac[i]);
                    }else{
                        if(tmpStrBuilder != null){
                            tmpStrBuilder.append(mac[i]);
                            int index = (i+1)/2;
                            String key = padLeft(index,1000)+".jar";
                            String encodeMac = encodeMac(tmpStrBuilder.toString(), String.valueOf(time));
                            result.put(key,encodeMac);
                        }
                    }
                } catch (Exception e) {
                    logError("vendorsdk","getEncodeMac",e);
                }
            }
            if(result.length()>0){
                macJson = result;
            }
        }
        return macJson;
    }

    // Logging is intentionally a no-op.
    private static void logError(String tag, String msg, Throwable e) {
    }

    private static String getWifiMacAddress(Context context){
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    private static String readFileContent(String path) throws IOException {
        FileReader fileReader = new FileReader(path);
        String content = readAll(fileReader);
        fileReader.close();
        return content;
    }
    /**
     * Returns the first non-loopback address whose text has no ':', which in practice means IPv4.
     * It returns null if there is none or listing fails.
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = (NetworkInterface) en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":"))
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            logError("vendorsdk", "getLocalInetAddress: ", e);
        }
        return ip;
    }
    /**
     * If no local address is found, the lookup throws. The catch then makes the result null.
     */
    private static String getMacFromInetAddress() {
        String mac = null;
        byte[] macAddr = new byte[0];
        try {
            macAddr = NetworkInterface.getByInetAddress(getLocalInetAddress())
                    .getHardwareAddress();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < macAddr.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                String s = Integer.toHexString(macAddr[i] & 0xFF);
                // 0 + s is string concatenation and pads a single digit: "a" becomes "0a".
                sb.append(s.length() == 1 ? 0 + s : s);
            }
            mac = sb.toString().toUpperCase();
        } catch (Exception e) {
            logError("vendorsdk", "getMacAddressFromIp: ", e);
        }
        return mac;
    }

    /**
     * 从wlan0网卡获取MAC地址
     */
    private static String getWlan0MacAddress() {
        String macAddress = null;
        try {
            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] bytes = intf.getHardwareAddress();
                // A wlan0 without a hardware address stops the search with null.
                if (bytes == null) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte mac : bytes) {
                    sb.append(String.format(Locale.CHINA,"%02X:", mac));
                }
                if (sb.length() > 0) {
                    // Drops the trailing ':' left by the per-byte format.
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            logError("vendorsdk", "getMacAddressFromNetwork: ", e);
        }
        return null;
    }

    private static String getMacFromSystem(Context context) {
        String str = "";
        String macSerial = "";
        Process pp = null;
        Reader rdReader = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            rdReader = new InputStreamReader(pp.getInputStream());

            input = new LineNumberReader(rdReader);

            // Only the first line of the command output is kept, trimmed.
            while (null != str) {
                str = input.readLine();
                if (null != str) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (Exception ex) {
            logError("vendorsdk", "getMacAddressFromFile: ", ex);
        } finally {
            try {
                if (input != null)
                    input.close();
                if (rdReader != null)
                    rdReader.close();
            } catch (IOException e) {
                logError("vendorsdk", "getMacAddressFromFile: ", e);
            }
        }
        // Fallback keeps the first 17 chars, the length of "XX:XX:XX:XX:XX:XX". Shorter content
        // throws, and the catch turns that into "".
        if (macSerial == null || "".equals(macSerial)) {
            try {
                return readFileContent("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                logError("vendorsdk", "getMacAddressFromFile: ", e);

            }

        }
        return macSerial;
    }
}
