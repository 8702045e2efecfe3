package com.example.tudursvehiclemod.block;

/** One waypoint of a drone route book, in block coordinates before the book's offset. */
public record DroneRouteBookWaypoint(int x, int y, int z) {
}
