/*
 * Builds two static lookup tables once, when the class is first loaded: proMap, from method keys
 * to JSON arrays of per-argument logging rules, and keyMap, from a method key plus an argument
 * name to a list of field names. The static block first collects pipe-delimited rule strings in
 * propStrList. It registers keyMap lists directly as it goes. Only at its very end does it hand
 * the whole list to initProps, which parses each string and appends it to proMap. Both maps are
 * public, mutable HashMaps read directly by outside code, and initProps is public, so later calls
 * can add rules to the same arrays.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static fields and static methods, so nothing here needs an instance; all state lives
 * in the two maps below.
 */
public class LogProps {

    /**
     * Each key is the first pipe field of a rule, such as the queryMenuByPhoneNum In-5 key. Each
     * value is a JSONArray holding one JSONObject per rule under that key, in the order the rules
     * were listed. For example, the five In-5 rules for queryMenuByPhoneNum become a five-element
     * array.
     */
    public static Map<String, JSONArray> proMap = new HashMap<String, JSONArray>();
    /**
     * Each key joins a class-method prefix with an argument name, for example the parseMsg extend
     * key. In every entry registered below, that argument name also appears as the prop_str of a
     * Map- or Json-typed proMap rule for the same method. Each value is a list of field names
     * split from a comma-separated string.
     */
    public static Map<String, ArrayList<String>> keyMap = new HashMap<String, ArrayList<String>>();

    static {
        // Rules are only gathered here. proMap stays empty until initProps runs at the end of this
        // block, so a rule added to this list after that call would never reach proMap.
        List<String> propStrList = new ArrayList<String>();
        List<String> splitKeys = new ArrayList<String>();

        // The fields are, in order: key, read type, log name, argument location, type and property
        // name. This rule therefore stores read_type In, log_name user, arg_loc "3", type Refuse
        // and prop_str ctx under the text before the first pipe. All six values stay strings,
        // including the location.
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-5|In|user|3|Refuse|ctx");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-5|In|user|4|Refuse|phoneNum");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-5|In|user|5|Refuse|numType");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-5|In|user|6|Refuse|simIccid");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-5|In|user|7|Refuse|extend");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-6|Out|user|3|Refuse|ctx");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-6|Out|user|4|Refuse|phoneNum");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-6|Out|user|5|Refuse|numType");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-6|Out|user|6|Refuse|simIccid");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-6|Out|user|7|Refuse|extend");
        // Each Out variant repeats the arguments of its In counterpart and adds one entry for the
        // result. Here that extra entry is menu, typed StringIfNull, at location 8.
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-6|Out|user|8|StringIfNull|menu");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-6|In|user|3|Refuse|ctx");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-6|In|user|4|Refuse|phoneNum");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-6|In|user|5|Refuse|numType");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-6|In|user|6|Refuse|simIccid");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-6|In|user|7|Refuse|extend");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-In-6|In|user|8|Refuse|callBack");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-7|Out|user|3|Refuse|ctx");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-7|Out|user|4|Refuse|phoneNum");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-7|Out|user|5|Refuse|numType");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-7|Out|user|6|Refuse|simIccid");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-7|Out|user|7|Refuse|extend");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-7|Out|user|8|Refuse|callBack");
        propStrList.add("cn.com.xy.sms.util.ParseManager-queryMenuByPhoneNum-Out-7|Out|user|9|StringIfNull|menu");

        // The parseMsg rules mix the Refuse, String and Map types. The two Map arguments, extend
        // and res, get matching field lists in keyMap further down.
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-In-6|In|user|3|Refuse|ctx");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-In-6|In|user|4|String|phoneNumber");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-In-6|In|user|5|String|smsCenterNum");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-In-6|In|user|6|Refuse|smsContent");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-In-6|In|user|7|String|smsTime");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-In-6|In|user|8|Map|extend");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-Out-7|Out|user|3|Refuse|ctx");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-Out-7|Out|user|4|String|phoneNumber");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-Out-7|Out|user|5|String|smsCenterNum");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-Out-7|Out|user|6|Refuse|smsContent");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-Out-7|Out|user|7|String|smsTime");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-Out-7|Out|user|8|Map|extend");
        propStrList.add("cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-Out-7|Out|user|9|Map|res");


        // These five names become the field list for the parseMsg extend argument. split returns
        // them in written order, and the loop copies them into a growable ArrayList.
        String splitString = "provice,areaCode,content_signs,msgId,sub_channel";

        String[] tempResSplitKeys = splitString.split(",");
        ArrayList<String> baseMsgResSplitKeysList = new ArrayList<String>();
        for (String tempSplitKey : tempResSplitKeys) {
            baseMsgResSplitKeysList.add(tempSplitKey);
        }

        final String MAP_PARSEMSG_EXTEND = "cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-extend";

        keyMap.put(MAP_PARSEMSG_EXTEND, baseMsgResSplitKeysList);

        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-exectueAction-In-3|In|user|3|Refuse|ac");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-exectueAction-In-3|In|user|4|Refuse|actionData");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-exectueAction-In-3|In|user|5|Map|extend");

        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-exectueAction-Out-3|Out|user|3|Refuse|ac");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-exectueAction-Out-3|Out|user|4|Refuse|actionData");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-exectueAction-Out-3|Out|user|5|Map|extend");

        // This is a single rule under its own key, using the JsonAll type. The startUpload and
        // handerBubbleValueMap rules further down use the same type, and none of these three has a
        // keyMap list.
        propStrList.add("com.xy.log.MatchTimeout-ot-Out-1|Out|user|3|JsonAll|json");

        propStrList.add("cn.com.xy.xybubblecard.view.DuoquBubbleCard-BtnClick-In-1|In|user|3|String|btnName");
        propStrList.add("cn.com.xy.xybubblecard.view.DuoquBubbleCard-BtnClick-Out-1|Out|user|3|String|btnName");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-doAction-In-1|In|user|3|String|btnName");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-doAction-Out-1|Out|user|3|String|btnName");
        propStrList.add("cn.com.xy.sms.sdk.ui.card.CardDataAdapter-BtnDeleteClick-In-1|In|user|3|String|flag");
        propStrList.add("cn.com.xy.sms.sdk.ui.card.CardDataAdapter-BtnDeleteClick-Out-1|Out|user|3|String|flag");
        propStrList.add("cn.com.xy.sms.sdk.ui.popu.part.BubbleTrainTicket-TvArriveCityClick-In-1|In|user|3|String|flag");
        propStrList.add("cn.com.xy.sms.sdk.ui.popu.part.BubbleTrainTicket-TvArriveCityClick-Out-1|Out|user|3|String|flag");
        propStrList.add("cn.com.xy.sms.sdk.ui.card.CardListActivity-BtnSettingClick-In-1|In|user|3|String|flag");
        propStrList.add("cn.com.xy.sms.sdk.ui.card.CardListActivity-BtnSettingClick-Out-1|Out|user|3|String|flag");
        propStrList.add("cn.com.xy.sms.sdk.ui.card.CardSettingActivity-BtnSwitchClick-In-2|In|user|3|String|switchType");
        propStrList.add("cn.com.xy.sms.sdk.ui.card.CardSettingActivity-BtnSwitchClick-In-2|In|user|4|String|status");
        propStrList.add("cn.com.xy.sms.sdk.ui.card.CardSettingActivity-BtnSwitchClick-Out-2|Out|user|3|String|switchType");
        propStrList.add("cn.com.xy.sms.sdk.ui.card.CardSettingActivity-BtnSwitchClick-Out-2|Out|user|4|String|status");
        propStrList.add("cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoManager-queryMenuByNum-In-10|In|user|3|String|num");
        propStrList.add("cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoManager-queryMenuByNum-In-10|In|user|4|String|pubId");
        propStrList.add("cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoManager-queryMenuByNum-In-10|In|user|5|String|rid");
        propStrList.add("cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoManager-queryMenuByNum-Out-10|Out|user|3|String|num");
        propStrList.add("cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoManager-queryMenuByNum-Out-10|Out|user|4|String|pubId");
        propStrList.add("cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoManager-queryMenuByNum-Out-10|Out|user|5|String|rid");

        // doAction appears under two key families. The -In-1/-Out-1 keys hold a String btnName at
        // location 3, while the -In-4/-Out-4 keys start at location 4. Because the suffixes
        // differ, each keeps its own array in proMap.
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-doAction-In-4|In|user|4|Json|actionData");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-doAction-In-4|In|user|5|Map|extend");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-doAction-Out-4|Out|user|4|Refuse|actionData");
        propStrList.add("cn.com.xy.sms.sdk.action.AbsSdkDoAction-doAction-Out-4|In|user|5|Map|extend");

        // splitString is reassigned for each new list. Each list is built and stored before the
        // variable is overwritten, and split always returns a fresh array, so earlier keyMap
        // values are unaffected.
        splitString = "phoneNum,companyNum,rid,menuCode,name";

        ArrayList<String> doActionSplitKeysList = new ArrayList<String>();
        String[] doActionSplitKeys = splitString.split(",");
        for (String tempSplitKey : doActionSplitKeys) {
            doActionSplitKeysList.add(tempSplitKey);
        }

        String DO_ACTION_ACTIONDATA = "cn.com.xy.sms.sdk.action.AbsSdkDoAction-doAction-actionData";

        keyMap.put(DO_ACTION_ACTIONDATA, doActionSplitKeysList);

        // A string with no comma splits into a one-element array, so this list holds only
        // sub_channel.
        splitString = "sub_channel";

        ArrayList<String> doActionSplitKeysList2 = new ArrayList<String>();
        String[] doActionSplitKeys2 = splitString.split(",");
        for (String tempSplitKey2 : doActionSplitKeys2) {
            doActionSplitKeysList2.add(tempSplitKey2);
        }

        String DO_ACTION_EXTEND = "cn.com.xy.sms.sdk.action.AbsSdkDoAction-doAction-extend";

        keyMap.put(DO_ACTION_EXTEND, doActionSplitKeysList2);

        propStrList.add("cn.com.xy.sms.sdk.db.carrierparam.RecogErrManager-insertSceneErr-In-1|In|user|3|Json|sceneErr");
        propStrList.add("cn.com.xy.sms.sdk.db.carrierparam.RecogErrManager-insertMenuErr-In-1|In|user|3|Json|menuErr");

        splitString = "title_num,NEW_ADACTION,ADACTION,isUseNewAction,mactchs_id";

        // This key pairs the five names with the res argument of parseMsg, which is the Map-typed
        // rule at location 9 under parseMsg-Out-7.
        String RECOGERRMANAGER_INSERT_SCENEERR_SCENEERR = "cn.com.xy.sms.sdk.service.baseparse.BaseParseService-parseMsg-res";

        String[] baseparseCode = splitString.split(",");
        ArrayList<String> baseparseCodeList = new ArrayList<String>();
        for (String bascParseStr : baseparseCode) {
            baseparseCodeList.add(bascParseStr);
        }
        keyMap.put(RECOGERRMANAGER_INSERT_SCENEERR_SCENEERR, baseparseCodeList);

        // These eight names go with the exectueAction extend argument, which the In-3 and Out-3
        // rules above mark as Map at location 5.
        splitString = "btn_name,group,icon,action,action_type,action_type_id,sceneNum,sub_channel";

        String EXECUTE_ACTION_EXTEND = "cn.com.xy.sms.sdk.action.AbsSdkDoAction-exectueAction-extend";

        String[] doActionSplitKeys3 = splitString.split(",");
        ArrayList<String> doActionSplitKeysList3 = new ArrayList<String>();

        for (String str : doActionSplitKeys3) {
            doActionSplitKeysList3.add(str);
        }

        keyMap.put(EXECUTE_ACTION_EXTEND, doActionSplitKeysList3);

        // The scene-error and menu-error lists share their first eleven names. They differ only at
        // the end: scene, recogTime and recogTimeType here, versus company and errorType in the
        // next list.
        splitString = "IMEI,phoneModel,androidVer,phoneOsVer,SDK_CMCC_Ver,SDK_CMCC_ALGORITHM,SDK_XY_Ver,SDK_XY_ALGORITHM,SDK_XY_UI,sdkType,isRecognize,scene,recogTime,recogTimeType";

        String[] sceneErrSplitKeys = splitString.split(",");

        ArrayList<String> sceneErrSplitKeysList = new ArrayList<String>();

        for (String str : sceneErrSplitKeys) {
            sceneErrSplitKeysList.add(str);
        }

        final String MAP_INSERTSCENE_SCENEERR = "cn.com.xy.sms.sdk.db.carrierparam.RecogErrManager-insertSceneErr-sceneErr";

        keyMap.put(MAP_INSERTSCENE_SCENEERR, sceneErrSplitKeysList);

        splitString = "IMEI,phoneModel,androidVer,phoneOsVer,SDK_CMCC_Ver,SDK_CMCC_ALGORITHM,SDK_XY_Ver,SDK_XY_ALGORITHM,SDK_XY_UI,sdkType,isRecognize,company,errorType";

        String[] menuErrKeys = splitString.split(",");
        ArrayList<String> menuErrKeysList = new ArrayList<String>();

        for (String str : menuErrKeys) {
            menuErrKeysList.add(str);
        }
        final String RECOGERRMANAGER_MENUERR_MENUERR = "cn.com.xy.sms.sdk.db.carrierparam.RecogErrManager-insertMenuErr-menuErr";

        keyMap.put(RECOGERRMANAGER_MENUERR_MENUERR, menuErrKeysList);

        // This and the following DownloadManager rules use a bare class name with no package
        // prefix. The matching keyMap keys below are built the same way, so the two stay aligned.
        propStrList.add("DownloadManager-onClickOpenApp-In-1|In|user|3|Json|actionData");

        // The one ArrayList built here is stored under all eleven DownloadManager keys that
        // follow. Changing the list through any one of those keys therefore changes it for all of
        // them.
        splitString = "titleNo,sceneNum,packageName,appName,area,action_type_id,net,source";

        String[] downLoadArray = splitString.split(",");
        ArrayList<String> downLoadArrayList = new ArrayList<String>();
        for (String str : downLoadArray) {
            downLoadArrayList.add(str);
        }
        final String DOWNLOADMANAGER_ONCLICKOPENAPP_ACTIONDATA = "DownloadManager-onClickOpenApp-actionData";
        keyMap.put(DOWNLOADMANAGER_ONCLICKOPENAPP_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-activeApp-In-1|In|user|3|Json|actionData");

        final String DOWNLOADMANAGER_ACTIVEAPP_ACTIONDATA = "DownloadManager-activeApp-actionData";
        // This key receives the same list instance as the one above, not a copy.
        keyMap.put(DOWNLOADMANAGER_ACTIVEAPP_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-showDownload-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_SHOWDOWNLOAD_ACTIONDATA = "DownloadManager-showDownload-actionData";
        keyMap.put(DOWNLOADMANAGER_SHOWDOWNLOAD_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-onClickDownload-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_ONCLICKDOWNLOAD_ACTIONDATA = "DownloadManager-onClickDownload-actionData";
        keyMap.put(DOWNLOADMANAGER_ONCLICKDOWNLOAD_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-onDownloadSucceed-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_ONDOWNLOADSUCCEED_ACTIONDATA = "DownloadManager-onDownloadSucceed-actionData";
        keyMap.put(DOWNLOADMANAGER_ONDOWNLOADSUCCEED_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-onDownloadFailed-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_ONDOWNLOADFAILED_ACTIONDATA = "DownloadManager-onDownloadFailed-actionData";
        keyMap.put(DOWNLOADMANAGER_ONDOWNLOADFAILED_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-onInstallSucceed-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_ONINSTALLSUCCEED_ACTIONDATA = "DownloadManager-onInstallSucceed-actionData";
        keyMap.put(DOWNLOADMANAGER_ONINSTALLSUCCEED_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-onInstallFailed-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_ONINSTALLFAILED_ACTIONDATA = "DownloadManager-onInstallFailed-actionData";
        keyMap.put(DOWNLOADMANAGER_ONINSTALLFAILED_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-onClickUpdate-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_ONCLICKUPDATE_ACTIONDATA = "DownloadManager-onClickUpdate-actionData";
        keyMap.put(DOWNLOADMANAGER_ONCLICKUPDATE_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-onUpdateSucceed-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_ONUPDATESUCCEED_ACTIONDATA = "DownloadManager-onUpdateSucceed-actionData";
        keyMap.put(DOWNLOADMANAGER_ONUPDATESUCCEED_ACTIONDATA, downLoadArrayList);

        propStrList.add("DownloadManager-onUpdateFailed-In-1|In|user|3|Json|actionData");
        final String DOWNLOADMANAGER_ONUPDATEFAILED_ACTIONDATA = "DownloadManager-onUpdateFailed-actionData";
        keyMap.put(DOWNLOADMANAGER_ONUPDATEFAILED_ACTIONDATA, downLoadArrayList);
        // The rule string is broken across two lines only for length; it remains one literal.
        propStrList
                .add("cn.com.xy.sms.sdk.service.userportrayservice.UserFactPortrayService-startUpload-In-1|In|user|3|JsonAll|blockArray");

        propStrList.add("cn.com.xy.sms.sdk.dex.DexUtil-handerBubbleValueMap-In-1|In|user|3|JsonAll|jsonObject");

        propStrList
                .add("cn.com.xy.sms.sdk.service.notification.AppNotificationService-parseNotification-Out-5|Out|user|7|Map|resultMap");

        String SELF_KEY = "cn.com.xy.sms.sdk.service.notification.AppNotificationService-parseNotification-resultMap";
        String resMapKeys = "title_num,NEW_ADACTION";
        // Arrays.asList returns a fixed-size view. Wrapping it in a new ArrayList produces the
        // same kind of growable list that the loops above build element by element.
        keyMap.put(SELF_KEY, new ArrayList<String>(Arrays.asList(resMapKeys.split(","))));

        // This call comes last so that every collected rule is parsed in one pass. keyMap is
        // already complete by this point, because it is filled directly rather than through
        // initProps.
        initProps(propStrList);
    }

    // Each entry has the form key|read_type|log_name|arg_loc|type|prop_str
    public static void initProps(List<String> propStrList) {
        // Because the method is public, calling it again appends to the arrays already in proMap
        // rather than replacing them. A rule string passed twice therefore appears twice under its
        // key.
        for (String propStr : propStrList) {
            // The try block makes each entry independent. Any exception while splitting, indexing
            // or building the JSON object skips just that string, and the loop carries on with the
            // next one.
            try {
                // The pipe is escaped because split takes a regular expression, in which a bare |
                // means alternation and would match the empty string between every character.
                String[] props = propStr.split("\\|");
                // Strings with fewer than five fields are passed over here before any JSON is
                // built.
                if (props.length < 5) {
                    continue;
                }
                String key = props[0];
                String readType = props[1];
                String logName = props[2];
                String argLoc = props[3];
                String type = props[4];
                String propStrings = props[5];
                // Rules that share a key accumulate in one array, and the first rule seen for a
                // key creates that array.
                JSONArray list = proMap.get(key);
                if (list == null) {
                    list = new JSONArray();
                }
                // The JSON field names differ from the local variable names: readType is stored as
                // read_type and propStrings as prop_str. Anything reading proMap must use the JSON
                // names.
                JSONObject object = new JSONObject();
                object.put("read_type", readType);
                object.put("log_name", logName);
                object.put("arg_loc", argLoc);
                object.put("type", type);
                object.put("prop_str", propStrings);
                list.put(object);
                // Putting an array that is already in the map again changes nothing. For a new
                // key, this call is what registers the array.
                proMap.put(key, list);
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * This reads proMap directly. The static initializer has already filled the map by the time
     * this runs, because the class is initialized before its main method starts.
     */
    public static void main(String[] args) {
        JSONArray localAyyay = proMap.get("OperParsingHandler-operationHandler-In");
        System.out.println(localAyyay.toString());
    }
}
