/*
 * Once a request reports success, this callback prepares and uploads the held items and then runs
 * the next upload task.
 */
package cn.com.xy.sms.sdk.db.entity;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;

import java.util.List;

final class PubInfoCallback implements XyCallBack {
   private List items;
   private PubInfoUploadType.TaskType nextStep;

   PubInfoCallback(List items, PubInfoUploadType.TaskType nextStep) {
      this.items = items;
      this.nextStep = nextStep;
   }

   @Override
   public final void execute(Object... results) {
      if(results != null && results.length >= 2) {
         // A result array with fewer than two entries, or a non-zero first result, stops here:
         // nothing is uploaded and the next task does not run.
         if(((Integer)results[0]).intValue() != 0) {
            return;
         }

         PubInfoUploadType.uploadItems(PubInfoUploadType.prepareItems(this.items));
         PubInfoUploadType.runTask(this.nextStep);
      }

   }
}
