/*
 * Keeps the remotely steered vehicle as a single static entity id, which client code sets, clears
 * back to null and reads.
 */
package com.example.tudursvehiclemod.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The vehicle this client is steering remotely (a drone), whose seat view the camera takes.
 */
@Environment(EnvType.CLIENT)
public final class RemoteControlState {
    private RemoteControlState() {
    }

    /** Entity id of the remotely controlled vehicle; {@code null} when none is. */
    public static Integer controlledEntityId;
}
