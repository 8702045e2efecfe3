// Stand-in for Minecraft: ScreenHandler (a menu: slots, shift-click moves, content sync).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    private final class_3917<?> type;
    public final int field_7763;
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final List<class_1799> trackedStacks = new ArrayList<>();
    private final List<class_3913> propertySources = new ArrayList<>();
    private final List<int[]> properties = new ArrayList<>();
    private int revision;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> method_17358() {
        return type;
    }

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        trackedStacks.add(class_1799.field_8037);
        return slot;
    }

    public abstract boolean method_7597(class_1657 player);

    public abstract class_1799 method_7601(class_1657 player, int slot);

    protected void method_17360(class_3913 delegate) {
        for (int i = 0; i < delegate.method_17389(); i++) properties.add(new int[] {delegate.method_17390(i)});
        propertySources.add(delegate);
    }

    /** The menu was closed; the stand-in has no cursor stack to hand back. */
    public void method_7595(class_1657 player) {
        // Closing flushes pending changes through method_7623, which Minecraft's onClosed doesn't
        // do.
        method_7623();
    }

    /** Gives the inventory's stacks back to the player; what doesn't fit is dropped. */
    protected void method_7607(class_1657 player, class_1263 inventory) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5441(i);
            if (stack.method_7960()) continue;
            player.method_31548().method_7394(stack);
            if (!stack.method_7960()) player.method_73183().dropStack(player.method_24515(), stack);
        }
    }

    /** Button clicks sent by the client's menu; false = not handled. */
    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    /** Copies changed slot contents and properties into the synced state; each change bumps the revision. */
    public void method_7623() {
        // Changes are only copied and counted; unlike Minecraft, no listener or client is told
        // here, which happens only through syncTo.
        int index = 0;
        for (class_3913 source : propertySources) {
            for (int i = 0; i < source.method_17389(); i++, index++) {
                if (properties.get(index)[0] != source.method_17390(i)) {
                    properties.get(index)[0] = source.method_17390(i);
                    revision++;
                }
            }
        }
        for (int i = 0; i < field_7761.size(); i++) {
            class_1799 current = field_7761.get(i).method_7677();
            if (!class_1799.method_7973(trackedStacks.get(i), current)) {
                trackedStacks.set(i, current.method_7972());
                revision++;
            }
        }
    }

    // setProperty: a synced value arriving on the client is written into its delegate.
    public void method_7606(int id, int value) {
        for (class_3913 source : propertySources) {
            if (id < source.method_17389()) {
                source.method_17391(id, value);
                return;
            }
            id -= source.method_17389();
        }
    }

    // Stand-in-own: hands the synced slot stacks and properties to the client's copy of this menu.
    public void syncTo(class_1703 client) {
        for (int i = 0; i < trackedStacks.size() && i < client.field_7761.size(); i++) {
            client.field_7761.get(i).method_53512(trackedStacks.get(i).method_7972());
        }
        for (int i = 0; i < properties.size(); i++) client.method_7606(i, properties.get(i)[0]);
    }

    /** Merges the stack into slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast) {
        boolean inserted = false;
        if (stack.method_7914() > 1) {
            for (int n = 0; n < endIndex - startIndex && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? endIndex - 1 - n : startIndex + n);
                class_1799 present = slot.method_7677();
                if (present.method_7960() || !class_1799.method_31577(stack, present)) continue;
                int max = slot.method_7676(present);
                int move = Math.min(stack.method_7947(), max - present.method_7947());
                if (move > 0) {
                    present.method_7933(move);
                    stack.method_7934(move);
                    slot.method_7668();
                    inserted = true;
                }
            }
        }
        for (int n = 0; n < endIndex - startIndex && !stack.method_7960(); n++) {
            class_1735 slot = field_7761.get(fromLast ? endIndex - 1 - n : startIndex + n);
            if (slot.method_7681() || !slot.method_7680(stack)) continue;
            int max = slot.method_7676(stack);
            slot.method_53512(stack.method_7971(Math.min(stack.method_7947(), max)));
            inserted = true;
            break;
        }
        return inserted;
    }
}
