/*
 * Holds one launch-history entry as a sortable value. Identity is the type and package pair, while
 * the update time only decides the order, newest first.
 */
package com.meizu.flyme.quickcardsdk.history;

import android.support.annotation.NonNull;

import java.util.Objects;

public class AppRecords {
    /**
     * Comparable is raw, so compareTo casts its argument, and passing anything but an AppRecord
     * throws ClassCastException.
     */
    public static class AppRecord  implements Comparable{
        String type;  //来源类型
        String packageName; //来源名称
        long updateTime;

        @Override
        public int compareTo(@NonNull Object o) {
            return compareUpdateTime((AppRecord) o);
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AppRecord AppRecord = (AppRecord) o;
            // Equality and hashCode ignore updateTime, so two records for one package and type
            // collapse in a hash set even when their times differ.
            return  (Objects.equals(type, AppRecord.type) && Objects.equals(packageName, AppRecord.packageName));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, packageName);
        }

        public int compareUpdateTime(@NonNull AppRecord o) {
            // The arguments are swapped to sort in descending order: this=5 and o=9 give
            // Long.compare(9, 5) = 1, which places the newer record first.
            return Long.compare(o.updateTime, this.updateTime);
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
