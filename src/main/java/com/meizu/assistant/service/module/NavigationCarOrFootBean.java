/*
 * Holds a car or walking route reply as a list of paths, each made of road-named steps, and
 * converts it into a NavigateResultBean for whichever vehicle the caller passes. Each path that
 * has steps becomes one result Path, and each of its steps becomes a PathStep whose instruction is
 * the road.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.api.module.NavigateResultBean;
import com.meizu.assistant.api.type.NavigateVehicle;
import com.meizu.assistant.tools.BeanClass;

import java.util.ArrayList;
import java.util.List;

@BeanClass
public class NavigationCarOrFootBean {
    private List<Paths> paths;

    public void setPaths(List<Paths> paths) {
        this.paths = paths;
    }

    public List<Paths> getPaths() {
        return paths;
    }

    @BeanClass
    public static class Steps {
        private String road;

        public void setRoad(String road) {
            this.road = road;
        }

        public String getRoad() {
            return road;
        }
    }

    @BeanClass
    public static class Paths {
        private long duration;
        private List<Steps> steps;

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        public void setSteps(List<Steps> steps) {
            this.steps = steps;
        }

        public List<Steps> getSteps() {
            return steps;
        }
    }

    public NavigateResultBean toNavigateResultBean(NavigateVehicle navigateVehicle){
        NavigateResultBean navigateResultBean = new NavigateResultBean(navigateVehicle);
        // With no paths, the method returns before any path list is attached to the result.
        if(paths==null||paths.size()==0)return navigateResultBean;
        List<NavigateResultBean.Path>paths = new ArrayList<>();
        navigateResultBean.setPaths(paths);
        for(Paths path:this.paths){
            // A path with no steps is skipped, so the result can hold fewer Paths than the input.
            if(path==null||path.getSteps()==null||path.getSteps().size()==0)continue;
            NavigateResultBean.Path resultPath = new NavigateResultBean.Path();
            // As in the bus bean, the duration is stored as the distance.
            resultPath.setDistance(path.duration);
            for(Steps step:path.getSteps()){
                // Every step becomes one PathStep whose road is its instruction, kept in input
                // order.
                NavigateResultBean.PathStep pathStep=new NavigateResultBean.PathStep();
                pathStep.setInstruction(step.getRoad());
                resultPath.addStep(pathStep);
            }
            paths.add(resultPath);
        }
        return navigateResultBean;
    }
}
