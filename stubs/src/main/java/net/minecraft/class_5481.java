// Stand-in for Minecraft: OrderedText (one laid-out line of text, reduced to its characters).
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    String getString();
}
