package com.example.tudursvehiclemod.asset;

/** A muzzle position in vehicle-local model units (+Z forward); a weapon cycles through its offsets shot by shot. */
public record WeaponOffset(float x, float y, float z) {}
