/*
 * Holds one reminder event and answers questions about its place and timing. The location tests
 * read geo, address and addressType: hasLocation accepts either a geo or an address with its type,
 * while hasAddressOnly needs that address pair and no geo. isReminderDue combines the remind flag
 * or count with the event time minus reservedTime. equals and hashCode use the identity, time and
 * location fields but ignore remindFlag, remindCount and the tracking fields after them.
 */
package com.meizu.assistant.ui.module;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Smart Remind Event.
 */
public class SmartRemindEvent implements Serializable {

    public final long id;
    private final long parseId;
    public final String eventType;
    /**
     * time, geo and address can change after construction and take part in equals and hashCode, so
     * changing them while the event is held in a hash set or as a map key breaks lookup.
     */
    public long time;
    public final long reservedTime;
    public final long advanceCheckTime;
    public final long remindFlag;
    public final long remindCount;
    public String geo;
    public String address;
    public final String addressType;

    /**
     * Tracking values set after construction; the constructor leaves them at 0 and false, and
     * equals ignores them.
     */
    public long lastShowTime;
    public long lastNotifyTime;
    public long repeatCount;
    public boolean isRead;
    public long snoozeTime;

    public SmartRemindEvent(long id, long parseId, String eventType, long time, long reservedTime,
            long advanceCheckTime, long remindFlag, long remindCount, String geo, String address,
            String addressType) {
        this.id = id;
        this.parseId = parseId;
        this.eventType = eventType;
        this.time = time;
        this.reservedTime = reservedTime;
        this.advanceCheckTime = advanceCheckTime;
        this.remindFlag = remindFlag;
        this.remindCount = remindCount;
        this.geo = geo;
        this.address = address;
        this.addressType = addressType;
    }

    // Returns true if only has address and no Geo.
    public boolean hasAddressOnly() {
        return TextUtils.isEmpty(geo) && !TextUtils.isEmpty(address)
                && !TextUtils.isEmpty(addressType);
    }

    /**
     * Due when remindFlag or remindCount is non-zero and now is strictly past time minus
     * reservedTime; e.g. time 10000 and reservedTime 3000 become due once the clock passes 7000.
     */
    public boolean isReminderDue() {
        return (remindFlag != 0 || remindCount != 0)
                && System.currentTimeMillis() > time - reservedTime;
    }

    // Returns true if the event has a geo, or an address together with its type.
    public boolean hasLocation() {
        return !TextUtils.isEmpty(geo) || (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(addressType));
    }

    /**
     * Gives the same result as hasLocation.
     */
    public boolean isLocated() {
        return hasLocation();
    }

    /**
     * Joins type and id with two underscores, e.g. type "x" and id 5 give "x__5"; a null eventType
     * gives "null__5".
     */
    public String uniqueKey() {
        return eventType + "__" + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SmartRemindEvent that = (SmartRemindEvent) o;

        if (id != that.id)
            return false;
        if (parseId != that.parseId)
            return false;
        if (time != that.time)
            return false;
        if (reservedTime != that.reservedTime)
            return false;
        if (advanceCheckTime != that.advanceCheckTime)
            return false;
        if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null)
            return false;
        if (geo != null ? !geo.equals(that.geo) : that.geo != null)
            return false;
        if (address != null ? !address.equals(that.address) : that.address != null)
            return false;
        return addressType != null ? addressType.equals(that.addressType)
                : that.addressType == null;

    }

    /**
     * Folds each long by XOR of its high and low 32 bits and combines fields with factor 31, over
     * the same fields equals compares, with null strings adding 0.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (parseId ^ (parseId >>> 32));
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (int) (reservedTime ^ (reservedTime >>> 32));
        result = 31 * result + (int) (advanceCheckTime ^ (advanceCheckTime >>> 32));
        result = 31 * result + (geo != null ? geo.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (addressType != null ? addressType.hashCode() : 0);
        return result;
    }

    /**
     * Prints time as a Date in the default time zone; the remind and tracking fields are left out.
     */
    @Override
    public String toString() {
        return "SmartRemindEvent{" +
                "id=" + id +
                ", parseId=" + parseId +
                ", eventType='" + eventType + '\'' +
                ", time=" + new Date(time).toString() +
                ", reservedTime=" + reservedTime +
                ", advanceCheckTime=" + advanceCheckTime +
                ", geo='" + geo + '\'' +
                ", address='" + address + '\'' +
                ", addressType='" + addressType + '\'' +
                '}';
    }
}
