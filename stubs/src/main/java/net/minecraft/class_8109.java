// Stand-in for Minecraft: DamageSources (the damage sources of a world).
package net.minecraft;

import java.util.Set;

public class class_8109 {
    private static final class_8110 EXPLOSION = new class_8110("explosion", Set.of(class_8103.field_42249));
    private static final class_8110 MOB_PROJECTILE = new class_8110("mob_projectile", Set.of(class_8103.field_42247));

    public class_1282 method_48819(class_1297 source, class_1297 attacker) {
        // Always plain explosion; Minecraft picks player_explosion when source and attacker are
        // both set.
        return new class_1282(EXPLOSION, source, attacker);
    }

    public class_1282 method_48811(class_1297 source, class_1297 attacker) {
        return new class_1282(MOB_PROJECTILE, source, attacker);
    }
}
