// Stand-in for Minecraft: WriteView (writes saved data; backed by an NBT compound).
package net.minecraft;

public class class_11372 {
    private final class_2487 nbt;

    public class_11372(class_2487 nbt) {
        this.nbt = nbt;
    }

    // Stand-in-own: the compound written to.
    public class_2487 nbt() {
        return nbt;
    }

    public void method_71472(String key, boolean value) {
        nbt.method_10556(key, value);
    }

    public void method_71469(String key, String value) {
        nbt.method_10582(key, value);
    }

    public void method_71464(String key, float value) {
        nbt.method_10548(key, value);
    }

    public void method_71465(String key, int value) {
        nbt.method_10569(key, value);
    }
}
