// Stand-in for Minecraft: DamageSource (type, direct source, attacker).
package net.minecraft;

public class class_1282 {
    private final class_8110 type;
    private final class_1297 source;

    public class_1282(class_8110 type, class_1297 source, class_1297 attacker) {
        this.type = type;
        // The attacker is dropped here; Minecraft keeps it.
        this.source = source;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return type.tags().contains(tag);
    }

    /** The entity that dealt the damage directly (the projectile). */
    public class_1297 method_5526() {
        return source;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.name() + ")";
    }
}
