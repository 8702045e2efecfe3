// Stand-in for Minecraft: PlayerManager.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }

    public int method_14568() {
        return 10;
    }

    // Stand-in-own: a player joins: listed and put into its world.
    public void add(class_3222 player) {
        if (!players.contains(player)) players.add(player);
        player.method_51469().addPlayer(player);
    }
}
