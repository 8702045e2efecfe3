/*
 * Maps a skin id to a texture through DummyPilotSkinRegistry, so that any id, including an unknown
 * one, still yields a texture to draw.
 */
package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.asset.DummyPilotSkinRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/** Picks a dummy pilot's texture from its skin id. */
@Environment(EnvType.CLIENT)
public final class DummyPilotSkins {
    /**
     * Used whenever the registry returns null for an id. It lives under the mod's own namespace
     * and must ship with the mod's textures.
     */
    private static final class_2960 DEFAULT_TEXTURE =
            class_2960.method_60655("tudursvehiclemod", "textures/entity/dummy_pilot/default.png");

    private DummyPilotSkins() {
    }

    /** The skin's texture when DummyPilotSkinRegistry knows it, else the default pilot. */
    public static class_2960 tudursvehiclemod$getTexture(String skinId) {
        class_2960 texture = DummyPilotSkinRegistry.get(skinId);
        return texture != null ? texture : DEFAULT_TEXTURE;
    }
}
