/*
 * Holds one set of cell and device readings as nullable Integer fields, filled one at a time
 * through setters, and turns them into a compact JSONObject with short keys. The caller sets
 * whichever values it has and then calls toJson. Fields that were never set, or were set to null,
 * are left out of the output.
 */
package com.rendazo.sx.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CellInfo2 implements Serializable {
    /**
     * Every field is a boxed Integer so that null can mean "not set". toJson then drops the key
     * instead of writing 0.
     */
    private Integer networkType;
    private Integer mcc;
    private Integer mnc;
    private Integer lac;
    private Integer cid;
    private Integer tac;
    private Integer signalType;
    private Integer pci;
    private Integer psc;
    private Integer source;
    private Integer network;
    private Integer battery;
    private Integer duration;
    private Integer accuracy;
    private Integer level;

    /**
     * Builds a new object on each call and writes only the non-null fields. If no setter has run,
     * the result is an empty object. For example, setMcc(460) and setLevel(3) give
     * {"mc":460,"lv":3}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if (networkType != null) {
            obj.put("t", networkType);
        }
        if (mcc != null) {
            obj.put("mc", mcc);
        }
        if (mnc != null) {
            obj.put("mn", mnc);
        }
        if (lac != null) {
            obj.put("l", lac);
        }
        if (cid != null) {
            obj.put("c", cid);
        }
        if (tac != null) {
            obj.put("ta", tac);
        }
        // signalType is written under the key "ci".
        if (signalType != null) {
            obj.put("ci", signalType);
        }
        if (pci != null) {
            obj.put("pi", pci);
        }
        if (psc != null) {
            obj.put("ps", psc);
        }
        if (source != null) {
            obj.put("s", source);
        }
        if (network != null) {
            obj.put("n", network);
        }
        if (battery != null) {
            obj.put("b", battery);
        }
        if (duration != null) {
            obj.put("d", duration);
        }
        if (accuracy != null) {
            obj.put("a", accuracy);
        }
        if (level != null) {
            obj.put("lv", level);
        }
        return obj;
    }

    /**
     * Every setter accepts null, which clears the field so that toJson leaves its key out again.
     */
    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    /**
     * getMcc is the only getter. The other fields can be read back only through toJson.
     */
    public Integer getMcc() {
        return mcc;
    }

    public void setMcc(Integer mcc) {
        this.mcc = mcc;
    }

    public void setMnc(Integer mnc) {
        this.mnc = mnc;
    }

    public void setLac(Integer lac) {
        this.lac = lac;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public void setTac(Integer tac) {
        this.tac = tac;
    }

    public void setSignalType(Integer signalType) {
        this.signalType = signalType;
    }

    public void setPci(Integer pci) {
        this.pci = pci;
    }

    public void setPsc(Integer psc) {
        this.psc = psc;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public void setNetwork(Integer network) {
        this.network = network;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
