package cn.com.xy.sms.sdk.Iservice;

/**
 * A rule that carries its own regex (STMatch). No caller reads a rule through this type.
 */
public interface RegexLoader {
}
