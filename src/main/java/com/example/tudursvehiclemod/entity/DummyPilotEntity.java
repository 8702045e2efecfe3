/*
 * Defines a living mannequin whose only state of its own is a skin id. The id is kept in tracked
 * data so that clients receive it, and it is saved and loaded under "Skin". Every write goes
 * through the setter, which turns a null or blank id into DEFAULT_SKIN, so readers never get an
 * empty id. The mannequin shows an empty stack in every slot, ignores equipment and refuses damage
 * while it rides.
 */
package com.example.tudursvehiclemod.entity;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * A mannequin that sits in a vehicle seat to show a crew member. It wears one of the dummy pilot
 * skins (DummyPilotSkinRegistry), saved with it; it holds nothing and takes no damage while
 * seated.
 */
public class DummyPilotEntity extends class_1309 {
    /**
     * Registry key of the skin a mannequin gets when none is set or the saved one is blank.
     */
    public static final String DEFAULT_SKIN = "tudursvehiclemod:default";

    // Tracked, so the client draws the pilot in its skin.
    private static final class_2940<String> SKIN = class_2945.method_12791(DummyPilotEntity.class, class_2943.field_13326);

    public DummyPilotEntity(class_1299<? extends DummyPilotEntity> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Builds this type's attribute set: the base living attributes with two overrides, 20.0 and
     * 0.0.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1309.method_26827()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.0);
    }

    public String tudursvehiclemod$getSkinId() {
        return method_5841().method_12789(SKIN);
    }

    public void tudursvehiclemod$setSkinId(String skin) {
        // Null, empty or whitespace-only ids become DEFAULT_SKIN, so the tracked value always
        // names a skin.
        method_5841().method_12778(SKIN, skin == null || skin.isBlank() ? DEFAULT_SKIN : skin);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Every new mannequin starts in DEFAULT_SKIN until a skin is set or loaded.
        builder.method_56912(SKIN, DEFAULT_SKIN);
    }

    /**
     * Refused outright while riding; off a seat the normal living damage handling applies.
     */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Seated crew only go down with their vehicle.
        return !method_5765() && super.method_64397(world, source, amount);
    }

    @Override
    protected void method_5749(class_11368 view) {
        super.method_5749(view);
        // A missing "Skin" key reads as DEFAULT_SKIN, and the setter also maps a saved blank
        // string to it.
        tudursvehiclemod$setSkinId(view.method_71428("Skin", DEFAULT_SKIN));
    }

    @Override
    protected void method_5652(class_11372 view) {
        super.method_5652(view);
        // Writes the current tracked skin, so it survives a reload.
        view.method_71469("Skin", tudursvehiclemod$getSkinId());
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        // Every slot reports the empty stack, so nothing is ever drawn or dropped from it.
        return class_1799.field_8037;
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        // A mannequin holds nothing: equipment is refused.
    }

    @Override
    public class_1306 method_6068() {
        return class_1306.field_6183;
    }
}
