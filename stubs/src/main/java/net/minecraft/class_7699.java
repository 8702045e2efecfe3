// Stand-in for Minecraft: FeatureSet (the feature flags a content piece needs).
package net.minecraft;

import java.util.Set;

public final class class_7699 {
    private final Set<String> flags;

    class_7699(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    @Override
    public String toString() {
        return "FeatureSet" + flags;
    }
}
