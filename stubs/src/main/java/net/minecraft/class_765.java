// Stand-in for Minecraft: LightmapTextureManager (packed block / sky light values).
package net.minecraft;

public final class class_765 {
    public static final int field_32767 = method_23687(15, 15);

    // Block light in bits 4-7, sky light in bits 20-23.
    public static int method_23687(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int method_24186(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    public static int method_24187(int packed) {
        return (packed >>> 20) & 0xF;
    }
}
