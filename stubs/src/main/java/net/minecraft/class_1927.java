// Stand-in for Minecraft: Explosion.
package net.minecraft;

public interface class_1927 {
    float method_55107();

    class_243 method_55109();

    /**
     * Only two values here, unlike Minecraft's DestructionType, which also has DESTROY_WITH_DECAY
     * and TRIGGER_BLOCK.
     */
    enum class_4179 {
        field_18685, // keep blocks
        field_18686  // destroy blocks
    }
}
