/*
 * Consumes the reply to a batch url preview request for one url. Only status 3 with a JSON string
 * whose data array has a non-empty first object is used. That object is cached in cache.mapCache
 * under url, and requestKey is removed from cache.mapKeys. It is then delivered to callBack with
 * sender and code 24, and persisted through UrlPreviewService.saveToCache. Any other reply returns
 * early, leaving requestKey in mapKeys and callBack uncalled.
 */
package cn.com.xy.sms.sdk.service.urlpreview;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

final class BatchUrlCallBack
  implements XyCallBack
{
  private PerKeyCache cache;
  private String url;
  private String requestKey;
  private SdkCallBack callBack;
  private String sender;

  BatchUrlCallBack(PerKeyCache cache, String url, String requestKey, SdkCallBack callBack, String sender)
  {
    this.cache = cache;
    this.url = url;
    this.requestKey = requestKey;
    this.callBack = callBack;
    this.sender = sender;
  }

  @Override
  public final void execute(Object... objects)
  {
    try
    {
      if ((objects == null) || (objects.length <= 1))
        return;
      // A first element that is not an Integer, or a second that is not a String, throws a
      // ClassCastException, which the empty catch absorbs.
      int status = (Integer)objects[0];
      if (status != 3)
        return;
      JSONObject jsonObject = new JSONObject((String)objects[1]);
      JSONArray dataArray = jsonObject.optJSONArray("data");
      if (dataArray != null) {
        // A missing data array, an empty array or an empty first object ends processing here.
        if (dataArray.length() <= 0)
          return;
        JSONObject urlObject = dataArray.optJSONObject(0);
        if (urlObject == null)
          return;
        if (urlObject.length() == 0)
          return;
        cache.mapCache.put(this.url, urlObject);
        cache.mapKeys.remove(this.requestKey);
        XyUtil.doXycallBackResult(this.callBack, 1, urlObject, this.sender, 24);
        UrlPreviewService.saveToCache(this.url, urlObject);
      }
    } catch (Throwable t) {
    }
  }
}
