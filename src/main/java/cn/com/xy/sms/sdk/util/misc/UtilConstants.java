/*
 * Declares an empty final class with no fields or methods.
 */
package cn.com.xy.sms.sdk.util.misc;

public final class UtilConstants {
}
