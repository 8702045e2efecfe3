package com.example.tudursvehiclemod.asset;

/** Yaw and pitch limits of a weapon in degrees, relative to the vehicle body (negative pitch aims up). */
public record WeaponAimRange(float minYaw, float maxYaw, float minPitch, float maxPitch) {}
