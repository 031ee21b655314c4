/*
 * Returns the default time zone's short (style 0) standard-time name in the default locale.
 */
package com.meizu.assistant.tools;

import java.util.TimeZone;

public class TimeZoneUtil
{
  public static String getTimeZoneName()
  {
    return TimeZone.getDefault().getDisplayName(false, 0);
  }
}
