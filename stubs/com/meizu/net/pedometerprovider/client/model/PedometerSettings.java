/*
 * Stand-in for the step-counter library's user settings. Not that library: the user's weight.
 */
package com.meizu.net.pedometerprovider.client.model;

public class PedometerSettings {
    protected float weight;

    public float getWeight() {
        return weight;
    }
}
