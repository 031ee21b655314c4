/*
 * Handles the server reply to a batch url validity request. Status "1" fetches a new token and
 * posts the same postData again with this object as the callback, so the retry's reply returns
 * here. Status "0" with a non-empty JSON array body updates both UrlCheckRecordDao and
 * MatchCacheManager. Other statuses, short replies and malformed bodies are ignored.
 */
package cn.com.xy.sms.sdk.service.msgurlservice;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.db.entity.UrlCheckRecordDao;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONArray;

final class UrlBatchCheckCallBack
  implements XyCallBack
{
  private String requestUrl;
  private boolean forceCheck;
  private String postData;

  UrlBatchCheckCallBack(String requestUrl, boolean forceCheck, String postData)
  {
    this.requestUrl = requestUrl;
    this.forceCheck = forceCheck;
    this.postData = postData;
  }

  @Override
  public final void execute(Object... objects)
  {
    if ((objects == null) || (objects.length <= 0))
      return;
    String returnStatus = objects[0].toString();
    if (returnStatus.equals("1")) {
      // The retry reuses requestUrl, forceCheck and postData unchanged.
      NetUtil.requestNewTokenAndPostRequestAgain("URLValidity", this.requestUrl, 300000L, this.forceCheck, false, true, null, this.postData, this);
      return;
    }
    if (returnStatus.equals("0")) {
      if (objects.length < 2)
        return;
      String result = objects[1].toString();
      if (StringUtils.isNull(result))
        return;
      try {
        JSONArray jsonArray = new JSONArray(result);
        // Stored records are updated before the match cache; a parse or DAO failure skips the
        // remaining update and is swallowed.
        UrlCheckRecordDao.updateCheckResults(jsonArray);
        MatchCacheManager.updateCheckStatu(jsonArray);
      } catch (Throwable t) {
      }
    }
  }
}
