/*
 * Static helpers shared across the package: a fixed city-name-to-code lookup, request signing over
 * sorted URL-encoded parameters, piecewise polynomial conversion between planar map coordinates
 * and longitude/latitude, a throttled SMS template fetch, and channel-dependent assignment of
 * AppConstants fields. Both coordinate directions pick one coefficient row by comparing the
 * magnitude of the latitude-like input against a descending band table, then hand that row to
 * convert. getAppVersionCode returns 0 until setContext has stored a context. refreshSmsTemplate
 * sends AppConstants.mpk as it stands when called, which applyChannelConfig assigns, and depends
 * on SmsTemplateCallback to store the time that throttles later calls.
 */
package com.baidu.map.mecp.util;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

import com.baidu.map.mecp.http.HttpManager;
import com.baidu.map.mecp.identity.MecpPreferences;
import com.baidu.pass.ndid.BaiduNDIDManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class MecpHelper {
    /**
     * Exact-match lookup table filled once in the static block; getCityCode is its only reader
     * here.
     */
    static HashMap<String, Integer> cityCodes;
    /**
     * Descending band limits paired by index with the rows of mercatorToLonLatCoefs; the last
     * limit is 0 so any positive magnitude finds a row.
     */
    static double[] mercatorBandLimits;
    /**
     * Band limits compared against latitude times 1,000,000, paired by index with
     * lonLatToMercatorCoefs and ending in 0 like the other table.
     */
    static double[] latitudeBandLimits;
    /**
     * Each row holds ten values because convert reads indexes 0 to 9: an offset and slope for
     * longitude, seven polynomial terms for latitude, and a divisor.
     */
    static double[][] mercatorToLonLatCoefs;
    static double[][] lonLatToMercatorCoefs;

    /**
     * Null until setContext is called; getAppVersionCode checks for that and returns 0.
     */
    static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    static {
        // The band arrays and coefficient tables must keep the same length and order, since a band
        // index found in one is used directly as a row index in the other.
        cityCodes = new HashMap<>();
        cityCodes.put("北京", 131);
        cityCodes.put("上海", 289);
        cityCodes.put("重庆", 132);
        cityCodes.put("成都", 75);
        cityCodes.put("杭州", 179);
        cityCodes.put("广州", 257);
        cityCodes.put("天津", 332);
        cityCodes.put("武汉", 218);
        cityCodes.put("深圳", 340);
        cityCodes.put("西安", 233);
        cityCodes.put("苏州", 224);
        cityCodes.put("南京", 315);
        cityCodes.put("青岛", 236);
        cityCodes.put("长沙", 158);
        cityCodes.put("郑州", 268);
        cityCodes.put("大连", 167);
        cityCodes.put("沈阳", 58);
        cityCodes.put("无锡", 317);
        cityCodes.put("宁波", 180);
        cityCodes.put("合肥", 127);
        cityCodes.put("哈尔滨", 48);
        cityCodes.put("厦门", 194);
        cityCodes.put("贵阳", 146);
        cityCodes.put("张家界", 312);
        cityCodes.put("昆明", 104);
        cityCodes.put("石家庄", 150);
        cityCodes.put("南宁", 261);
        cityCodes.put("济南", 288);
        cityCodes.put("九江", 349);
        cityCodes.put("温州", 178);
        cityCodes.put("长春", 53);
        cityCodes.put("南昌", 163);
        cityCodes.put("黄山", 252);
        cityCodes.put("秦皇岛", 148);
        cityCodes.put("烟台", 326);
        cityCodes.put("遵义", 262);
        cityCodes.put("太原", 176);
        cityCodes.put("丽江", 114);
        cityCodes.put("福州", 300);
        cityCodes.put("桂林", 142);
        cityCodes.put("兰州", 36);
        cityCodes.put("呼和浩特", 321);
        cityCodes.put("吉林", 55);
        cityCodes.put("珠海", 140);
        cityCodes.put("洛阳", 153);
        mercatorBandLimits = new double[] { 12890594.86D, 8362377.87D, 5591021.0D, 3481989.83D, 1678043.12D, 0.0D };
        latitudeBandLimits = new double[] { 75000000.0D, 60000000.0D, 45000000.0D, 30000000.0D, 15000000.0D, 0.0D };
        mercatorToLonLatCoefs = new double[][] {
                { 1.410526172116255e-08D, 8.98305509648872e-06D, -1.9939833816331D, 200.9824383106796D, -187.2403703815547D, 91.6087516669843D, -23.38765649603339D, 2.57121317296198D, -0.03801003308653D, 1.73379812E7D },
                { -7.435856389565537e-09D, 8.983055097726239e-06D, -0.78625201886289D, 96.32687599759846D, -1.85204757529826D, -59.36935905485877D, 47.40033549296737D, -16.50741931063887D, 2.28786674699375D, 1.026014486E7D },
                { -3.030883460898826e-08D, 8.98305509983578e-06D, 0.30071316287616D, 59.74293618442277D, 7.357984074871D, -25.38371002664745D, 13.45380521110908D, -3.29883767235584D, 0.32710905363475D, 6856817.37D },
                { -1.981981304930552e-08D, 8.983055099779535e-06D, 0.03278182852591D, 40.31678527705744D, 0.65659298677277D, -4.44255534477492D, 0.85341911805263D, 0.12923347998204D, -0.04625736007561D, 4482777.06D },
                { 3.09191371068437e-09D, 8.983055096812155e-06D, 6.995724062e-05D, 23.10934304144901D, -0.00023663490511D, -0.6321817810242D, -0.00663494467273D, 0.03430082397953D, -0.00466043876332D, 2555164.4D },
                { 2.890871144776878e-09D, 8.983055095805407e-06D, -3.068298e-08D, 7.47137025468032D, -3.53937994e-06D, -0.02145144861037D, -1.234426596e-05D, 0.00010322952773D, -3.23890364e-06D, 826088.5D }
        };

        lonLatToMercatorCoefs = new double[][] {
                { -0.0015702102444D, 111320.7020616939D, 1704480524535203.0D, -10338987376042340.0D, 26112667856603880.0D, -35149669176653700.0D, 26595700718403920.0D, -10725012454188240.0D, 1800819912950474.0D, 82.5D },
                { 0.0008277824516172526D, 111320.7020463578D, 647795574.6671607D, -4082003173.641316D, 10774905663.51142D, -15171875531.51559D, 12053065338.62167D, -5124939663.577472D, 913311935.9512032D, 67.5D },
                { 0.00337398766765D, 111320.7020202162D, 4481351.045890365D, -23393751.19931662D, 79682215.47186455D, -115964993.2797253D, 97236711.15602145D, -43661946.33752821D, 8477230.501135234D, 52.5D },
                { 0.00220636496208D, 111320.7020209128D, 51751.86112841131D, 3796837.749470245D, 992013.7397791013D, -1221952.21711287D, 1340652.697009075D, -620943.6990984312D, 144416.9293806241D, 37.5D },
                { -0.0003441963504368392D, 111320.7020576856D, 278.2353980772752D, 2485758.690035394D, 6070.750963243378D, 54821.18345352118D, 9540.606633304236D, -2710.55326746645D, 1405.483844121726D, 22.5D },
                { -0.0003218135878613132D, 111320.7020701615D, 0.00369383431289D, 823725.6402795718D, 0.46104986909093D, 2351.343141331292D, 1.58060784298199D, 8.77738589078284D, 0.37238884252424D, 7.45D }
        };
    }

    // Applies one band's coefficients: linear for lon, polynomial for lat, keeping the input signs.
    static CoordPoint convert(CoordPoint point, double[] coef) {
        CoordPoint result = new CoordPoint();
        result.lon = (coef[0] + coef[1] * Math.abs(point.lon));
        // Latitude magnitude is divided by the row's last value before the polynomial, so every
        // coefficient row carries its own scale.
        double d1 = Math.abs(point.lat) / coef[9];
        result.lat = (coef[2] + coef[3] * d1 + coef[4] * d1 * d1 + coef[5] * d1 * d1 * d1 + coef[6] * d1 * d1 * d1 * d1 + coef[7] * d1 * d1 * d1 * d1 * d1 + coef[8] * d1 * d1 * d1 * d1 * d1 * d1);
        // The tables work on magnitudes only; the input signs are put back here, so a negative
        // input yields the mirrored result of its positive counterpart.
        result.lon *= (point.lon < 0.0D ? -1 : 1);
        result.lat *= (point.lat < 0.0D ? -1 : 1);
        return result;
    }

    /**
     * Unknown names get an empty string rather than null, so callers can append the result without
     * a null check; for example the key 北京 yields "131".
     */
    public static String getCityCode(String cityName) {
        if ((cityCodes != null) && (cityCodes.containsKey(cityName))) {
            return String.valueOf(cityCodes.get(cityName));
        }
        return "";
    }

    public static String signParams(HashMap<String, String> parameters, String sk) {
        if (parameters == null) {
            return "";
        }
        // Keys are copied and sorted so the signed string does not depend on HashMap iteration
        // order.
        Iterator iter = parameters.keySet().iterator();
        ArrayList al = new ArrayList();
        while (iter.hasNext()) {
            al.add(iter.next());
        }
        Collections.sort(al);
        StringBuffer signBefore = new StringBuffer();
        for (int i = 0; i < al.size(); i++) {
            String key = (String) al.get(i);
            signBefore.append(key);
            signBefore.append("=");
            String val = null;
            try {
                // Values are URL-encoded but keys are not; for example {b:"x y", a:"1"} becomes
                // "a=1&b=x+y" before the secret sk is appended.
                val = URLEncoder.encode(parameters.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            signBefore.append(val);
            if (i + 1 < al.size()) {
                signBefore.append("&");
            }
        }

        Log2.log(" SIGN_BE = " + signBefore);

        // The secret is concatenated directly after the last pair with no separator, and the
        // digest is taken over that whole string; an empty map signs just sk.
        return DigestUtil.digest(signBefore.toString() + sk);
    }

    public static HashMap<String, Double> mercatorToLonLat(double x, double y) {
        CoordPoint mercator = new CoordPoint();
        mercator.lon = x;
        mercator.lat = y;

        CoordPoint clamped = new CoordPoint();
        clamped.lon = mercator.lon;
        // Longitude is limited to plus or minus 20037508.342 before conversion.
        if (clamped.lon > 20037508.342D) {
            clamped.lon = 20037508.342D;
        } else if (clamped.lon < -20037508.342D) {
            clamped.lon = -20037508.342D;
        }
        clamped.lat = mercator.lat;
        // keep lat away from zero and inside the mercator range
        if ((clamped.lat < 0.000001D) && (clamped.lat >= 0.0D)) {
            clamped.lat = 0.000001D;
        } else if ((clamped.lat < 0.0D) && (clamped.lat > -0.000001D)) {
            clamped.lat = -0.000001D;
        } else if (clamped.lat > 20037508.342D) {
            clamped.lat = 20037508.342D;
        } else if (clamped.lat < -20037508.342D) {
            clamped.lat = -20037508.342D;
        }
        double[] coef = null;
        // The first band whose limit is below |lat| wins. Because lat was kept at least 0.000001
        // away from zero and the last limit is 0, a row is always found. For example y = 4,000,000
        // fails the first three limits and passes 3481989.83, selecting row 3.
        for (int i = 0; i < mercatorBandLimits.length; i++) {
            if (Math.abs(clamped.lat) > mercatorBandLimits[i]) {
                coef = mercatorToLonLatCoefs[i];
                break;
            }
        }

        CoordPoint converted = convert(clamped, coef);

        HashMap<String, Double> result = new HashMap<>();
        result.put("longitude", converted.lon);
        result.put("latitude", converted.lat);
        return result;
    }

    public static HashMap<String, Double> lonLatToMercator(double lat, double lon) {
        CoordPoint coord = new CoordPoint();
        // Band selection uses the latitude scaled by 1,000,000 and floored at 0.1, but convert
        // below receives the unscaled lat. For example lat 40 becomes 40,000,000, which first
        // exceeds 30,000,000 and picks row 3; lat 0 becomes 0.1 and picks the last row.
        coord.lat = Math.abs(lat * 1000000.0D);
        if (coord.lat < 0.1D) {
            coord.lat = 0.1D;
        }
        double[] coef = null;
        for (int i = 0; i < latitudeBandLimits.length; i++) {
            if (coord.lat > latitudeBandLimits[i]) {
                coef = lonLatToMercatorCoefs[i];
                break;
            }
        }

        // Both fields are overwritten with the raw inputs so convert applies its own scaling and
        // signs to the original values.
        coord.lon = lon;
        coord.lat = lat;

        CoordPoint converted = convert(coord, coef);

        HashMap<String, Double> result = new HashMap<>();
        result.put("longitude", converted.lon);
        result.put("latitude", converted.lat);
        return result;
    }

    static class CoordPoint {
        double lon;
        double lat;
    }

    public static void refreshSmsTemplate() {
        // Skips the request if fewer than seven days have passed since the stored update time;
        // that time only changes when the callback stores non-empty templates, so an empty reply
        // leaves the next call free to retry.
        if ((System.currentTimeMillis() - MecpPreferences.getInstance().getSmsTemplateUpdateTime()) < AlarmManager.INTERVAL_DAY * 7) return;

        HashMap<String, String> params = new HashMap<>();

        params.put("oem", "meizu");
        params.put("mb", Build.PRODUCT);
        params.put("os", "android" + Build.VERSION.RELEASE);
        params.put("cuid", MecpPreferences.getInstance().getCuid());
        params.put("sdkVer", "1.2.27");
        // Sends whatever AppConstants.mpk holds at this moment.
        params.put("mpk",AppConstants.mpk);

        params.put("ndid",getNdid() );


        HttpManager.postMap("https://newclient.map.example/client/infopass/infopass/mecp",
                "getSmsTemplate", params, new SmsTemplateCallback());

    }

    /**
     * Any exception from the identifier lookup is swallowed and an empty string is returned
     * instead.
     */
    public static final String getNdid(){
        try {
            return  BaiduNDIDManager.getInstance().getNDID();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    public static String getChannel(){
        return "meizu";
    }

    public static void applyChannelConfig() {
        // getChannel returns a fixed string, so only its matching case runs. Some cases also
        // replace channelKey while the others leave it as it was, and an unmatched channel changes
        // nothing.
        switch (getChannel()) {
            case "test":
                AppConstants.mpk = AppConstants.mpkTest;
                break;
            case "oppo":
                AppConstants.mpk = AppConstants.mpkOppo;
                break;
            case "vivo":
                AppConstants.mpk = AppConstants.mpkVivo;
                break;
            case "huawei":
                AppConstants.mpk = AppConstants.mpkHuawei;
                break;
            case "meizu":
                AppConstants.mpk = AppConstants.mpkMeizu;
                break;
            case "360":
                AppConstants.mpk = AppConstants.mpk360;
                break;
            case "hisense":
                AppConstants.mpk = AppConstants.mpkHisense;
                AppConstants.channelKey = AppConstants.channelKeyHisense;
                break;
            case "zhuoyi":
                AppConstants.mpk = AppConstants.mpkZhuoyi;
                AppConstants.channelKey = AppConstants.channelKeyZhuoyi;
                break;
            case "xiaomi":
                AppConstants.mpk = AppConstants.mpkXiaomi;
                AppConstants.channelKey = AppConstants.channelKeyXiaomi;
                break;
            case "zhongxing":
                AppConstants.mpk = AppConstants.mpkZhongxing;
                AppConstants.channelKey = AppConstants.channelKeyZhongxing;
                break;
            case "diyijinchang":
                AppConstants.mpk = AppConstants.mpkDiyijinchang;
                break;
            case "oppoLDC":
                AppConstants.mpk = AppConstants.mpkOppoLdc;
                AppConstants.channelKey = AppConstants.channelKeyOppoLdc;
                break;
            default:
                break;
        }
    }

    public static int getAppVersionCode() {
        if (appContext == null) {
            return 0;
        }
        int result = 0;
        try {
            String pkName = "com.baidu.BaiduMap";
            String versionName = appContext.getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
            if( versionName != null ) {
                if (versionName.length() > 0) {
                    Log2.log("versionName111 : " + versionName);
                    // Dots are removed and the remaining digits are read as one number; for
                    // example "10.5.2" becomes 1052. A missing package, a non-numeric remainder or
                    // any other exception leaves the result at 0.
                    versionName = versionName.trim().replace(".", "").trim();
                    Log2.log("versionName222 : " + versionName);
                    result = Integer.valueOf(versionName);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
