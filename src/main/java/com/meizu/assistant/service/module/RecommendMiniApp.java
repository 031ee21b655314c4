/*
 * Holds a fetched list of recommended mini-app items together with their update time and tag ids;
 * toString prints the time and the items but not tagIds.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class RecommendMiniApp {
    // 推荐小程序列表获取时间
   public long updateTime;
   public String tagIds;
   public List<RecommendMiniAppItem> selectAppItems;

    @Override
    public String toString() {
        return "RecommendMiniApp{" +
                "updateTime=" + updateTime +
                ", selectAppItems=" + selectAppItems +
                '}';
    }
}
