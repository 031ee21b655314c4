/*
 * Turns Android telephony cell data into BaseStation objects. The two public entry points check
 * the coarse-location permission, then pass the TelephonyManager to subclass hooks
 * (getBaseStation, getCellInfoList), and the protected helpers are there for those hooks to use.
 * Parsing runs as a chain from newest to oldest API: parseCellInfo falls back to
 * parseWcdmaCellInfo, which falls back to parseLegacyCellInfo, so a cell type or getter one level
 * cannot handle is retried by the next. The list helpers run one parser per entry and drop nulls,
 * while the parseFirst helpers read only the first entry. The parsers and entry points catch their
 * own exceptions and report failure as null or an empty list.
 */
package com.melvarex.cellinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.RequiresApi;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.melvarex.x.collect.model.BaseStation;
import com.melvarex.x.collect.util.CollectErrorListener;
import com.melvarex.x.collect.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply only the two TelephonyManager reads. Every other method is final except
 * parseCellLocation, which a subclass may override.
 */
public abstract class BaseStationCollector {
    /**
     * Returns one BaseStation or null. Without ACCESS_COARSE_LOCATION it reports PHONECOLLECT_1 to
     * the listener, if one is given, and returns null without touching the telephony data.
     */
    @SuppressLint({"MissingPermission"})
    @TargetApi(17)
    public final BaseStation collectBaseStation(Context context, CollectErrorListener errorListener) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (PermissionUtil.hasPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                BaseStation baseStation = getBaseStation(telephonyManager);
                // A null from the subclass hook is not final. The legacy path below can itself
                // return null when the CellLocation is neither CDMA nor GSM.
                if (baseStation != null) {
                    return baseStation;
                }
                // Fall back to the legacy cell location API
                return parseCellLocation(telephonyManager.getCellLocation());
            }
            // The listener is optional. When it is null, the missing permission shows up only as
            // the null return.
            if (errorListener != null) {
                errorListener.onError("PHONECOLLECT_1", "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            return null;
        } catch (Exception e) {
            // Exceptions are printed and folded into the same null as the no-cell case, so callers
            // cannot tell the two apart.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles the three cell types the API 17 classes cover: GSM, LTE and CDMA. Any other
     * CellInfo, including WCDMA and null (instanceof is false for null), yields null, and so does
     * an exception from any getter. Unlike the newer parsers it has no further fallback, so it is
     * the end of the chain.
     */
    @RequiresApi(api = 17)
    protected final BaseStation parseLegacyCellInfo(CellInfo cellInfo) {
        BaseStation baseStation = null;
        try {
            if ((cellInfo instanceof CellInfoGsm)) {
                baseStation = new BaseStation();
                baseStation.setRegistered(Boolean.valueOf(cellInfo.isRegistered()));
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                // Network type codes used by all the CellInfo parsers are 1 for GSM, 4 for LTE, 2
                // for CDMA and 3 for WCDMA. parseCellLocation sets none.
                baseStation.setNetworkType(Integer.valueOf(1));
                baseStation.setMcc(Integer.valueOf(cellIdentityGsm.getMcc()));
                baseStation.setMnc(Integer.valueOf(cellIdentityGsm.getMnc()));
                baseStation.setLac(Integer.valueOf(cellIdentityGsm.getLac()));
                baseStation.setCid(Integer.valueOf(cellIdentityGsm.getCid()));
                CellSignalStrength gsmSignalStrength = cellInfoGsm.getCellSignalStrength();
                // Signal fields are set only when a strength object is present. Otherwise this
                // method leaves asu level, level and dBm unset.
                if (gsmSignalStrength != null) {
                    baseStation.setAsuLevel(Integer.valueOf(gsmSignalStrength.getAsuLevel()));
                    baseStation.setLevel(Integer.valueOf(gsmSignalStrength.getLevel()));
                    baseStation.setDbm(Integer.valueOf(gsmSignalStrength.getDbm()));
                }
            } else if ((cellInfo instanceof CellInfoLte)) {
                baseStation = new BaseStation();
                baseStation.setRegistered(Boolean.valueOf(cellInfo.isRegistered()));
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                baseStation.setNetworkType(Integer.valueOf(4));
                baseStation.setMcc(Integer.valueOf(cellIdentityLte.getMcc()));
                baseStation.setMnc(Integer.valueOf(cellIdentityLte.getMnc()));
                // LTE identifies the cell by TAC, CI and PCI, so the LAC and CID setters are not
                // called for it.
                baseStation.setTac(Integer.valueOf(cellIdentityLte.getTac()));
                baseStation.setCi(Integer.valueOf(cellIdentityLte.getCi()));
                baseStation.setPci(Integer.valueOf(cellIdentityLte.getPci()));
                CellSignalStrength lteSignalStrength = cellInfoLte.getCellSignalStrength();
                if (lteSignalStrength != null) {
                    baseStation.setAsuLevel(Integer.valueOf(lteSignalStrength.getAsuLevel()));
                    baseStation.setLevel(Integer.valueOf(lteSignalStrength.getLevel()));
                    baseStation.setDbm(Integer.valueOf(lteSignalStrength.getDbm()));
                }
            } else if ((cellInfo instanceof CellInfoCdma)) {
                baseStation = new BaseStation();
                baseStation.setRegistered(Boolean.valueOf(cellInfo.isRegistered()));
                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                baseStation.setNetworkType(Integer.valueOf(2));
                // CDMA cells carry no MCC or MNC here. They are identified by network, base
                // station and system ids plus the integer latitude and longitude from
                // CellIdentityCdma.
                baseStation.setNetworkId(Integer.valueOf(cellIdentityCdma.getNetworkId()));
                baseStation.setBaseStationId(Integer.valueOf(cellIdentityCdma.getBasestationId()));
                baseStation.setSystemId(Integer.valueOf(cellIdentityCdma.getSystemId()));
                baseStation.setLatitude(Integer.valueOf(cellIdentityCdma.getLatitude()));
                baseStation.setLongitude(Integer.valueOf(cellIdentityCdma.getLongitude()));
                CellSignalStrength cdmaSignalStrength = cellInfoCdma.getCellSignalStrength();
                if (cdmaSignalStrength != null) {
                    baseStation.setAsuLevel(Integer.valueOf(cdmaSignalStrength.getAsuLevel()));
                    baseStation.setLevel(Integer.valueOf(cdmaSignalStrength.getLevel()));
                    baseStation.setDbm(Integer.valueOf(cdmaSignalStrength.getDbm()));
                }
            }
            // The raw CellInfo is attached only after a type matched, so the result carries both
            // the extracted fields and the source object.
            if (baseStation != null) {
                baseStation.setCellInfo(cellInfo);
            }
            return baseStation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * WCDMA identity classes need API 18, so they are parsed here and tagged type 3, with PSC
     * added. Every other input goes to parseLegacyCellInfo. For example, a CellInfoLte fails the
     * instanceof test, baseStation stays null, and the legacy parser builds it with type 4.
     */
    @RequiresApi(api = 18)
    protected final BaseStation parseWcdmaCellInfo(CellInfo cellInfo) {
        BaseStation baseStation = null;
        try {
            if ((cellInfo instanceof CellInfoWcdma)) {
                baseStation = new BaseStation();
                baseStation.setRegistered(Boolean.valueOf(cellInfo.isRegistered()));
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                baseStation.setNetworkType(Integer.valueOf(3));
                baseStation.setMcc(Integer.valueOf(cellIdentityWcdma.getMcc()));
                baseStation.setMnc(Integer.valueOf(cellIdentityWcdma.getMnc()));
                baseStation.setLac(Integer.valueOf(cellIdentityWcdma.getLac()));
                baseStation.setCid(Integer.valueOf(cellIdentityWcdma.getCid()));
                baseStation.setPsc(Integer.valueOf(cellIdentityWcdma.getPsc()));
                CellSignalStrength wcdmaSignalStrength = cellInfoWcdma.getCellSignalStrength();
                if (wcdmaSignalStrength != null) {
                    baseStation.setAsuLevel(Integer.valueOf(wcdmaSignalStrength.getAsuLevel()));
                    baseStation.setLevel(Integer.valueOf(wcdmaSignalStrength.getLevel()));
                    baseStation.setDbm(Integer.valueOf(wcdmaSignalStrength.getDbm()));
                }
            }
            // Returning inside the try means only a matched, fully parsed WCDMA cell skips the
            // fallback. If an exception strikes midway, the partial object is dropped, and the
            // legacy parser, which does not know WCDMA, then returns null for that cell.
            if (baseStation != null) {
                baseStation.setCellInfo(cellInfo);
                return baseStation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not WCDMA (or parsing failed): try the API 17 cell types
        return parseLegacyCellInfo(cellInfo);
    }

    /**
     * Newest parser, adding channel numbers from API 24 getters: ARFCN and BSIC for GSM, EARFCN
     * for LTE and UARFCN for WCDMA. It has no CDMA branch, so a CellInfoCdma passes through
     * parseWcdmaCellInfo to parseLegacyCellInfo, which builds it with type 2.
     */
    @RequiresApi(api = 24)
    protected final BaseStation parseCellInfo(CellInfo cellInfo) {
        BaseStation baseStation = null;
        try {
            if ((cellInfo instanceof CellInfoGsm)) {
                baseStation = new BaseStation();
                baseStation.setRegistered(Boolean.valueOf(cellInfo.isRegistered()));
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                baseStation.setNetworkType(Integer.valueOf(1));
                baseStation.setMcc(Integer.valueOf(cellIdentityGsm.getMcc()));
                baseStation.setMnc(Integer.valueOf(cellIdentityGsm.getMnc()));
                baseStation.setLac(Integer.valueOf(cellIdentityGsm.getLac()));
                baseStation.setCid(Integer.valueOf(cellIdentityGsm.getCid()));
                baseStation.setArfcn(Integer.valueOf(cellIdentityGsm.getArfcn()));
                baseStation.setBsic(Integer.valueOf(cellIdentityGsm.getBsic()));
                CellSignalStrength gsmSignalStrength = cellInfoGsm.getCellSignalStrength();
                if (gsmSignalStrength != null) {
                    baseStation.setAsuLevel(Integer.valueOf(gsmSignalStrength.getAsuLevel()));
                    baseStation.setLevel(Integer.valueOf(gsmSignalStrength.getLevel()));
                    baseStation.setDbm(Integer.valueOf(gsmSignalStrength.getDbm()));
                }
            } else if ((cellInfo instanceof CellInfoLte)) {
                baseStation = new BaseStation();
                baseStation.setRegistered(Boolean.valueOf(cellInfo.isRegistered()));
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                baseStation.setNetworkType(Integer.valueOf(4));
                baseStation.setMcc(Integer.valueOf(cellIdentityLte.getMcc()));
                baseStation.setMnc(Integer.valueOf(cellIdentityLte.getMnc()));
                baseStation.setTac(Integer.valueOf(cellIdentityLte.getTac()));
                baseStation.setCi(Integer.valueOf(cellIdentityLte.getCi()));
                baseStation.setPci(Integer.valueOf(cellIdentityLte.getPci()));
                baseStation.setEarfcn(Integer.valueOf(cellIdentityLte.getEarfcn()));
                CellSignalStrength lteSignalStrength = cellInfoLte.getCellSignalStrength();
                if (lteSignalStrength != null) {
                    baseStation.setAsuLevel(Integer.valueOf(lteSignalStrength.getAsuLevel()));
                    baseStation.setLevel(Integer.valueOf(lteSignalStrength.getLevel()));
                    baseStation.setDbm(Integer.valueOf(lteSignalStrength.getDbm()));
                }
            } else if ((cellInfo instanceof CellInfoWcdma)) {
                baseStation = new BaseStation();
                baseStation.setRegistered(Boolean.valueOf(cellInfo.isRegistered()));
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                baseStation.setNetworkType(Integer.valueOf(3));
                baseStation.setMcc(Integer.valueOf(cellIdentityWcdma.getMcc()));
                baseStation.setMnc(Integer.valueOf(cellIdentityWcdma.getMnc()));
                baseStation.setLac(Integer.valueOf(cellIdentityWcdma.getLac()));
                baseStation.setCid(Integer.valueOf(cellIdentityWcdma.getCid()));
                baseStation.setPsc(Integer.valueOf(cellIdentityWcdma.getPsc()));
                baseStation.setUarfcn(Integer.valueOf(cellIdentityWcdma.getUarfcn()));
                CellSignalStrength wcdmaSignalStrength = cellInfoWcdma.getCellSignalStrength();
                if (wcdmaSignalStrength != null) {
                    baseStation.setAsuLevel(Integer.valueOf(wcdmaSignalStrength.getAsuLevel()));
                    baseStation.setLevel(Integer.valueOf(wcdmaSignalStrength.getLevel()));
                    baseStation.setDbm(Integer.valueOf(wcdmaSignalStrength.getDbm()));
                }
            }
            // An exception from any getter, caught below, also leads to the fallback. The cell is
            // then re-read without the channel fields instead of being lost.
            if (baseStation != null) {
                baseStation.setCellInfo(cellInfo);
                return baseStation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the parser for older API levels
        return parseWcdmaCellInfo(cellInfo);
    }

    /**
     * Reads the older CellLocation API. It sets no network type, MCC, MNC or signal values, only
     * the identifiers the location object exposes plus the raw location. Any other subclass, or
     * null, yields null.
     */
    @RequiresApi(api = 5)
    protected BaseStation parseCellLocation(CellLocation cellLocation) {
        BaseStation baseStation = null;
        try {
            // The CDMA and GSM location classes are distinct types, so the order of these two
            // tests does not change the result.
            if ((cellLocation instanceof CdmaCellLocation)) {
                baseStation = new BaseStation();
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                int baseStationId = cdmaCellLocation.getBaseStationId();
                int baseStationLatitude = cdmaCellLocation.getBaseStationLatitude();
                int baseStationLongitude = cdmaCellLocation.getBaseStationLongitude();
                int networkId = cdmaCellLocation.getNetworkId();
                int systemId = cdmaCellLocation.getSystemId();
                baseStation.setBaseStationId(Integer.valueOf(baseStationId));
                baseStation.setNetworkId(Integer.valueOf(networkId));
                baseStation.setSystemId(Integer.valueOf(systemId));
                baseStation.setLatitude(Integer.valueOf(baseStationLatitude));
                baseStation.setLongitude(Integer.valueOf(baseStationLongitude));
            } else if ((cellLocation instanceof GsmCellLocation)) {
                baseStation = new BaseStation();
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                int cid = gsmCellLocation.getCid();
                int lac = gsmCellLocation.getLac();
                int psc = gsmCellLocation.getPsc();
                baseStation.setCid(Integer.valueOf(cid));
                baseStation.setLac(Integer.valueOf(lac));
                baseStation.setPsc(Integer.valueOf(psc));
            }
            if (baseStation != null) {
                baseStation.setCellLocation(cellLocation);
            }
            return baseStation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called by collectBaseStation only after the permission check passes. Returning null makes
     * the caller fall back to parseCellLocation.
     */
    protected abstract BaseStation getBaseStation(TelephonyManager telephonyManager);

    /**
     * List counterpart of collectBaseStation, with no legacy fallback: whatever getCellInfoList
     * returns is passed on as is, null included. A missing permission or an exception gives
     * Collections.EMPTY_LIST, which is immutable, so a caller that adds to the result must copy it
     * first.
     */
    @SuppressLint({"MissingPermission"})
    public final List<BaseStation> collectBaseStations(Context context, CollectErrorListener errorListener) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (PermissionUtil.hasPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                return getCellInfoList(telephonyManager);
            }
            if (errorListener != null) {
                errorListener.onError("PHONECOLLECT_1", "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            List emptyList = Collections.EMPTY_LIST;
            return emptyList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Its result reaches callers of collectBaseStations unchanged, with no null check in between.
     */
    protected abstract List<BaseStation> getCellInfoList(TelephonyManager telephonyManager);

    /**
     * Each entry goes through parseCellInfo and its fallback chain, and entries that yield null
     * are skipped, so the result can be shorter than the input. For example, three cells where one
     * is of an unknown type give two entries. A null or empty input returns the shared immutable
     * empty list, while a non-empty input with no parsable entry returns a new, mutable, empty
     * ArrayList.
     */
    @RequiresApi(api = 24)
    protected final List<BaseStation> parseAllCellInfo(List<CellInfo> cellInfoList) {
        if ((cellInfoList != null) && (cellInfoList.size() > 0)) {
            ArrayList baseStations = new ArrayList();
            for (int i = 0; i < cellInfoList.size(); i++) {
                BaseStation baseStation = parseCellInfo(cellInfoList.get(i));
                if (baseStation != null) {
                    baseStations.add(baseStation);
                }
            }
            return baseStations;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Same loop with only the API 17 parser, so WCDMA entries are always dropped and no channel
     * numbers are read.
     */
    @RequiresApi(api = 17)
    protected final List<BaseStation> parseAllLegacyCellInfo(List<CellInfo> cellInfoList) {
        if ((cellInfoList != null) && (cellInfoList.size() > 0)) {
            ArrayList baseStations = new ArrayList();
            for (int i = 0; i < cellInfoList.size(); i++) {
                BaseStation baseStation = parseLegacyCellInfo(cellInfoList.get(i));
                if (baseStation != null) {
                    baseStations.add(baseStation);
                }
            }
            return baseStations;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Only index 0 is read. If that first cell cannot be parsed, the result is null even when
     * later entries could be.
     */
    @RequiresApi(api = 17)
    protected final BaseStation parseFirstLegacyCellInfo(List<CellInfo> cellInfoList) {
        if ((cellInfoList != null) && (cellInfoList.size() > 0)) {
            return parseLegacyCellInfo(cellInfoList.get(0));
        }
        return null;
    }

    /**
     * First-entry variant using the full API 24 chain, so its result can include channel numbers.
     */
    @RequiresApi(api = 24)
    protected final BaseStation parseFirstCellInfo(List<CellInfo> cellInfoList) {
        if ((cellInfoList != null) && (cellInfoList.size() > 0)) {
            return parseCellInfo(cellInfoList.get(0));
        }
        return null;
    }

    /**
     * First-entry variant starting at the API 18 parser. Channel numbers are never read, but CDMA,
     * GSM and LTE still parse through the legacy fallback.
     */
    @RequiresApi(api = 18)
    protected final BaseStation parseFirstWcdmaCellInfo(List<CellInfo> cellInfoList) {
        if ((cellInfoList != null) && (cellInfoList.size() > 0)) {
            return parseWcdmaCellInfo(cellInfoList.get(0));
        }
        return null;
    }

    /**
     * List variant for API 18. It handles WCDMA directly and GSM, LTE and CDMA by fallback, all
     * without the channel fields, and like the others it skips entries that parse to null.
     */
    @RequiresApi(api = 18)
    protected final List<BaseStation> parseAllWcdmaCellInfo(List<CellInfo> cellInfoList) {
        if ((cellInfoList != null) && (cellInfoList.size() > 0)) {
            ArrayList baseStations = new ArrayList();
            for (int i = 0; i < cellInfoList.size(); i++) {
                BaseStation baseStation = parseWcdmaCellInfo(cellInfoList.get(i));
                if (baseStation != null) {
                    baseStations.add(baseStation);
                }
            }
            return baseStations;
        }
        return Collections.EMPTY_LIST;
    }
}
