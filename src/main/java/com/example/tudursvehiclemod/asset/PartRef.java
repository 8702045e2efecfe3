package com.example.tudursvehiclemod.asset;

/** A named group of the vehicle's OBJ model (spinning parts, wheels, tracks, rotors ...). */
public record PartRef(String part) {}
