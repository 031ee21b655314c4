/*
 * Holds nearby stations for a route. Each Entity is a station with its distance and the lines
 * passing it, and the nested beans mirror that shape. hasLines counts lines across all stations.
 * findBusStateList filters those lines by a requested line name and builds
 * BusRouteBean.RealTimeBusState objects. toString gives a one-line summary per station for
 * logging.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.ArrayList;
import java.util.List;

@BeanClass
public class YGKJRouteLines {
    public long updateTime;
    public String cityId;
    public String fromLngLat;
    public String toLngLat;
    private List<Entity> nearLines;

    public boolean hasLines() {
        return countLines() > 0;
    }

    /**
     * Sums the line list sizes of every station, so stations with 2 and 3 lines give 5. Null or
     * empty lists add nothing.
     */
    private int countLines() {
        int count = 0;
        if (nearLines != null && nearLines.size() > 0) {
            for (Entity entity: nearLines) {
                List<Line> lines = entity.lines;
                if (lines != null && lines.size() > 0) {
                    count += lines.size();
                }
            }
        }
        return count;
    }

    @Override
    public String toString() {
        StringBuilder sb= new StringBuilder(200);
        sb.append("YGKJRouteLines{");
        sb.append("station_count=");
        // A null station list prints as a count of 0.
        sb.append(nearLines != null? nearLines.size(): 0);
        sb.append(", updateTime=");
        sb.append(updateTime);
        if (nearLines != null && nearLines.size() > 0) {
            for (Entity entity: nearLines) {
                sb.append(",    [");
                sb.append(entity.sn);
                sb.append(" ");
                sb.append(entity.distance);
                sb.append("米: ");
                // describeLines returns null for a station without lines, and appending that
                // StringBuilder writes the text "null".
                sb.append(describeLines(entity));
                sb.append("]");
            }
        }
        return sb.toString();
    }

    /**
     * Returns null only when there is no station list. A null currLine yields an empty list,
     * because every station is skipped.
     */
    public List<BusRouteBean.RealTimeBusState> findBusStateList(String currLine, String fromStation, String toStation) {
        if (nearLines == null) {
            return null;
        }
        List<BusRouteBean.RealTimeBusState> result = new ArrayList<>();
        for (Entity entity : nearLines) {
            if (currLine != null && entity != null && entity.lines != null && entity.lines.size() > 0) {
                for (Line line : entity.lines) {
                    String lineName = line != null && line.line != null ? line.line.name : null;
                    if (lineName != null) {
                        // Only lines with state 0 and a stnState whose name matches currLine under
                        // BusRouteBean.isSameBusName produce a result.
                        if (line.state == 0 && line.stnState != null && BusRouteBean.isSameBusName(currLine, lineName)) {
                            // stnState.travelTime is passed as the first constructor argument and
                            // stnState.value as the second.
                            int speedMps = line.stnState.travelTime;
                            int distance = line.stnState.value;
                            // The station that owns the matching line is recorded as the arrival
                            // station, and the line's next station becomes the target.
                            String arriveStation = entity.sn;
                            String cityId = this.cityId;
                            String lineId = line.line.lineId;
                            String targetStationSn = line.nextStation != null ? line.nextStation.sn : null;
                            String lineStartStationSn = line.line.startSn;
                            String lineEndStationSn = line.line.endSn;
                            int direction = line.line.direction;
                            result.add(new BusRouteBean.RealTimeBusState(speedMps, distance, currLine, arriveStation, cityId, lineId, targetStationSn,
                                    lineStartStationSn, lineEndStationSn, direction, fromStation, toStation));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Joins a station's lines as "name-travelTime秒->nextStation", separated by ", ". For example,
     * two lines give "12-90秒->A, 15". Lines without a LineEntity are skipped.
     */
    private static StringBuilder describeLines(Entity nearLine) {
        if (nearLine == null || nearLine.lines == null || nearLine.lines.size() <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Line line: nearLine.lines) {
            if (line != null && line.line != null) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(line.line.name);
                if (line.stnState != null) {
                    sb.append("-").append(line.stnState.travelTime).append("秒");
                }
                if (line.nextStation != null) {
                    sb.append("->").append(line.nextStation.sn);
                }
            }
        }
        return sb;
    }

    @BeanClass
    public static class Entity {
        public String sId;
        public String sn;
        public int distance;
        public List<Line> lines;
    }

    @BeanClass
    public static class Line {
        public int state;
        public StationEntity nextStation;
        public StnState stnState;
        public LineEntity line;
        public StationEntity targetStation;
    }

    @BeanClass
    public static class StnState {
        public int value;
        public int travelTime;
        public String busId;
    }

    @BeanClass
    public static class StationEntity {
        public String sId;
        public String sn;
        public int order;
        public int distanceToSp;
    }

    @BeanClass
    public static class LineEntity {
        public String startSn;
        public String endSn;
        public String name;
        public String lineId;
        public String lineNo;
        public int direction;
    }

    public List<Entity> getNearLines() {
        return nearLines;
    }

    public void setNearLines(List<Entity> nearLines) {
        this.nearLines = nearLines;
    }
}
