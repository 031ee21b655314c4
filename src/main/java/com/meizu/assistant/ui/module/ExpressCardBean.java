/*
 * Holds one parcel-tracking card's data, mostly strings for the carrier, waybill, status and
 * contact numbers. fromServerExpressBean fills it from a ServerExpressBean, and toString renders
 * the fields as text.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.service.module.ServerExpressBean;
import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class ExpressCardBean extends BaseCardBean {
    /**
     * _id is not set by fromServerExpressBean, so it keeps whatever value the caller gave it.
     */
    public long _id;

    public String subPhone;
    public String senderPhone;
    public String officialPhone;
    public String mailNo;
    public String cpCode;
    public String cpName;
    public String logisticsStatus;
    public String logisticsStatusDesc;
    public String lastLogisticDetail;
    public String logisticsGmtModified;
    /**
     * expressRemark, canShow and isDeleted are also left unchanged by fromServerExpressBean.
     */
    public String expressRemark;
    public int canShow;
    public String meizuOrderNo;
    public long flymeId;
    public String moreInfoUrl;
    public String fromCp;
    public int isDeleted;

    /**
     * Copies fourteen server fields onto this object one by one, overwriting existing values even
     * with null. It returns this so the call can be chained after construction, and a null
     * argument throws NullPointerException on the first read.
     */
    public ExpressCardBean fromServerExpressBean(ServerExpressBean serverExpressBean) {
        this.subPhone = serverExpressBean.subPhone;
        this.senderPhone = serverExpressBean.senderPhone;
        this.officialPhone = serverExpressBean.officialPhone;
        this.mailNo = serverExpressBean.mailNo;
        this.cpCode = serverExpressBean.cpCode;
        this.cpName = serverExpressBean.cpName;
        this.logisticsStatus = serverExpressBean.logisticsStatus;
        this.logisticsStatusDesc = serverExpressBean.logisticsStatusDesc;
        this.lastLogisticDetail = serverExpressBean.lastLogisticDetail;
        this.logisticsGmtModified = serverExpressBean.logisticsGmtModified;
        this.meizuOrderNo = serverExpressBean.meizuOrderNo;
        this.flymeId = serverExpressBean.flymeId;
        this.moreInfoUrl = serverExpressBean.moreInfoUrl;
        this.fromCp = serverExpressBean.fromCp;
        return this;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not; isDeleted is the one
        // field left out.
        return "ExpressCardBean{" +
                "_id=" + _id +
                ", subPhone='" + subPhone + '\'' +
                ", senderPhone='" + senderPhone + '\'' +
                ", officialPhone='" + officialPhone + '\'' +
                ", mailNo='" + mailNo + '\'' +
                ", cpCode='" + cpCode + '\'' +
                ", cpName='" + cpName + '\'' +
                ", logisticsStatus='" + logisticsStatus + '\'' +
                ", logisticsStatusDesc='" + logisticsStatusDesc + '\'' +
                ", lastLogisticDetail='" + lastLogisticDetail + '\'' +
                ", logisticsGmtModified='" + logisticsGmtModified + '\'' +
                ", expressRemark='" + expressRemark + '\'' +
                ", canShow=" + canShow +
                ", meizuOrderNo='" + meizuOrderNo + '\'' +
                ", flymeId=" + flymeId +
                ", moreInfoUrl='" + moreInfoUrl + '\'' +
                ", fromCp='" + fromCp + '\'' +
                '}';
    }
}
