// Stand-in for Minecraft: EntityRendererFactory (creates an entity renderer from the renderer context).
package net.minecraft;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T, ?> create(class_5618 context);

    // Context: what renderers are built with; here the model lookup by layer.
    final class class_5618 {
        private final Function<class_5601, class_630> models;

        // Stand-in-own: models come from the layers registered through Fabric's model layer registry, built fresh per request.
        public class_5618() {
            this(layer -> {
                EntityModelLayerRegistry.TexturedModelDataProvider provider = EntityModelLayerRegistry.get(layer);
                if (provider == null) throw new IllegalArgumentException("No model for layer " + layer);
                return provider.createModelData().method_32109();
            });
        }

        // Stand-in-own: context over a model lookup (layer -> fresh model part tree).
        public class_5618(Function<class_5601, class_630> models) {
            this.models = models;
        }

        // getPart: the model part tree of a registered layer.
        public class_630 method_32167(class_5601 layer) {
            return models.apply(layer);
        }
    }
}
