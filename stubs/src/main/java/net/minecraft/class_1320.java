// Stand-in for Minecraft: EntityAttribute (a named value with a default).
package net.minecraft;

public class class_1320 {
    private final String name;
    private final double defaultValue;

    public class_1320(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public double method_6169() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
