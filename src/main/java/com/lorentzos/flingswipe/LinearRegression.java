/*
 * Fits a straight line once, in the constructor, and keeps only its slope and intercept. It
 * centres x and y on their means, divides the summed cross products by the summed squared x
 * deviations, and then places the line through the mean point.
 */
package com.lorentzos.flingswipe;

/**
 * Least-squares line y = slope * x + intercept through the given points.
 */
public class LinearRegression {
    private final double slope;
    private final double intercept;

    public LinearRegression(float[] x, float[] y) {
        // n comes from x alone, so y must be at least as long as x.
        int n = x.length;
        double sumX = 0, sumY = 0;
        for (int i = 0; i < n; i++) {
            sumX += x[i];
            sumY += y[i];
        }
        double meanX = sumX / n, meanY = sumY / n;
        double xx = 0, xy = 0;
        for (int i = 0; i < n; i++) {
            xx += (x[i] - meanX) * (x[i] - meanX);
            xy += (x[i] - meanX) * (y[i] - meanY);
        }
        // Example: x {0,1,2} and y {1,3,5} give means 1 and 3, xx 2 and xy 4, so slope 2 and
        // intercept 1. If all x are equal, xx is 0 and the double division yields infinity or NaN
        // rather than throwing.
        slope = xy / xx;
        intercept = meanY - slope * meanX;
    }

    public double slope() {
        return slope;
    }

    public double intercept() {
        return intercept;
    }
}
