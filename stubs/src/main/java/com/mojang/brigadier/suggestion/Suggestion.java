// Stand-in for Brigadier: Suggestion (one completion replacing the input from start).
package com.mojang.brigadier.suggestion;

/**
 * Holds only a start; the public class holds a range and a tooltip.
 */
public record Suggestion(int start, String text) {
}
