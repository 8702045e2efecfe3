// Stand-in for Minecraft: DataComponentTypes (the game's item stack components).
package net.minecraft;

import com.mojang.serialization.Codec;

/**
 * Minecraft saves the full styled text, not a plain string.
 */
public final class class_9334 {
    /** Custom display name of a stack (saved as its plain string). */
    public static final class_9331<class_2561> field_49631 = class_2378.method_10230(class_7923.field_49658,
            class_2960.method_60655("minecraft", "custom_name"), class_9331.<class_2561>method_57873()
                    .method_57881(Codec.STRING.xmap(class_2561::method_43470, class_2561::getString)).method_57880());
}
