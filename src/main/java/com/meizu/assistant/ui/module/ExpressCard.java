package com.meizu.assistant.ui.module;

/**
 * One parcel as the express list and card show it: a row of the server express table.
 */
public class ExpressCard {
    public long id;
    public String mailNo;
    public String cpCode;
    public String cpName;
    public String fromCp;
    public String subPhone;
    public String senderPhone;
    public String officialPhone;
    public long flymeId;
    /** sender flag */
    public String data1;
    /** carrier icon url */
    public String data2;
    public String logisticsStatus;
    public String logisticsStatusDesc;
    public String lastLogisticDetail;
    public String logisticsGmtModified;
    public long lastModifyTime;
    public String remark;
    public int canShow;
    public String meizuOrderNo;
    public String moreInfoUrl;
    public String cpIcon;

    /**
     * The parcel was sent by the user (the row's sender flag, data1, is "1").
     */
    public boolean isSend() {
        return "1".equals(data1);
    }

    /**
     * Takes the logistics state of a server answer for this parcel.
     */
    public void copyFrom(com.meizu.assistant.service.module.ServerExpressBean bean) {
        subPhone = bean.subPhone;
        senderPhone = bean.senderPhone;
        officialPhone = bean.officialPhone;
        mailNo = bean.mailNo;
        cpCode = bean.cpCode;
        cpName = bean.cpName;
        cpIcon = bean.cpIcon;
        logisticsStatus = bean.logisticsStatus;
        logisticsStatusDesc = bean.logisticsStatusDesc;
        lastLogisticDetail = bean.lastLogisticDetail;
        logisticsGmtModified = bean.logisticsGmtModified;
        meizuOrderNo = bean.meizuOrderNo;
        flymeId = bean.flymeId;
        moreInfoUrl = bean.moreInfoUrl;
        fromCp = bean.fromCp;
    }
}
