/*
 * Holds one traffic violation record: date, time and timestamp as separate fields, fine,
 * description, province and plate details, with no logic of its own.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsTrafficViolationBean {
    // 违章日期
    public String d_violate;

    // 违章时分
    public String t_violate;

    // 违章时间戳
    public long d_t_violate;

    // 违章罚款
    public String my_fine;

    // 违章内容
    public String detail_break;

    // 违章省份
    public String na_channel;

    // 违章车牌
    public String num_car;

    // 车牌类型
    public String type_car;

}
