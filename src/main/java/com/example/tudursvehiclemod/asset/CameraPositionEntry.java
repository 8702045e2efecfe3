package com.example.tudursvehiclemod.asset;

import java.util.Optional;

/**
 * A camera for one seat.
 *
 * @param seatIndex   seat whose occupant uses this camera.
 * @param x           camera position, vehicle-local model units (+Z forward).
 * @param fixedYaw    view yaw locked relative to the vehicle, in degrees, if set.
 * @param fixedPitch  view pitch locked relative to the vehicle, in degrees, if set.
 * @param forceCamera whether the view is forced to this camera even without a fixed angle.
 */
public record CameraPositionEntry(int seatIndex, float x, float y, float z,
                                  Optional<Double> fixedYaw, Optional<Double> fixedPitch,
                                  boolean forceCamera) {}
