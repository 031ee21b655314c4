package com.meizu.advertise.api;

/**
 * 广告交互接口
 */
public interface AdInteraction extends AdListener, Releasable {
}
