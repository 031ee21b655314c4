/*
 * Holds one flight leg: flight number, departure date, time and timestamp, arrival timestamp,
 * departure and arrival city, airport and terminal, plus a list of connecting-flight records.
 * splitByTransfer turns a leg with one connection into two legs, using the clone support that
 * implementing Cloneable enables.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class MmsPlaneBean implements Cloneable{


    public long db_id;
    public String num_flight;
    public long d_t_arrive;
    public long d_t_depart;

    public String d_depart;
    public String t_depart;
    public String city_depart;
    public String airport_depart;
    public String terminal_depart;
    public String city_arrive;
    public String airport_arrive;
    public String terminal_arrive;


    // Transfer information
    public List<MmsPlaneTransferBean> transfer_flight_data_arr;

    /**
     * 按中转信息把一段航程拆成两段：出发地到中转地、中转地到目的地。
     */
    public static MmsPlaneBean[] splitByTransfer(MmsPlaneBean self, MmsPlaneTransferBean transfer_info) {
        MmsPlaneBean pre = null;
        try {
            // Object.clone copies field by field, so the first leg keeps self's flight number,
            // departure data and db_id, and holds the same transfer list object as self rather
            // than a copy.
            pre = (MmsPlaneBean) self.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If cloning throws, callers get an empty array, so they must check the length before
        // reading two legs; a null transfer_info instead throws NullPointerException at the first
        // field read below.
        if (pre == null) {
            return new MmsPlaneBean[0];
        }

        // The connection's departure city and airport become where the first leg lands; its
        // arrival terminal is blanked rather than left as self's final terminal.
        pre.city_arrive = transfer_info.city_depart_transfer;
        pre.airport_arrive = transfer_info.airport_depart_transfer;
        pre.terminal_arrive = "";
        // The transfer data has no arrival time either, so the first leg's is left unset.
        pre.d_t_arrive = 0;

        // Fields not set below keep their defaults: db_id is 0 and the transfer
        // list is null.
        MmsPlaneBean after = new MmsPlaneBean();

        after.num_flight = transfer_info.num_flight_transfer;
        after.d_depart = transfer_info.d_depart_transfer;
        after.t_depart = transfer_info.t_depart_transfer;
        after.d_t_depart = transfer_info.d_t_depart_transfer;
        after.city_depart = transfer_info.city_depart_transfer;
        after.airport_depart = transfer_info.airport_depart_transfer;
        after.terminal_depart = transfer_info.terminal_depart_transfer;

        // The second leg ends where the whole journey ends, so it takes self's arrival place and
        // timestamp unchanged.
        after.city_arrive = self.city_arrive;
        after.airport_arrive = self.airport_arrive;
        after.terminal_arrive = self.terminal_arrive;
        after.d_t_arrive = self.d_t_arrive;

        return new MmsPlaneBean[] {pre, after};
    }

    @Override
    public String toString() {
        return "MmsPlaneBean{" +
                "num_flight='" + num_flight + '\'' +
                ", d_depart='" + d_depart + '\'' +
                ", t_depart='" + t_depart + '\'' +
                ", d_t_depart=" + d_t_depart +
                ", d_t_arrive=" + d_t_arrive +
                ", city_depart='" + city_depart + '\'' +
                ", airport_depart='" + airport_depart + '\'' +
                ", terminal_depart='" + terminal_depart + '\'' +
                ", city_arrive='" + city_arrive + '\'' +
                ", airport_arrive='" + airport_arrive + '\'' +
                ", terminal_arrive='" + terminal_arrive + '\'' +
                ", transfer_flight_data_arr=" + transfer_flight_data_arr +
                ", db_id=" + db_id +
                '}';
    }
}
