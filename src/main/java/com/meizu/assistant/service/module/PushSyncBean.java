/*
 * Records per-category sync flags and whether any of them has been set. Each setter stores its int
 * and also marks dataSet, so hasData() can tell a populated bean from a freshly constructed one
 * even when every flag is 0. needSync() reports true when at least one of eight categories equals
 * exactly 1. The express-phone flag is stored and counts toward hasData(), but it has no effect on
 * needSync().
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class PushSyncBean {

    private int assistant_bookmark;
    private int assistant_todo;
    private int assistant_train;
    private int assistant_plane;
    private int assistant_hotel;
    private int assistant_traffic;
    private int assistant_credit;
    private int assistant_card_setting;
    // 不参与 needSync 判断
    private int assistant_express_phone;

    /**
     * Set by every setter and never cleared, so it stays false only while no setter has run.
     */
    private boolean dataSet;

    public boolean needSync() {
        return
                assistant_bookmark == 1
                        || assistant_todo == 1
                        || assistant_train == 1
                        || assistant_plane == 1
                        || assistant_hotel == 1
                        || assistant_traffic == 1
                        || assistant_credit == 1
                        || assistant_card_setting == 1;
    }

    public boolean hasData() {
        return dataSet;
    }

    public void setAssistant_bookmark(int assistant_bookmark) {
        this.assistant_bookmark = assistant_bookmark;
        dataSet = true;
    }

    public void setAssistant_todo(int assistant_todo) {
        this.assistant_todo = assistant_todo;
        dataSet = true;
    }

    public void setAssistant_train(int assistant_train) {
        this.assistant_train = assistant_train;
        dataSet = true;
    }

    public void setAssistant_plane(int assistant_plane) {
        this.assistant_plane = assistant_plane;
        dataSet = true;
    }

    public void setAssistant_hotel(int assistant_hotel) {
        this.assistant_hotel = assistant_hotel;
        dataSet = true;
    }

    public void setAssistant_traffic(int assistant_traffic) {
        this.assistant_traffic = assistant_traffic;
        dataSet = true;
    }

    public void setAssistant_credit(int assistant_credit) {
        this.assistant_credit = assistant_credit;
        dataSet = true;
    }

    public void setAssistant_card_setting(int assistant_card_setting) {
        this.assistant_card_setting = assistant_card_setting;
        dataSet = true;
    }

    public void setAssistant_express_phone(int assistant_express_phone) {
        this.assistant_express_phone = assistant_express_phone;
        dataSet = true;
    }
}
