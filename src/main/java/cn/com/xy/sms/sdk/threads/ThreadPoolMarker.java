/*
 * Declares an empty package-private class with no members.
 */
package cn.com.xy.sms.sdk.threads;

final class ThreadPoolMarker {
}
