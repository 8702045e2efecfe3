// Stand-in for Minecraft: Random (an entity's random source).
package net.minecraft;

import java.util.SplittableRandom;

public class class_5819 {
    /**
     * Values come from an unseeded SplittableRandom, unlike Minecraft's Random, which can be
     * created from a seed to repeat a sequence.
     */
    private final SplittableRandom random = new SplittableRandom();

    public double method_43058() {
        return random.nextDouble();
    }
}
