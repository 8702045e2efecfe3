// Stand-in for Minecraft: ClientWorld (the client's copy of the world; fires client entity events).
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class class_638 extends class_1937 {
    public class_638() {
        super(true, class_1937.field_25179);
    }

    // Stand-in-own: an entity arriving from the server.
    public void addEntity(class_1297 entity) {
        method_8649(entity);
    }

    /** A snapshot of the entities, safe to iterate while they change. */
    public java.util.List<class_1297> method_18112() {
        return java.util.List.copyOf(entities());
    }

    @Override
    protected void onEntityLoaded(class_1297 entity) {
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityUnloaded(class_1297 entity) {
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }
}
