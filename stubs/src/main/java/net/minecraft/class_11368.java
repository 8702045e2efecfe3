// Stand-in for Minecraft: ReadView (reads saved data; backed by an NBT compound).
package net.minecraft;

public class class_11368 {
    private final class_2487 nbt;

    public class_11368(class_2487 nbt) {
        this.nbt = nbt;
    }

    // Stand-in-own: the compound read from.
    public class_2487 nbt() {
        return nbt;
    }

    public boolean method_71433(String key, boolean fallback) {
        return nbt.method_68566(key, fallback);
    }

    public String method_71428(String key, String fallback) {
        return nbt.method_68564(key, fallback);
    }

    public float method_71423(String key, float fallback) {
        return nbt.method_10580(key) instanceof class_2494 value ? value.value() : fallback;
    }

    public int method_71424(String key, int fallback) {
        return nbt.method_68083(key, fallback);
    }
}
