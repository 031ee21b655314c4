/*
 * Declares one release method for objects that hold resources to free.
 */
package com.meizu.advertise.api;

/**
 * 用于释放资源的接口
 */
public interface Releasable {
    void release();
}
