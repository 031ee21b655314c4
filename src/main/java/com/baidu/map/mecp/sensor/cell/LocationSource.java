/*
 * Singleton that holds a TelephonyManager from start until stop; getCellInfo picks the first
 * registered cell from getAllCellInfo.
 */
package com.baidu.map.mecp.sensor.cell;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The serving cell, read from the TelephonyManager while started.
 */
public class LocationSource {

    private static final LocationSource INSTANCE = new LocationSource();

    private TelephonyManager telephonyManager;

    public static LocationSource getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        // start must run before getCellInfo, otherwise getCellInfo returns null.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void stop() {
        telephonyManager = null;
    }

    /**
     * The registered cell, or null when stopped, not permitted or none is registered.
     */
    public CellInfo getCellInfo() {
        try {
            // A null list from getAllCellInfo is treated the same as no registered cell.
            List<CellInfo> cells = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
            if (cells != null) {
                for (CellInfo cell : cells) {
                    // The first registered entry in list order wins, and any later registered
                    // cells are ignored.
                    if (cell.isRegistered()) {
                        return cell;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
