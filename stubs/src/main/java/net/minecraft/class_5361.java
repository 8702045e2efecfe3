// Stand-in for Minecraft: EntityExplosionBehavior (the exploding entity may veto block breaking).
package net.minecraft;

public class class_5361 extends class_5362 {
    private final class_1297 entity;

    public class_5361(class_1297 entity) {
        this.entity = entity;
    }

    /**
     * Blast resistance is not taken from the entity here, unlike the game's version.
     */
    @Override
    public boolean method_29554(class_1927 explosion, class_1922 world, class_2338 pos, class_2680 state, float power) {
        return entity.method_5853(explosion, world, pos, state, power);
    }
}
