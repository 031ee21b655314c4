/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.com.xy.sms.sdk.db.entity;

final class PlaceholderEntity {
}
