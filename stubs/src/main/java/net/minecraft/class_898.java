// Stand-in for Minecraft: EntityRenderDispatcher (one renderer per entity type, built from the registered factories).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class class_898 {
    private final Map<class_1299<?>, class_897<?, ?>> renderers = new HashMap<>();
    private final class_5617.class_5618 context = new class_5617.class_5618();

    // getRenderer: built on first use from the factory registered for the entity's type (null when none).
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T, ?> method_3953(T entity) {
        // Renderers are built lazily on first lookup, unlike Minecraft, which builds every
        // renderer when resources reload.
        return (class_897<? super T, ?>) renderers.computeIfAbsent(entity.method_5864(), type -> {
            class_5617<?> factory = EntityRendererRegistry.get(type);
            return factory == null ? null : factory.create(context);
        });
    }

    // shouldRender: as on the real client, an entity whose type has no renderer is an error.
    public <E extends class_1297> boolean method_3950(E entity, class_4604 frustum, double x, double y, double z) {
        class_897<? super E, ?> renderer = method_3953(entity);
        if (renderer == null) throw new IllegalStateException("No renderer for " + entity.method_5864());
        return renderer.method_3933(entity, frustum, x, y, z);
    }

    // Stand-in-own: the filled render state of the entity through its renderer.
    public <E extends class_1297> class_10017 renderState(E entity, float tickProgress) {
        class_897<? super E, ?> renderer = method_3953(entity);
        if (renderer == null) throw new IllegalStateException("No renderer for " + entity.method_5864());
        return renderer.method_62425(entity, tickProgress);
    }
}
