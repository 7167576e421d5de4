/* Stand-in for the AMap search SDK's WalkStep: one leg of a walk, with its instruction, its action
 * at the start of the leg (empty for the leg that reaches the target) and its length in metres. */
package com.amap.api.services.route;

public class WalkStep {
    private final String instruction;
    private String action;
    private final float distance;

    WalkStep(String instruction, String action, float distance) {
        this.instruction = instruction;
        this.action = action;
        this.distance = distance;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public float getDistance() {
        return distance;
    }
}
