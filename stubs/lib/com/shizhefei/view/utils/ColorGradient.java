package com.shizhefei.view.utils;

/**
 * Stand-in for the shizhefei colour gradient: the colour at a step between two colours.
 */
public class ColorGradient {

    private final int startColor;
    private final int endColor;
    private final int steps;

    public ColorGradient(int startColor, int endColor, int steps) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.steps = steps;
    }

    /** Step 0 gives the start colour, step `steps` the end colour. */
    public int getColor(int step) {
        float f = Math.max(0, Math.min(steps, step)) / (float) steps;
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int from = (startColor >>> shift) & 0xff;
            int to = (endColor >>> shift) & 0xff;
            color |= Math.round(from + (to - from) * f) << shift;
        }
        return color;
    }
}
