// Stand-in for Minecraft: EntityModelLayer (model id plus layer name).
package net.minecraft;

public record class_5601(class_2960 comp_2532, String comp_2533) {
    @Override
    public String toString() {
        return comp_2532 + "#" + comp_2533;
    }
}
