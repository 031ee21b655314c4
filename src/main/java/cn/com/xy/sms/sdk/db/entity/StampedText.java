/*
 * Pairs two texts with their times; each starts as an empty string and zero.
 */
package cn.com.xy.sms.sdk.db.entity;

public final class StampedText {
   public String firstText = "";
   public long firstTime = 0L;
   public String secondText = "";
   public long secondTime = 0L;
}
