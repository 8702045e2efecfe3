// Stand-in for Minecraft: ExplosionBehavior (block resistance, block breaking, entity damage).
package net.minecraft;

import java.util.Optional;

public class class_5362 {
    public class_5362() {
    }

    /** Blast resistance of the block or fluid, empty for air. */
    public Optional<Float> method_29555(class_1927 explosion, class_1922 world, class_2338 pos, class_2680 state, class_3610 fluid) {
        return state.method_26215() && fluid.method_15769() ? Optional.empty()
                : Optional.of(Math.max(state.method_26204().method_9520(), fluid.method_15760()));
    }

    public boolean method_29554(class_1927 explosion, class_1922 world, class_2338 pos, class_2680 state, float power) {
        return true;
    }

    public boolean method_55504(class_1927 explosion, class_1297 entity) {
        return true;
    }

    /** Damage falling off linearly to none at twice the power from the centre, times the exposure. */
    public float method_55115(class_1927 explosion, class_1297 entity, float exposure) {
        float range = explosion.method_55107() * 2.0F;
        double distance = Math.sqrt(entity.method_5707(explosion.method_55109())) / range;
        // Damage falls off linearly here; the game uses (e*e+e)/2*7*range+1, with e the falloff
        // times the exposure.
        return (float) Math.max(0.0, (1.0 - distance) * exposure * range * 4.0);
    }

    /** Knock-back factor; flying players are not pushed. */
    public float method_57007(class_1297 entity) {
        return entity instanceof class_1657 player && player.method_31549().field_7479 ? 0.0F : 1.0F;
    }
}
