/*
 * Tracks, per number, sign and area code, the last query time of public info in a PublicQueryDao
 * table, with an in-memory map in front. Reads fill the map from the database. Writes update the
 * map at once and persist on the io scheduler.
 */
package cn.com.xy.sms.sdk.publicservice.pull;

import android.util.Log;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.query.PublicQueryDao;

import cn.com.xy.sms.base.scheduler.Schedulers;
import com.xy.bizport.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PubInfoQueryRepository {
    /**
     * Keyed by CommonUtils.buildKey over the three strings. Each instance has its own map, since
     * instances are created directly.
     */
    private Map<String, Long> queryTimeCache = new HashMap<>();
    private PublicQueryDao dao = new PublicQueryDao();

    public long getQueryTime(final String number, final String sign, final String areaCode){
        String key = CommonUtils.buildKey(new String[]{number, sign, areaCode});
        Long cache = queryTimeCache.get(key);
        long queryTime;
        if(cache == null){
            JSONObject json = dao.queryFirst("number=? AND sign=? AND area_code=?", number, sign, areaCode);
            if(json != null){
                queryTime = json.optLong("query_time");
                queryTimeCache.put(key, queryTime);
            }else{
                // A missing row is cached as 0, so later calls for the same triple also return 0
                // without a database query.
                queryTime = 0L;
                queryTimeCache.put(key, queryTime);
            }
        }else{
            queryTime = cache.longValue();
        }
        return queryTime;
    }

    public void saveQueryTime(final String number, final String sign, final String areaCode, final long queryTime){
        String key = CommonUtils.buildKey(new String[]{number, sign, areaCode});
        // The map is updated before the background write, so getQueryTime returns the new time
        // immediately. If the write fails, the failure is only logged and the map keeps the new
        // value.
        queryTimeCache.put(key, queryTime);

        Schedulers.io().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("number", number);
                    json.put("sign", sign);
                    json.put("area_code", areaCode);
                    json.put("query_time", queryTime);
                    dao.insertOrUpdate(json, "number=? AND sign=? AND area_code=?");
                }catch (Exception e){
                    LogManager.e("PublicService", "PubInfoQueryRepository saveQueryTime exception: " + Log.getStackTraceString(e));
                }
            }
        });
    }
}
