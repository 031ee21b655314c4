/*
 * Holds the outcome of parsing one message: the sender number, body, slot id, a sign string, the
 * parsed items, and flags for retry and success. The error factory builds a failed result that
 * carries only its inputs and leaves sign and items null, so a caller that finds isSuccess() false
 * cannot rely on those two. Each Item pairs an int type with its text, and TYPE_EXPRESS names the
 * type value 12.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class SmsParsedWordsResult {
    public static final int TYPE_EXPRESS = 12;

    private String sign;
    private String phoneNum;
    private List<Item> items;
    private String body;
    private int slotId;
    private boolean fromRetry;
    /**
     * Defaults to false, so a bean filled only through setters counts as failed until
     * setSuccess(true) is called.
     */
    private boolean success;

    /**
     * success is set to false explicitly even though a new instance already starts false. items
     * stays null rather than becoming an empty list.
     */
    public static SmsParsedWordsResult error(String phoneNum,
                                             String body,
                                             int slotId,
                                             boolean fromRetry) {
        SmsParsedWordsResult result = new SmsParsedWordsResult();
        result.phoneNum = phoneNum;
        result.body = body;
        result.slotId = slotId;
        result.fromRetry = fromRetry;
        result.success = false;
        return result;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Stores the caller's list reference as given, and getItems returns that same reference, so
     * changes made through either are shared.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public boolean isFromRetry() {
        return fromRetry;
    }

    public void setFromRetry(boolean fromRetry) {
        this.fromRetry = fromRetry;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Includes the full body text, so the output carries the whole message contents.
     */
    @Override
    public String toString() {
        return "SmsParsedWordsResult{" +
                "sign='" + sign + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", items=" + items +
                ", body='" + body + '\'' +
                ", slotId=" + slotId +
                ", fromRetry=" + fromRetry +
                ", success=" + success +
                '}';
    }

    /**
     * Static nested, so an Item can be built without an outer instance. Its fields are
     * package-private and are read from other packages through the accessors.
     */
    @BeanClass
    public static class Item {
        int type;
        String text;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "type=" + type +
                    ", text='" + text + '\'' +
                    '}';
        }
    }
}
