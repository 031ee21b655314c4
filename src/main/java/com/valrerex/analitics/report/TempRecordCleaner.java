/*
 * Background thread that purges expired temporary records from DeviceInfoManager's two maps and
 * from DataCache, then signals cleanHandler so that flushTempRecords runs. Map keys are record
 * times in milliseconds, and an entry goes once its age reaches configManager.expireMillis.
 * Quality records are removed with DataCache.removeRecord; custom ones use removeCusRecord with
 * the record name for that key.
 */
package com.valrerex.analitics.report;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import com.valrerex.analitics.util.DataCache;

import org.json.JSONObject;

/**
 * 上传前遍历临时记录（质量事件/自定义事件），删除超过有效时长的记录，完成后通知Handler
 */
final class TempRecordCleaner extends Thread {
    final DeviceInfoManager configManager;
    TempRecordCleaner(DeviceInfoManager deviceInfoManager){
        super();
        this.configManager = deviceInfoManager;
    }
    @Override
    public final void run(){
        super.run();
        // The finally block sends the message even when cleaning throws, so flushTempRecords
        // always follows a run.
        try {
            Logger.log("start to do temp record data before upload size = "+ configManager.getTempRecords().size());
            // nowTime below is read once, so both maps are judged against the same instant.
            Map.Entry<Long,JSONObject> entry;
            //当前时间
            Long nowTime = new Date().getTime();
            //非自定义事件中
            if(configManager.hasTempRecords()){
                Iterator<Map.Entry<Long, JSONObject>> iterator = configManager.getTempRecords().entrySet().iterator();
                while (iterator.hasNext()){
                    entry = iterator.next();
                    // For example, with expireMillis 60000, a record stored 60000 ms ago is
                    // removed, while one stored 59999 ms ago stays.
                    if (nowTime - entry.getKey() >= configManager.expireMillis) {
                        DataCache.removeRecord(entry.getValue());
                        configManager.removeTempRecord(entry.getKey());
                        Logger.log("remove temp record json >= 1 min before upload: "+ entry.getKey());
                    }
                }
            }
            Logger.log("start to do temp cus record data before upload size = "+ configManager.getTempCusRecords().size());
            //自定义事件中
            if(configManager.hasTempCusRecords()){
                Iterator<Map.Entry<Long, JSONObject>> iterator = configManager.getTempCusRecords().entrySet().iterator();
                while (iterator.hasNext()){
                    entry = iterator.next();
                    if(nowTime - entry.getKey() >= configManager.expireMillis){
                        // The custom file name comes from the entry's key, so it is looked up
                        // before removeTempCusRecord drops that key.
                        DataCache.removeCusRecord(entry.getValue(),configManager.getCusRecordName(entry.getKey()));
                        configManager.removeTempCusRecord(entry.getKey());
                        Logger.log("remove temp cus record json >= 1 min before upload: "+ entry.getKey());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            //发送消息，告知任务已处理完成
            configManager.cleanHandler.sendEmptyMessage(0);
        }
    }
}
