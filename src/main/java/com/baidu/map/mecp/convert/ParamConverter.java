/*
 * Converts Android sensor objects into text-field parameter groups: a Location into
 * LocationParams, a CellInfo into CellInfoParams, and a WifiList into WifiParams. Each value
 * becomes a string with toString. A null or unsupported input yields a params object whose fields
 * stay null instead of throwing.
 */
package com.baidu.map.mecp.convert;

import android.location.Location;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

import com.baidu.map.mecp.params.CellInfoParams;
import com.baidu.map.mecp.params.LocationParams;
import com.baidu.map.mecp.params.WifiParams;
import com.baidu.map.mecp.util.wifi.WifiList;

/**
 * Turns sensor readings into the parameter groups the providers collect.
 */
public class ParamConverter {

    public static LocationParams toLocationParams(Location location) {
        LocationParams params = new LocationParams();
        // Set before the null check, so even a null location yields "-1".
        params.satelliteCount = "-1";
        if (location != null) {
            params.latitude = Double.toString(location.getLatitude());
            params.longitude = Double.toString(location.getLongitude());
            params.accuracy = Float.toString(location.getAccuracy());
            params.time = Long.toString(location.getTime());
            // Only extras that carry the satellites key replace the default; a count of 7, for
            // example, becomes "7".
            if (location.getExtras() != null && location.getExtras().containsKey("satellites")) {
                params.satelliteCount = Integer.toString(location.getExtras().getInt("satellites"));
            }
        }
        return params;
    }

    public static CellInfoParams toCellInfoParams(CellInfo cellInfo) {
        CellInfoParams params = new CellInfoParams();
        // GSM and WCDMA supply LAC and CID, while LTE supplies TAC and CI; setCell stores both
        // kinds in lac and cid. Other radio types and null leave all four fields null.
        if (cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cellInfo).getCellIdentity();
            setCell(params, id.getMcc(), id.getMnc(), id.getLac(), id.getCid());
        } else if (cellInfo instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cellInfo).getCellIdentity();
            setCell(params, id.getMcc(), id.getMnc(), id.getTac(), id.getCi());
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cellInfo).getCellIdentity();
            setCell(params, id.getMcc(), id.getMnc(), id.getLac(), id.getCid());
        }
        return params;
    }

    /**
     * Writes only the four identity fields; simState, networkType and wifiConnected are not set
     * here.
     */
    private static void setCell(CellInfoParams params, int mcc, int mnc, int lac, int cid) {
        params.mcc = Integer.toString(mcc);
        params.mnc = Integer.toString(mnc);
        params.lac = Integer.toString(lac);
        params.cid = Integer.toString(cid);
    }

    public static WifiParams toWifiParams(WifiList wifiList) {
        WifiParams params = new WifiParams();
        // A null list gives a null wifi field instead of calling formatDefault.
        params.wifi = wifiList == null ? null : wifiList.formatDefault();
        return params;
    }
}
