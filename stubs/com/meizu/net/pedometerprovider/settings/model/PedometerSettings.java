/*
 * Stand-in for the step-counter library's stored settings. Not that library.
 */
package com.meizu.net.pedometerprovider.settings.model;

public class PedometerSettings extends com.meizu.net.pedometerprovider.client.model.PedometerSettings {
    public PedometerSettings(float weight) {
        this.weight = weight;
    }
}
