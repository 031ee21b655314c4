/*
 * Defines the contract the SDK uses to report results: one onCallback method receives an event
 * code (101 to 114, with no 105) and a JSONObject result, and the int constants name the possible
 * result values for each event. Plain success and failure are the shared values 1 and 2, aliased
 * by many groups under their own SUCCESS and FAILED names. Detail codes use separate ranges per
 * event, such as 1001–1027 for initialization, 6001–6006 for the order URL query and 11301–11306
 * for nearby POI. The fence lookup group has no success alias and uses its own failure code,
 * 12003, instead of 2.
 */
package com.lorleza.geek.sdk;

import org.json.JSONObject;

/**
 * Every field here is implicitly public static final, so each value is a compile-time constant
 * that implementers inherit and can use as a switch label. onCallback is the only abstract method.
 * No two detail codes of different events share a value, so one detail code identifies its outcome
 * without the event. Values 1 and 2, however, mean success and failure for every event that uses
 * them, so a receiver must read the event code to know what succeeded or failed.
 */
public interface BaseGeekCallback {
    /**
     * 事件：SDK初始化
     */
    int EVENT_SDK_INIT = 101;

    /**
     * 事件：SDK初始化-常驻商铺
     */
    int EVENT_SDK_RESIDENT_SHOP = 102;

    /**
     * 事件：SDK离开商铺
     */
    int EVENT_SDK_LEAVE_SHOP = 103;

    /**
     * 事件：自动联网
     */
    int EVENT_SDK_CONNECT_WIFI = 104;


    /**
     * 事件：查询滤包规则
     */
    int EVENT_SDK_QUERY_ORDER_URL = 106;

    /**
     * 事件：查询过滤规则
     */
    int EVENT_SDK_QUERY_FILTER_RULE = 107;

    /**
     * 事件：查询过滤规则版本
     */
    int EVENT_SDK_QUERY_FILTER_RULE_VERSION = 108;

    /**
     * 事件：查询附近POI接口连接串
     */
    int EVENT_SDK_QUERY_NEARBY_POI_URL = 109;

    /**
     * 事件：上传日志
     */
    int EVENT_SDK_UPLOAD_LOG = 110;

    /**
     * 事件：指纹库通过WiFi指纹识别场景
     */
    int EVENT_SDK_QUERY_SCENE_BY_FINGERPRINT = 111;

    /**
     * 事件：电子围栏通过经纬度识别场景
     */
    int EVENT_SDK_QUERY_SCENE_BY_FENCE = 112;

    /**
     * 事件：查询附近POI
     */
    int EVENT_SDK_QUERY_NEARBY_POI = 113;

    /**
     * 事件：校验广场是否授权通过
     */
    int EVENT_SDK_CHECK_AUTHORIZATION = 114;

    /**
     * 返回结果：失败
     */
    int RESULT_FAILED = 2;

    /**
     * 返回结果：成功
     */
    int RESULT_SUCCESS = 1;

    // ********************************
    // 事件：SDK初始化
    /******************************
     * 成功;
     */
    int INIT_RESULT_SUCCESS = RESULT_SUCCESS;
    /******************************
     * 已经初始化过了;
     */
    int INIT_RESULT_REGISTERED = 1021;
    /******************************
     * 正在初始化中，请等待;
     */
    int INIT_RESULT_REGISTERING = 1022;
    /******************************
     * Config配置没有初始化;
     */
    int INIT_RESULT_NO_LIFETIME = 1011;
    /******************************
     * 没经过初始化操作;
     */
    int INIT_RESULT_REQUIRE_REGISTER = 1002;
    /******************************
     * 注册已经超时(即token过期)，需要重新注册;
     */
    int INIT_RESULT_REGISTER_EXPIRED = 1001;
    /******************************
     * 使用者的Token与sdk的Token碰撞;
     */
    int INIT_RESULT_TOKEN_MISMATCH = 1010;
    /******************************
     * 服务器返回的sn和token等不一致;
     */
    int INIT_RESULT_PARAMETERS_MISMATCH = 1012;
    /******************************
     * 内部存储出错;
     */
    int INIT_RESULT_INTERNAL_STORAGE_ERROR = 1014;
    /******************************
     * 认证失败;
     */
    int INIT_RESULT_AUTHENTICATION_FAILED = 1003;

    /******************************
     * 服务器返回结果客户端不认识;
     */
    int INIT_RESULT_UNKNOWN_RETURN_CODE = 1016;
    /******************************
     * 服务器认证失败;
     */
    int INIT_RESULT_VERIFICATION_FAILED = 1009;
    /******************************
     * SDK内部错误;
     */
    int INIT_RESULT_FAILED = RESULT_FAILED;

    /******************************
     * 与服务器通信超时，请稍候再重试;
     */
    int INIT_RESULT_COMMUNICATE_SERVER_TIMEOUT = 1006;
    /******************************
     * 重定向失败;
     */
    int INIT_RESULT_REDIRECT_FAILED = 1013;
    /******************************
     * 与服务器通信网络异常，请稍候再重试;
     */
    int INIT_RESULT_COMMUNICATE_NETWORK_FAILED = 1005;
    /******************************
     * 服务器拒绝;
     */
    int INIT_RESULT_SERVER_REFUSED = 1004;
    /******************************
     * 接入服务器返回错误码;
     */
    int INIT_RESULT_COMMUNICATE_SERVER_ERROR = 1007;
    /******************************
     * 与服务器通信无网络连接;
     */
    int INIT_RESULT_COMMUNICATE_SERVER_NO_NETWORK = 1008;
    /******************************
     * 会话已失效;
     */
    int INIT_RESULT_SESSION_EXPIRED = 1015;
    /******************************
     * 传入的初始化参数json为空;
     */
    int INIT_RESULT_PARAMS_JSON_NULL = 1020;
    /******************************
     * 传入的初始化参数中未传入Context;
     */
    int INIT_RESULT_CONTEXT_NULL = 1017;

    /******************************
     * 获取不到token;
     */
    int INIT_RESULT_TOKEN_NOT_FOUND = 1019;
    /******************************
     * 没有获取到UID;
     */
    int INIT_RESULT_UID_NULL = 1018;
    /******************************
     * handler初始化异常;
     */
    int INIT_RESULT_HANDLER_INIT_EXCEPTION = 1023;
    /******************************
     * 客户端IMEI为空;
     */
    int INIT_RESULT_IMEI_IS_NULL = 1024;
    /******************************
     * 初始化配置中没有URL;
     */
    int INIT_RESULT_URL_IS_NULL = 1025;
    /******************************
     * 客户端ANDROID_ID为空;
     */
    int INIT_RESULT_ANDROID_ID_IS_NULL = 1026;
    /******************************
     * 客户端OAID为空;
     */
    int INIT_RESULT_OAID_IS_NULL = 1027;

    /**
     * 离开商铺返回值：成功
     */
    int LEAVE_SHOP_RESULT_SUCCESS = RESULT_SUCCESS;

    // ********************************
    // 事件：查询场景信息

    /**
     * 获取场景信息返回值：成功
     */
    int GET_SCENE_RESULT_SUCCESS = RESULT_SUCCESS;

    /**
     * 事件：查询场景信息result：服务器异常
     */
    int GET_SCENE_RESULT_SERVER_ERROR = 3001;

    /**
     * 事件：查询场景信息result：返回无数据
     */
    int GET_SCENE_RESULT_DATA_EMPTY = 3002;

    /**
     * 事件：查询场景信息result：解析异常
     */
    int GET_SCENE_RESULT_PARSE_EXCEPTION = 3003;

    /**
     * 事件：查询场景信息result：网络异常
     */
    int GET_SCENE_RESULT_NETWORK_EXCEPTION = 3004;
    /**
     * 事件：查询场景信息result:筛选过后的热点为空
     */
    int GET_SCENE_RESULT_AP_LIST_EMPTY = 3005;

    /**
     * 获取场景信息返回值：失败
     */
    int GET_SCENE_RESULT_FAILED = RESULT_FAILED;

    // ********************************
    // 事件：查询滤包规则

    /**
     * 查询滤包规则返回值：失败
     */
    int QUERY_ORDER_URL_RESULT_FAILED = RESULT_FAILED;
    /**
     * 查询滤包规则返回值：成功
     */
    int QUERY_ORDER_URL_RESULT_SUCCESS = RESULT_SUCCESS;

    /**
     * 查询滤包规则返回值：服务器异常
     */
    int QUERY_ORDER_URL_RESULT_SERVER_ERROR = 6001;

    /**
     * 查询滤包规则返回值：数据为空
     */
    int QUERY_ORDER_URL_RESULT_DATA_EMPTY = 6002;

    /**
     * 查询滤包规则返回值：解析异常
     */
    int QUERY_ORDER_URL_RESULT_PARSE_EXCEPTION = 6003;

    /**
     * 查询滤包规则返回值：网络异常
     */
    int QUERY_ORDER_URL_RESULT_NETWORK_EXCEPTION = 6004;

    /**
     * 查询滤包规则服务当前不可用：未调用初始化接口
     */
    int QUERY_ORDER_URL_RESULT_REQUIRE_INIT = 6005;

    /**
     * 查询滤包规则服务当前不可用：上一次查询滤包规则的请求进行中
     */
    int QUERY_ORDER_URL_RESULT_QUERYING_ORDER_URL = 6006;

    // ********************************
    // 事件：查询过滤规则

    /**
     * 查询过滤规则返回值：失败
     */
    int QUERY_FILTER_RULE_RESULT_FAILED = RESULT_FAILED;
    /**
     * 查询过滤规则返回值：成功
     */
    int QUERY_FILTER_RULE_RESULT_SUCCESS = RESULT_SUCCESS;

    /**
     * 查询过滤规则返回值：服务器异常
     */
    int QUERY_FILTER_RULE_RESULT_SERVER_ERROR = 7001;

    /**
     * 查询过滤规则返回值：数据为空
     */
    int QUERY_FILTER_RULE_RESULT_DATA_EMPTY = 7002;

    /**
     * 查询过滤规则返回值：解析异常
     */
    int QUERY_FILTER_RULE_RESULT_PARSE_EXCEPTION = 7003;

    /**
     * 查询过滤规则返回值：网络异常
     */
    int QUERY_FILTER_RULE_RESULT_NETWORK_EXCEPTION = 7004;

    /**
     * 查询过滤规则服务当前不可用：未调用初始化接口
     */
    int QUERY_FILTER_RULE_RESULT_REQUIRE_INIT = 7005;

    /**
     * 查询过滤规则服务当前不可用：上一次查询过滤规则的请求进行中
     */
    int QUERY_FILTER_RULE_RESULT_RUNNING = 7006;

    // ********************************
    // 事件：查询过滤规则版本

    /**
     * 查询过滤规则版本返回值：失败
     */
    int QUERY_FILTER_RULE_VERSION_RESULT_FAILED = RESULT_FAILED;
    /**
     * 查询过滤规则版本返回值：成功
     */
    int QUERY_FILTER_RULE_VERSION_RESULT_SUCCESS = RESULT_SUCCESS;

    /**
     * 查询过滤规则版本返回值：服务器异常
     */
    int QUERY_FILTER_RULE_VERSION_RESULT_SERVER_ERROR = 8001;

    /**
     * 查询过滤规则版本返回值：数据为空
     */
    int QUERY_FILTER_RULE_VERSION_RESULT_DATA_EMPTY = 8002;

    /**
     * 查询过滤规则版本返回值：解析异常
     */
    int QUERY_FILTER_RULE_VERSION_RESULT_PARSE_EXCEPTION = 8003;

    /**
     * 查询过滤规则版本返回值：网络异常
     */
    int QUERY_FILTER_RULE_VERSION_RESULT_NETWORK_EXCEPTION = 8004;

    /**
     * 查询过滤规则版本服务当前不可用：未调用初始化接口
     */
    int QUERY_FILTER_RULE_VERSION_RESULT_REQUIRE_INIT = 8005;

    /**
     * 查询过滤规则版本服务当前不可用：上一次查询过滤规则版本的请求进行中
     */
    int QUERY_FILTER_RULE_VERSION_RESULT_RUNNING = 8006;

    // ********************************
    // 事件：查询附近POI接口连接串

    /**
     * 查询附近POI接口连接串返回值：成功
     */
    int QUERY_NEARBY_POI_URL_RESULT_SUCCESS = RESULT_SUCCESS;

    // ********************************
    // 事件：上传日志

    /**
     * 上传日志返回值：成功
     */
    int UPLOAD_LOG_RESULT_SUCCESS = RESULT_SUCCESS;

    /**
     * 上传日志返回值：失败
     */
    int UPLOAD_LOG_RESULT_FAILED = RESULT_FAILED;

    /**
     * 上传日志：日志开关已关闭
     */
    int UPLOAD_LOG_RESULT_LOG_SWITCH_DISABLE = 100004;

    /**
     * 上传日志服务当前不可用：上传日志进行中
     */
    int UPLOAD_LOG_RESULT_OPERATING = 100002;

    /**
     * 上传日志返回值：日志为空
     */
    int UPLOAD_LOG_RESULT_LOG_EMPTY = 100003;

    /**
     * 上传日志返回值：异常
     */
    int UPLOAD_LOG_RESULT_EXCEPTION = 100001;

    //********************************
    //根据得到的地理围栏坐标来识别场景

    /*********************************
     * 需要调用初始化接口;
     */
    int QUERY_SCENE_BY_FENCE_RESULT_REQUIRE_INIT = 12001;
    /*********************************
     * 正在定位中;
     */
    int QUERY_SCENE_BY_FENCE_RESULT_LOCATING = 12002;

    /*********************************
     * 查询失败;
     */
    int QUERY_SCENE_BY_FENCE_RESULT_FAILED = 12003;

    /*********************************
     * 当前位置不在广场电子围栏范围内;
     */
    int QUERY_SCENE_BY_FENCE_RESULT_OUTSIDE_FENCE = 12004;
    /*********************************
     * 经纬度坐标异常;
     */
    int QUERY_SCENE_BY_FENCE_RESULT_COORDINATE_ANOMALY = 12005;

    //========================================================

    /**
     * 查询附近POI返回值：请求中
     */
    int QUERY_NEARBY_POI_REQUESTING = 11301;

    /**
     * 查询附近POI返回值：失败
     */
    int QUERY_NEARBY_POI_FAILED = RESULT_FAILED;

    /**
     * 查询附近POI返回值：成功
     */
    int QUERY_NEARBY_POI_SUCCESS = RESULT_SUCCESS;

    /**
     * 查询附近POI返回值：解析异常
     */
    int QUERY_NEARBY_POI_PARSE_EXCEPTION = 11302;

    /**
     * 查询附近POI返回值：未查询到POI信息
     */
    int QUERY_NEARBY_POI_NOT_FOUND = 11303;

    /**
     * 查询附近POI返回值：网络异常
     */
    int QUERY_NEARBY_POI_NETWORK_EXCEPTION = 11304;


    /**
     * 查询附近POI返回值：请求过于频繁
     */
    int QUERY_NEARBY_POI_REQUEST_TOO_OFTEN = 11306;

    /**
     * 查询附近POI返回值：异常
     */
    int QUERY_NEARBY_POI_EXCEPTION = 11305;
    //==========================================================

    /**
     * 场景快速识别返回值：服务端数据异常
     */
    int QUICK_SCENE_RESULT_SERVER_ERROR = 11006;

    /**
     * 场景快速识别返回值：无数据
     */
    int QUICK_SCENE_RESULT_DATA_EMPTY = 11007;

    /**
     * 场景快速识别返回值：解析异常
     */
    int QUICK_SCENE_RESULT_PARSE_EXCEPTION = 11008;

    //===========================================================

    int CHECK_AUTHORIZATION_SUCCESS = 1;
    /**
     * Authorization failures put a two-digit index after the event number: event 114 gives 11401
     * to 11406. Nearby POI uses the same scheme, where event 113 gives 11301 to 11306. Unlike most
     * groups above, the success value just before this line is the literal 1 rather than an alias
     * of RESULT_SUCCESS, so it equals RESULT_SUCCESS only while that constant stays 1.
     */
    int CHECK_AUTHORIZATION_CONTEXT_NULL = 11401;
    /**
     * These values are plain ints with no grouping type, so nothing at compile time stops one of
     * them from being sent under a different event. Receivers should read them only together with
     * EVENT_SDK_CHECK_AUTHORIZATION.
     */
    int CHECK_AUTHORIZATION_JSON_NULL = 11402;
    /**
     * 11403 and 11406 sit in the same numeric range as the failure codes. A receiver that treats
     * every value other than 1 as a failure will therefore treat these two as failures as well.
     */
    int CHECK_AUTHORIZATION_CHECKING = 11403;
    int CHECK_AUTHORIZATION_FILE_PATH_NULL = 11404;
    /**
     * Constant ints are inlined into the classes that use them at compile time. Renumbering any of
     * these codes therefore changes nothing in an already compiled caller, which keeps comparing
     * against the old value until it is rebuilt.
     */
    int CHECK_AUTHORIZATION_SCENE_CONFIG_NULL = 11405;
    int CHECK_AUTHORIZATION_ALREADY_SUCCESSFUL = 11406;

    /**
     * 回调通知
     *
     * @param event  事件
     * @param result 事件结果
     */
    void onCallback(int event, JSONObject result);
}
