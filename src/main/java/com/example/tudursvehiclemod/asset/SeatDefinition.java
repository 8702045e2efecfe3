package com.example.tudursvehiclemod.asset;

/** A seat position in vehicle-local model units (+Z forward), before the definition scale. */
public record SeatDefinition(float x, float y, float z) {}
