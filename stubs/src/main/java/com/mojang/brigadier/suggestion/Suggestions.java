// Stand-in for Brigadier: Suggestions (completions; the stand-in keeps none).
package com.mojang.brigadier.suggestion;

import java.util.Collection;

public class Suggestions {
    /**
     * Drops the given suggestions; the public class keeps them with their range.
     */
    public Suggestions(Collection<Suggestion> suggestions) {
    }
}
