/*
 * Holds a navigation result: a list of Path entries, the vehicle type, start and target locations,
 * and the requested vehicle. Each Path has a distance and an ordered list of PathStep entries, and
 * each step has road names, a turn hint and an instruction. The step and road-name lists are
 * created on first add. The copy constructor lets subclasses start from an existing result.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.api.type.NavigateVehicle;
import com.meizu.assistant.tools.BeanClass;

import java.util.ArrayList;
import java.util.List;

@BeanClass
public class NavigateResultBean {

    private List<Path> paths;

    private NavigateVehicle type;

    private String fromLocation;

    private String targetLocation;


    private NavigateVehicle requestVehicle;

    public NavigateResultBean() {
    }

    /**
     * Copies field by field, so the paths list and its Path objects are shared with the source,
     * not cloned. A null argument leaves every field unset.
     */
    public NavigateResultBean(NavigateResultBean navigateResultBean) {
        if (navigateResultBean != null) {
            this.type = navigateResultBean.type;
            this.paths = navigateResultBean.paths;
            this.fromLocation = navigateResultBean.fromLocation;
            this.targetLocation = navigateResultBean.targetLocation;
            this.requestVehicle = navigateResultBean.requestVehicle;
        }
    }

    public NavigateResultBean(NavigateVehicle type) {
        this.type = type;
    }

    public NavigateVehicle getType() {
        return type;
    }

    public void setType(NavigateVehicle type) {
        this.type = type;
    }

    public List<Path> getPaths() {
        return paths;
    }

    public void setPaths(List<Path> paths) {
        this.paths = paths;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(String fromLocation) {
        this.fromLocation = fromLocation;
    }

    public String getTargetLocation() {
        return targetLocation;
    }

    public void setTargetLocation(String targetLocation) {
        this.targetLocation = targetLocation;
    }

    public NavigateVehicle getRequestVehicle() {
        return requestVehicle;
    }

    public void setRequestVehicle(NavigateVehicle requestVehicle) {
        this.requestVehicle = requestVehicle;
    }

    public static class Path {

        private List<PathStep> steps;

        private long distance;

        public void setDistance(long distance) {
            this.distance = distance;
        }

        /**
         * steps stays null until the first step is added, so a Path with no steps holds null
         * rather than an empty list. Steps keep the order in which they were added.
         */
        public void addStep(PathStep pathStep) {
            if (steps == null) {
                steps = new ArrayList<>();
            }
            steps.add(pathStep);
        }
    }

    public static class PathStep {

        private List<String> roadNames;
        private String turnHint;
        private String instruction;


        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        /**
         * Uses the same lazy creation as addStep: roadNames is null until the first name, and
         * duplicate or null names are kept as given.
         */
        public void addRoadName(String roadName) {
            if (roadNames == null) {
                roadNames = new ArrayList<>();
            }
            roadNames.add(roadName);
        }

        public void setTurnHint(String turnHint) {
            this.turnHint = turnHint;
        }
    }


}
