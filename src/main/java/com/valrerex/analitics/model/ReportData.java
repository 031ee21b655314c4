/*
 * Single callback through which submitted data writes its own fields into the given ReportCache.
 */
package com.valrerex.analitics.model;

import com.valrerex.analitics.report.ReportCache;

/**
 * Data handed to the report cache with submitReport; it puts its fields into the cache.
 */
public interface ReportData {
    void combineInto(ReportCache cache);
}
