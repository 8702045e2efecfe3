// Stand-in for Minecraft: BlockRenderView (blocks as seen by the renderer).
package net.minecraft;

/**
 * Adds nothing to BlockView here, unlike Minecraft's BlockRenderView, which adds lighting and tint
 * queries.
 */
public interface class_1920 extends class_1922 {
}
