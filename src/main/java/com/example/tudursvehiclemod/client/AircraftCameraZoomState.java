/*
 * Holds one camera distance for the whole client in a public static field, so the code that zooms
 * and the code that places the camera share the value.
 */
package com.example.tudursvehiclemod.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The third-person camera distance behind an aircraft, kept between frames. The camera pulls
 * back this far from the seat eye, stopping short of blocks.
 */
@Environment(EnvType.CLIENT)
public final class AircraftCameraZoomState {
    /**
     * Never built; the state lives only in the static field.
     */
    private AircraftCameraZoomState() {
    }

    /** Vanilla's third-person distance to start with; zooming changes it up to the config's maximum. */
    public static double currentDistance = 4.0D;
}
