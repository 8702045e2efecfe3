// Stand-in for Minecraft: TooltipType (basic or advanced tooltips).
package net.minecraft;

/**
 * Empty here, unlike Minecraft's TooltipType, which declares isAdvanced and the BASIC and ADVANCED
 * types.
 */
public interface class_1836 {
}
