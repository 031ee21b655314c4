package cn.com.xy.sms.base.util;

/**
 * Receives one result, such as a server response.
 */
public interface Consumer<T> {
	void accept(T t);
}
