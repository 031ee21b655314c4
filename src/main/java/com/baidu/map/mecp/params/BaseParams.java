package com.baidu.map.mecp.params;

/**
 * One group of device parameters an info provider collects; fields are sent as text.
 */
public abstract class BaseParams {
}
