// Stand-in for Minecraft: DamageTypeTags.
package net.minecraft;

/**
 * Only three tags here; the real class defines many more.
 */
public final class class_8103 {
    private static final class_5321<class_2378<class_8110>> DAMAGE_TYPE = class_5321.method_29180(class_2960.method_60655("minecraft", "damage_type"));
    public static final class_6862<class_8110> field_42249 = tag("is_explosion");
    public static final class_6862<class_8110> field_42247 = tag("is_projectile");
    public static final class_6862<class_8110> field_45065 = tag("no_knockback");

    private static class_6862<class_8110> tag(String name) {
        return class_6862.method_40092(DAMAGE_TYPE, class_2960.method_60655("minecraft", name));
    }
}
