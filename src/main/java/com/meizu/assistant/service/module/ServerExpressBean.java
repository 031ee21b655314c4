/*
 * Carries one parcel record from the server: title and content text, three phone numbers, the mail
 * number, cpCode and cpName, logistics status with its description, the latest detail and
 * modification time, an order number, a flymeId, a more-info URL, the sender and an icon. Every
 * field is public and written directly with no validation, so any string may be null. toString
 * lists all twenty fields, quoting the strings and printing flymeId and isKD100NeedShow bare.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class ServerExpressBean {
    public String title;
    public String content;
    public String subPhone;
    public String senderPhone;
    public String officialPhone;
    public String mailNo;
    public String cpCode;
    public String cpName;
    public String logisticsStatus;
    public String logisticsStatusDesc;
    public String lastLogisticDetail;
    /**
     * Kept as a String rather than a number, so whatever time text arrives is preserved unparsed.
     */
    public String logisticsGmtModified;
    public String packageDyn;
    public String meizuOrderNo;
    /**
     * The only numeric field; it stays 0 when never assigned.
     */
    public long flymeId;
    public String moreInfoUrl;
    public String fromCp;
    public boolean isKD100NeedShow;
    public String sender;
    public String cpIcon;

    @Override
    public String toString() {
        return "ServerExpressBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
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
                ", packageDyn='" + packageDyn + '\'' +
                ", meizuOrderNo='" + meizuOrderNo + '\'' +
                ", flymeId=" + flymeId +
                ", moreInfoUrl='" + moreInfoUrl + '\'' +
                ", fromCp='" + fromCp + '\'' +
                ", isKD100NeedShow=" + isKD100NeedShow +
                ", sender='" + sender + '\'' +
                ", cpIcon='" + cpIcon + '\'' +
                '}';
    }
}
