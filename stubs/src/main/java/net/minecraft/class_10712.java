// Stand-in for Minecraft: TooltipDisplayComponent (which tooltip parts are shown).
package net.minecraft;

/**
 * Has no members in this stub, unlike Minecraft's TooltipDisplayComponent, which holds a
 * hide-tooltip flag and a set of hidden components.
 */
public final class class_10712 {
}
