/*
 * Holds a bus-route reply as nested beans (route, then transit options, then segments, then bus
 * lines and a railway) and flattens it into a NavigateResultBean for the BUS vehicle. The only
 * logic is in toNavigateResultBean, which reads the fields directly and skips any null or empty
 * level. Each usable transit becomes one Path, and each segment with bus lines or a railway name
 * becomes one PathStep of that Path.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.api.module.NavigateResultBean;
import com.meizu.assistant.api.type.NavigateVehicle;
import com.meizu.assistant.tools.BeanClass;

import java.util.ArrayList;
import java.util.List;

@BeanClass
public class NavigationBusBean {
    /**
     * Root of the tree. When it is null, the conversion returns a result to which it has added no
     * path list.
     */
    private Route route;

    @BeanClass
    public static class Buslines {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @BeanClass
    public static class Bus {
        private List<Buslines> buslines;

        public void setBuslines(List<Buslines> buslines) {
            this.buslines = buslines;
        }

        public List<Buslines> getBuslines() {
            return buslines;
        }
    }

    @BeanClass
    public static class Railway {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @BeanClass
    public static class Segments {
        private Bus bus;
        private Railway railway;

        public void setBus(Bus bus) {
            this.bus = bus;
        }

        public Bus getBus() {
            return bus;
        }

        public Railway getRailway() {
            return railway;
        }

        public void setRailway(Railway railway) {
            this.railway = railway;
        }
    }

    @BeanClass
    public static class Transits {
        private long duration;
        private List<Segments> segments;

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        public void setSegments(List<Segments> segments) {
            this.segments = segments;
        }

        public List<Segments> getSegments() {
            return segments;
        }
    }

    @BeanClass
    public static class Route {
        private List<Transits> transits;

        public void setTransits(List<Transits> transits) {
            this.transits = transits;
        }

        public List<Transits> getTransits() {
            return transits;
        }
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }

    public NavigateResultBean toNavigateResultBean(){
        NavigateResultBean navigateResultBean = new NavigateResultBean(NavigateVehicle.BUS);
        // Returns before setPaths is called, so an empty or missing route adds no path list to the
        // result.
        if(route==null||route.transits==null||route.transits.size()==0){
            return navigateResultBean;
        }
        List<NavigateResultBean.Path>paths = new ArrayList<>();
        // The list is attached first and filled afterwards, so every Path added below ends up in
        // the attached list.
        navigateResultBean.setPaths(paths);
        for(Transits transits:route.transits){
            // A transit with no segments adds no Path at all.
            if(transits==null||transits.segments==null||transits.segments.size()==0)continue;
            NavigateResultBean.Path path = new NavigateResultBean.Path();
            // The transit's duration is copied unchanged into the path's distance field.
            path.setDistance(transits.duration);
            for(Segments segments:transits.segments){
                if(segments==null)continue;
                NavigateResultBean.PathStep pathStep = null;
                // The step is created only when there is at least one bus line. Each line's name
                // is added as a road name in list order, so two bus lines give one step with two
                // road names.
                if(segments.bus!=null&&segments.bus.buslines!=null&&segments.bus.buslines.size()>0){
                    pathStep = new NavigateResultBean.PathStep();
                    for(Buslines buslines:segments.bus.buslines){
                        pathStep.addRoadName(buslines.name);
                    }
                }
                // The railway name becomes the turn hint. A step is created here only if the bus
                // check made none, so a segment with both bus lines and a railway yields one step
                // that carries both.
                if(segments.railway!=null&&segments.railway.name!=null){
                    if(pathStep==null){
                        pathStep = new NavigateResultBean.PathStep();
                    }
                    pathStep.setTurnHint(segments.railway.name);
                }
                if(pathStep!=null)
                path.addStep(pathStep);
            }
            paths.add(path);
        }
        return navigateResultBean;
    }
}
