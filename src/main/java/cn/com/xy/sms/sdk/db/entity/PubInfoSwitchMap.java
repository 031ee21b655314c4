/*
 * Maps each TaskType ordinal to a case number from 1 to 3 so a switch can branch on it. The table
 * is sized to all constants, and any constant not listed keeps 0.
 */
package cn.com.xy.sms.sdk.db.entity;

final class PubInfoSwitchMap {
   static final int[] $SwitchMap$cn$com$xy$sms$sdk$db$entity$PubInfoUploadType$TaskType = new int[PubInfoUploadType.TaskType.values().length];

   static {
      // If a constant is absent from the loaded enum, the NoSuchFieldError is swallowed, so that
      // entry stays 0 and the other entries are still filled.
      try {
         $SwitchMap$cn$com$xy$sms$sdk$db$entity$PubInfoUploadType$TaskType[PubInfoUploadType.TaskType.UPLOAD_PUBINFO_SIGN_NEW.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$cn$com$xy$sms$sdk$db$entity$PubInfoUploadType$TaskType[PubInfoUploadType.TaskType.UPLOAD_PUBINFO_CMD.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$cn$com$xy$sms$sdk$db$entity$PubInfoUploadType$TaskType[PubInfoUploadType.TaskType.UPDATE_PUBINFO.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
