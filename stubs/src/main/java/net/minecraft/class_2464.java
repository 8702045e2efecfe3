// Stand-in for Minecraft: BlockRenderType.
package net.minecraft;

public enum class_2464 {
    /**
     * Only the model constant exists in this stub; the game's enum also has an invisible one.
     */
    field_11458 // model
}
