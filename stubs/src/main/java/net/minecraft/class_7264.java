// Stand-in for Minecraft: AbstractNbtNumber (a numeric NBT element).
package net.minecraft;

public interface class_7264 {
    Number number();
}
