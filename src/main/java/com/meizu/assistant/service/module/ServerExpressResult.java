/*
 * Wraps a server reply of parcel records together with its time. toString joins the list through
 * ArrayUtil.joinCollection and prints null itself when the list is absent, so the helper is never
 * called with null.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.BeanClass;

import java.util.List;

/**
 * 服务端返回的快递数据
 */
@BeanClass
public class ServerExpressResult {
    public long time;
    public List<ServerExpressBean> parcelData;

    @Override
    public String toString() {
        return "ServerExpressResult{" +
                "time=" + time +
                ", parcelData=" + (parcelData != null ? ArrayUtil.joinCollection(parcelData) : null) +
                '}';
    }
}
