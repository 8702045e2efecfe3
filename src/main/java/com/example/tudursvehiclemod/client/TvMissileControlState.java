/*
 * Keeps the guided missile this client is flying as one static entity id, with null meaning none.
 */
package com.example.tudursvehiclemod.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The TV guided missile this client is flying, whose orientation the camera mirrors.
 */
@Environment(EnvType.CLIENT)
public final class TvMissileControlState {
    private TvMissileControlState() {
    }

    /** Entity id of the controlled missile; {@code null} when none is. */
    public static Integer controlledEntityId;
}
