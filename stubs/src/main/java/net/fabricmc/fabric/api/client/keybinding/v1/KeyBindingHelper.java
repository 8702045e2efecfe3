// Stand-in for Fabric API: keeps the mod's key bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;

@Environment(EnvType.CLIENT)
public final class KeyBindingHelper {
    private static final List<class_304> KEYS = new ArrayList<>();

    /**
     * A binding registered twice is simply added again in this stub, unlike Fabric API, which
     * throws when a binding or its translation key is registered twice.
     */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        KEYS.add(keyBinding);
        return keyBinding;
    }

    // Stand-in-own: every registered key binding, in registration order.
    public static List<class_304> keyBindings() {
        return List.copyOf(KEYS);
    }
}
