// Stand-in for Minecraft: FlyingItemEntity (a projectile drawn as an item).
package net.minecraft;

public interface class_3856 {
    class_1799 method_7495();
}
