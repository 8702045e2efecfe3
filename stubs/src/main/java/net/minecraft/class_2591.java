// Stand-in for Minecraft: BlockEntityType (factory plus the blocks it belongs to).
package net.minecraft;

import java.util.Set;

public class class_2591<T extends class_2586> {
    /**
     * Both arguments are ignored in this stub; the game's type keeps the factory and block set to
     * create block entities and check which blocks they belong to.
     */
    public class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
    }

    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}
