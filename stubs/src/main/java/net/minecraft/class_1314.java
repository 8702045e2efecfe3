// Stand-in for Minecraft: PathAwareEntity (a mob; its AI can be switched off).
package net.minecraft;

public abstract class class_1314 extends class_1309 {
    private boolean aiDisabled;

    protected class_1314(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 method_26828() {
        return class_1309.method_26827().method_26867(class_5134.field_23717);
    }

    /**
     * Only stored; nothing here reads it, whereas Minecraft stops the mob's AI from ticking while
     * it is set.
     */
    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }
}
