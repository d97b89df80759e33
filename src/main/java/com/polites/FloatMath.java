/*
 * Declares float sine, cosine, ceiling, floor and square root as native static methods, with a
 * private constructor that blocks instantiation from outside the class.
 */
package com.polites;

public class FloatMath {
    private FloatMath() {
    }

    public native static float sin(float value);

    public native static float cos(float value);

    public native static float ceil(float value);

    public native static float floor(float value);

    public native static float sqrt(float value);

}
