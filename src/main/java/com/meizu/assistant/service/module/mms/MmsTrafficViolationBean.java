/*
 * Plain holder for a traffic violation message. The fine, date and time stay raw text beside the
 * numeric d_t_violate, and nothing is parsed here.
 */
package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsTrafficViolationBean {
    // 车牌号
    public String num_car;
    // 罚款金额
    public String my_fine;
    // 车牌类型
    public String type_car;
    // 数据来源渠道，如广州、佛山
    public String na_channel;
    // 违规日期
    public String d_violate;
    // 违规时间
    public String t_violate;
    public long d_t_violate;
    // 违规详情
    public String detail_break;
}
