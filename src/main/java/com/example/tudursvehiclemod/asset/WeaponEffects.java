package com.example.tudursvehiclemod.asset;

/**
 * Beyond-the-gun effects for a weapon: the tracer/illumination mix on the shot stream, and the
 * chance of status effects landing on a hit.
 */
public record WeaponEffects(int tracerRatio,
                            int tracerColor,
                            int tracerBrightness,
                            int illuminationTicks,
                            int illuminationDurationTicks,
                            float illuminationFallSpeed,
                            int illuminationColor,
                            int illuminationBrightness,
                            float illuminationRadius,
                            float statusEffectChance) {

    /** Default tracer color (ARGB). */
    public static final int DEFAULT_TRACER_COLOR = 0xFFFF9030;
    /** Default tracer emission brightness (0-15). */
    public static final int DEFAULT_TRACER_BRIGHTNESS = 8;
    /** Default illumination flare life in ticks (30 s). */
    public static final int DEFAULT_ILLUMINATION_DURATION_TICKS = 600;
    /** Default illumination fall speed in blocks/tick. */
    public static final float DEFAULT_ILLUMINATION_FALL_SPEED = 0.06f;
    /** Default illumination flare color (ARGB). */
    public static final int DEFAULT_ILLUMINATION_COLOR = 0xFFFFF0D0;
    /** Default illumination light intensity (max block-light). */
    public static final int DEFAULT_ILLUMINATION_BRIGHTNESS = 15;
    /** Default illumination light disc radius in blocks. */
    public static final float DEFAULT_ILLUMINATION_RADIUS = 32.0f;
    /** Upper validation cap for configured illumination radius in blocks. */
    public static final float MAX_ILLUMINATION_RADIUS = 64.0f;

    /** No tracers and default effect settings. */
    public static final WeaponEffects NONE = new WeaponEffects(0, DEFAULT_TRACER_COLOR, DEFAULT_TRACER_BRIGHTNESS, -1, DEFAULT_ILLUMINATION_DURATION_TICKS, DEFAULT_ILLUMINATION_FALL_SPEED, DEFAULT_ILLUMINATION_COLOR, DEFAULT_ILLUMINATION_BRIGHTNESS, DEFAULT_ILLUMINATION_RADIUS, 1.0f);

    /** True when the {@code shotIndex}-th shot (0-based) is a tracer round. */
    public boolean isTracerShot(int shotIndex) {
        // A ratio of zero or less means no tracers, and the check short-circuits before floorMod
        // could divide by zero. floorMod keeps negative indices in step: with ratio 4, shots 0, 4
        // and -4 are tracers, but shot -1 is not, since floorMod(-1, 4) is 3.
        return tracerRatio > 0 && Math.floorMod(shotIndex, tracerRatio) == 0;
    }

    /**
     * Uses the same ratio test as isTracerShot, so it is true exactly when some shot index can be
     * a tracer.
     */
    public boolean hasTracers() {
        return tracerRatio > 0;
    }
}
