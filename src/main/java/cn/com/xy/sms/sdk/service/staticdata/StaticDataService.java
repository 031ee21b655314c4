/*
 * Entry points for static data lookups. queryAirportTrain and queryEnterpriseInfo wrap the
 * caller's callback in CityNameCallBack or MenuCallBack and check the input. They then queue an
 * AirportTrainRequestTask or EnterpriseInfoRequestTask on the public-info executor. The tasks send
 * the request and the wrappers decode the reply, while the package-level fields hold the codes the
 * wrappers compare against and report.
 */
package cn.com.xy.sms.sdk.service.staticdata;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

public final class StaticDataService {

    private static int counter = 0;
    /**
     * Result code each wrapper reports on failure.
     */
    static int errorCode = -1;
    /**
     * Value the city reply's code field must equal for success.
     */
    static String successCode = "90001";
    /**
     * Value the menu reply's status field must equal for success.
     */
    static int successStatus = 2;
    /**
     * Name of the service header config that EnterpriseInfoRequestTask adds to each request.
     */
    static String headerConfigName = "3";

    public static void queryAirportTrain(String reqData, int type, Map<String, String> headers, SdkCallBack sdkCallBack) {
        SdkCallBack cityNameCallBack = new CityNameCallBack(sdkCallBack);
        if (StringUtils.isNull(reqData)) {
            // Input errors go through the wrapper: its first argument -10 is not 3, so the caller
            // receives errorCode -1 with this message.
            XyUtil.doXycallBackResult(cityNameCallBack, -10, "destination is empty");
            return;
        }
        // type 0 is an airport, type 1 a train station
        if (type == 0 || type == 1) {
            ThreadPools.queryPubinfoExecutor.execute(new AirportTrainRequestTask(reqData, type, headers, cityNameCallBack));
        } else {
            XyUtil.doXycallBackResult(cityNameCallBack, -10, "unknown type");
        }
    }

    public static void queryEnterpriseInfo(String email, Map<String, String> headers, SdkCallBack sdkCallBack) {
        SdkCallBack menuCallBack = new MenuCallBack(sdkCallBack);
        if (StringUtils.isNull(email)) {
            XyUtil.doXycallBackResult(menuCallBack, -10, "emailAddress is empty");
        } else {
            ThreadPools.queryPubinfoExecutor.execute(new EnterpriseInfoRequestTask(headers, email, menuCallBack));
        }
    }

    /**
     * Same checks as queryAirportTrain, but the caller's callback goes to the task unwrapped, so
     * it gets the undecoded reply and -10 errors directly.
     */
    private static void doQueryAirportTrain(String reqData, int type, Map<String, String> headers, SdkCallBack sdkCallBack) {
        if (StringUtils.isNull(reqData)) {
            XyUtil.doXycallBackResult(sdkCallBack, -10, "destination is empty");
            return;
        }
        if (type == 0 || type == 1) {
            ThreadPools.queryPubinfoExecutor.execute(new AirportTrainRequestTask(reqData, type, headers, sdkCallBack));
        } else {
            XyUtil.doXycallBackResult(sdkCallBack, -10, "unknown type");
        }
    }

    private static void doQueryEnterpriseInfo(String email, Map<String, String> headers, SdkCallBack sdkCallBack) {
        if (StringUtils.isNull(email)) {
            XyUtil.doXycallBackResult(sdkCallBack, -10, "emailAddress is empty");
        } else {
            ThreadPools.queryPubinfoExecutor.execute(new EnterpriseInfoRequestTask(headers, email, sdkCallBack));
        }
    }

    /**
     * Success code 0, reported by the wrappers with decoded data.
     */
    static int getSuccessResultCode() {
        return 0;
    }
}
