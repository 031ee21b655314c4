/*
 * Maps upload addresses to generated fork keys and decides, per event, whether the event goes to a
 * separate address instead of the main upload path. SdkConfigManager.loadConfig hands the parsed
 * config to refreshForkData, which fills the parallel forkPaths/forkAddrs lists that
 * judgeForkUpload scans. getForkKey assigns a key to each address and persists it in
 * SharedPreferences. readRecord restores those pairs at construction, and getForkAddr and
 * getAllForkKeys read them back. The two key maps are static, so every instance shares them.
 */
package com.valrerex.analitics.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrerex.analitics.model.ForkStreamConfig;
import com.valrerex.analitics.model.SdkConfig;
import com.valrerex.analitics.report.Logger;
import com.valrerex.analitics.util.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 分发/记录信息管理类
 */
public class ForkManager {
    private static ForkManager instance=null;
    private Context context;
    /**
     * Holds addr to forkKey, while forkAddrMap holds the reverse pair; every write updates both
     * maps together.
     */
    private static Map<String, String> forkKeyMap = new HashMap<>();
    private static Map<String, String> forkAddrMap = new HashMap<>();
    /**
     * Copied from SdkConfig.getForkOn; judgeForkUpload scans forkPaths only when this equals 1.
     */
    private int forkState=0;
    /**
     * Parallel lists: forkPaths.get(i) is a split type (prefix, main field, type value) whose
     * target address is forkAddrs.get(i).
     */
    private List<String[]> forkPaths=new ArrayList<>();
    private List<String> forkAddrs=new ArrayList<>();

    public static ForkManager getInstance(){
        if (instance == null) {
            instance = new ForkManager();
        }
        return instance;
    }

    public ForkManager() {
        context = ContextHolder.getContext();
        // Runs once per instance, so the persisted pairs are in the maps before any getForkKey
        // lookup.
        readRecord();
    }

    //读取本地保存的 addr|forkKey 映射记录
    private void readRecord(){
        try {
            SharedPreferences sp = context.getSharedPreferences("SP_NAME_INFO", Context.MODE_PRIVATE);
            String record = sp.getString("SP_INFO_FORK_PATH_KEY_RECORD", "");
            Logger.log("readRecord : " + record);
            if (record != null && record.length() > 0) {
                //"aaa|A1314,bbb|AB234"
                String[] recordArray = record.split(",");
                // Each entry "addr|key" fills both directions. An entry without "|" throws, the
                // catch logs it, and entries after it are not read.
                for(int i=0;i<recordArray.length;i++){
                    String[] itemsRecord = recordArray[i].split("\\|");
                    forkKeyMap.put(itemsRecord[0], itemsRecord[1]);
                    forkAddrMap.put(itemsRecord[1], itemsRecord[0]);
                }
            }
        } catch (Exception e) {
            Logger.log("error when readRecord : "+e.getMessage());
        }
    }

    /**
     * 获取内存中缓存的addr对应的forkKey
     * 如果没有，则生成新的forkKey，存储在内存并缓存在preferences
     * @param addr
     * @return
     */
    public String getForkKey(String addr) {
        String forkKey = null;
        try {
            //从内存中取出
            if (forkKeyMap.containsKey(addr)) {
                forkKey = forkKeyMap.get(addr);
                Logger.log("getForkKey from map: " + forkKey);
            }
            //内存中没有对应的记录，生成新的forkKey，并保存
            if (forkKey == null || forkKey.length() == 0) {
                forkKey = CommonUtils2.generateForkKey(addr);
                //保存下来
                forkKeyMap.put(addr, forkKey);
                forkAddrMap.put(forkKey, addr);
                //保存到preference
                try {
                    SharedPreferences sp = context.getSharedPreferences("SP_NAME_INFO", Context.MODE_PRIVATE);
                    String record = sp.getString("SP_INFO_FORK_PATH_KEY_RECORD", "");
                    Logger.log("saveRecord before : " + record);
                    // Appends instead of rewriting, so the stored string grows by one "addr|key"
                    // pair per new address; the format relies on neither value containing "," or
                    // "|".
                    if (record.length() > 0) {
                        //存在其他的记录
                        record += ",";
                    }
                    //添加新的记录到上次的记录后面，用逗号隔开
                    record += addr + "|" + forkKey;
                    //修改缓存
                    sp.edit().putString("SP_INFO_FORK_PATH_KEY_RECORD", record).commit();
                    Logger.log("saveRecord end : " + record);
                } catch (Exception e1) {
                    Logger.log("error when saveRecord : "+e1.getMessage());
                }
                Logger.log("getForkKey new and save: " + forkKey);
            }
        } catch (Exception e) {
            Logger.log("error when getForkKey : "+e.getMessage());
        }
        return forkKey;
    }

    /**
     * 上传前的分发 判断是否符合分发的要求
     * forkStreamConfig的type形式：前缀#主字段#type值
     * @param actionType
     * @param items
     * @return
     */
    public String judgeForkUpload(String actionType, Map<String, String> items) {
        try {
            Logger.log("judgeForkUpload start: " + actionType);
            // The lists are matched by index, and the first matching config wins.
            if (this.forkState == 1 && forkPaths != null && forkPaths.size() > 0) {
                for (int i = 0; i < forkPaths.size(); i++) {
                    String[] path = forkPaths.get(i);
                    String addr = forkAddrs.get(i);
                    //字段一致：前缀、主字段
                    if (path[0].equals(actionType) && items.containsKey(path[1])) {
                        String action = items.get(path[1]);
                        if (action != null && action.length() > 0) {
                            //取出".*\\\"type\\\":\\\""中的最后的结束字母的位置
                            int pos = action.indexOf("\\\"type\\\":\\\"");
                            if (pos >= 0) {
                                pos += "\\\"type\\\":\\\"".length();
                                //取出type值
                                int pos2 = action.indexOf("\\\"", pos);
                                String typePath = action.substring(pos, pos2);
                                Logger.log("judgeForkUpload get type from action: " + typePath);
                                if (path[2].equals(typePath)) {
                                    //返回对应的forkStreamConfig.addr值
                                    String actionAddr = addr;
                                    Logger.log("judgeForkUpload need fork: " + path[0] + "  " + path[1] + "  " + path[2] + "   " + actionAddr);
                                    return actionAddr;
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            Logger.log("error when judgeForkUpload : "+e.getMessage());
        }
        // 返回null表接口不需要分流，继续主路
        return null;
    }

    /**
     * 从SdkConfig中提取,form数据，组装成[[page_view,page,jz_watch_view]]数据格式缓存
     * @param sdkConfig
     */
    public void refreshForkData(SdkConfig sdkConfig) {
        if (sdkConfig != null) {
            try {
                // forkState is set before the lists are rebuilt; an exception while building
                // leaves only the entries added before it.
                forkState = sdkConfig.getForkOn();
                //缓存之前先清除
                forkPaths.clear();
                forkAddrs.clear();
                if (sdkConfig.getForkStreamConfigs() != null && sdkConfig.getForkStreamConfigs().size() > 0) {
                    for (int i = 0; i < sdkConfig.getForkStreamConfigs().size(); i++) {
                        ForkStreamConfig forkStreamConfig = sdkConfig.getForkStreamConfigs().get(i);
                        if (forkStreamConfig.getType() != null && forkStreamConfig.getType().length() > 0) {
                            String[] itemsA = forkStreamConfig.getType().split("#");
                            Logger.log("refreshForkData type: " + forkStreamConfig.getType());
                            // Types that don't split into exactly three parts are dropped together
                            // with their addr, so both lists keep the same length.
                            if (itemsA.length == 3) { // [page_view,page,jz_watch_view]
                                forkPaths.add(itemsA);
                                forkAddrs.add(forkStreamConfig.getAddr());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log("error when refreshForkData : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * 根据forkkey来得到存入的地址并对其返回
     * @param forkKey
     * @return
     */
    public String getForkAddr(String forkKey) {
        String forkAddr = null;
        try {
            if (forkAddrMap.containsKey(forkKey)) {
                forkAddr = forkAddrMap.get(forkKey);
                return forkAddr;
            }
        } catch (Exception e) {
            Logger.log("error when getForkAddr : "+e.getMessage());
        }
        // Unknown keys, including null, get this fixed path instead of null.
        return "legacy/shm_video_interface/dataEventService";
    }

    /**
     * Returns every key of the reverse map in HashMap iteration order, which isn't guaranteed to
     * be stable.
     */
    public String[] getAllForkKeys() {
        String[] forkKeys = new String[forkAddrMap.size()];
        Iterator<String> itor = forkAddrMap.keySet().iterator();
        int index = 0;
        while (itor.hasNext()) {
            forkKeys[index] = itor.next();
            index++;
        }
        return forkKeys;
    }

    /**
     * Builds the per-key log file name; for example, key "AB234" gives "customInfo_AB234.log".
     */
    public String getCustomLogName(String dhForkKey) {
        return "customInfo_" + dhForkKey + ".log";
    }
}
