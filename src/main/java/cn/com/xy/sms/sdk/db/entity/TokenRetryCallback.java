/*
 * Callback for a pubinfo request. On success it either asks NetUtil for a new token and posts the
 * same request again, or it prepares and uploads the held items and runs the next task. It hands
 * itself to the retry, so the retried request's outcome can come back to this same execute method.
 */
package cn.com.xy.sms.sdk.db.entity;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.net.NetUtil;

import java.util.List;

final class TokenRetryCallback implements XyCallBack {
   private String serverUrl;
   private String requestData;
   private List items;
   private PubInfoUploadType.TaskType nextStep;

   TokenRetryCallback(String serverUrl, String requestData, List items, PubInfoUploadType.TaskType nextStep) {
      this.serverUrl = serverUrl;
      this.requestData = requestData;
      this.items = items;
      this.nextStep = nextStep;
   }

   @Override
   public final void execute(Object... results) {
      if(results != null && results.length >= 2) {
         if(((Integer)results[0]).intValue() != 0) {
            return;
         }

         // The response text is searched for a token-failure code, and -1 is excluded before the
         // code is compared with 990008.
         int tokenFailedCode = NetUtil.getTokenFailedRstCode(results[1].toString());
         // Token rejected: fetch a new one and post the request again
         if(tokenFailedCode != -1 && "990008".equals(String.valueOf(tokenFailedCode))) {
            // Passes the saved server url and request body along with this callback, then returns
            // without uploading; the upload waits for a later successful response.
            NetUtil.requestNewTokenAndPostRequestAgain("990005", 0, 0, null, "pubinfo", this.serverUrl, 300000L, false, false, true, null, this.requestData, this, 1);
            return;
         }

         PubInfoUploadType.uploadItems(PubInfoUploadType.prepareItems(this.items));
         PubInfoUploadType.runTask(this.nextStep);
      }

   }
}
