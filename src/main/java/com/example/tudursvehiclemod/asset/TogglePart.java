package com.example.tudursvehiclemod.asset;

import java.util.List;

/**
 * A model group that moves between two poses (state 0 and 1), such as landing gear or a hatch.
 * State 1 turns the part by {@code angle} degrees about the axis through the pivot, then moves it by the offset.
 *
 * @param part        name of the group in the OBJ file.
 * @param trigger     what drives the toggle; "landing_gear" and "landing_gear_reversed" mark landing gear.
 * @param pivotX      pivot point, model units.
 * @param axisX       rotation axis (X by default).
 * @param angle       rotation at state 1, degrees.
 * @param offsetX     translation at state 1, model units.
 * @param childParts  parts that move with this one (read into PartLinks).
 * @param childWeapons weapons that move with this one (read into PartLinks).
 */
public record TogglePart(String part, String trigger,
                         float pivotX, float pivotY, float pivotZ,
                         float axisX, float axisY, float axisZ, float angle,
                         float offsetX, float offsetY, float offsetZ,
                         List<String> childParts, List<String> childWeapons) {}
