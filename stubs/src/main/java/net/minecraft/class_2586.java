// Stand-in for Minecraft: BlockEntity.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    private final class_2338 pos;
    protected class_1937 field_11863;
    private boolean removed;
    private boolean dirty;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        // The state argument is ignored in this stub; the game's block entity keeps it as its
        // cached state.
        this.pos = pos.method_10062();
    }

    public class_2591<?> method_11017() {
        return type;
    }

    public class_2338 method_11016() {
        return pos;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    public boolean method_11015() {
        return removed;
    }

    public void method_11012() {
        removed = true;
    }

    /** Flags the block entity's data as changed (to be saved). */
    public void method_5431() {
        // Only sets a flag in this stub; the game's version also tells the world the block changed
        // and updates neighbouring comparators.
        dirty = true;
    }

    /** Called when the block is replaced: an inventory drops its contents into the world. */
    public void method_66473(class_2338 pos, class_2680 oldState) {
        if (this instanceof class_1263 inventory && field_11863 != null) {
            for (int i = 0; i < inventory.method_5439(); i++) {
                class_1799 stack = inventory.method_5441(i);
                if (!stack.method_7960()) field_11863.dropStack(pos, stack);
            }
        }
    }

    protected void method_11014(class_11368 view) {
        // The base type keeps no data of its own.
    }

    protected void method_11007(class_11372 view) {
        // The base type keeps no data of its own.
    }

    // Stand-in-own: the block entity's saved form (id, position and its own data).
    public class_2487 saveData() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", String.valueOf(class_7923.field_41181.method_10221(type)));
        nbt.method_10539("pos", new int[] {pos.method_10263(), pos.method_10264(), pos.method_10260()});
        method_11007(new class_11372(nbt));
        return nbt;
    }

    // Stand-in-own: reads the block entity's own data back from saveData's form.
    public void loadData(class_2487 nbt) {
        method_11014(new class_11368(nbt));
    }
}
