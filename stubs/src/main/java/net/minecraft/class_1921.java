// Stand-in for Minecraft: RenderLayer (a named layer bound to one texture; nothing is drawn).
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();
    private final String name;
    private final class_2960 texture;

    protected class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    // Stand-in-own: the layer of the given kind for a texture (one instance per pair, as the host caches them).
    public static class_1921 of(String name, class_2960 texture) {
        return LAYERS.computeIfAbsent(name + "[" + texture + "]", k -> new class_1921(name, texture));
    }

    // Stand-in-own: the bound texture.
    public class_2960 texture() {
        return texture;
    }

    @Override
    public String toString() {
        return name + "[" + Objects.toString(texture) + "]";
    }
}
