package com.meizu.assistant.api.manager;

import com.meizu.assistant.api.module.AddressTipBean;

import java.util.List;

/**
 * 查询输入提示接口<br/>
 * 根据用户输入的关键字获取建议查询列表
 */
public interface AddressTipService {
    /**
     * 建议查询地址点 获取对应回调
     */
    interface AddressTipCallback {
        /**
         * 建议查询地址点 获取成功
         *
         * @param info 建议查询信息
         */
        void onAddressTips(List<AddressTipBean> info);
    }

    /**
     * 获取建议查询地址点
     * @param keyword 关键字
     * @param city 搜索城市
     * @param region 区域
     */
    public void requestAddressTips(String keyword, String city, String region,AddressTipCallback addressTipCallback);
}
