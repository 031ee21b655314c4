/*
 * Stand-in for the push SDK's notification settings. Not that SDK: no
 * notification is shown by the stand-in, so it holds nothing.
 */
package com.meizu.cloud.pushsdk.notification;

public class NotificationSettings {
}
