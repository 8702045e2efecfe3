/*
 * Keeps a route as two components: DRONE_ROUTE holds the raw waypoints in recorded order, and
 * DRONE_ROUTE_OFFSET holds one shift. Only the server writes them, through the use handlers. The
 * static getters hand out the waypoints and the offset separately, so whoever follows the route
 * must add the two together. A fresh book has neither component, and the getters turn that into an
 * empty list and a zero offset.
 */
package com.example.tudursvehiclemod.item;

import com.example.tudursvehiclemod.block.DroneRouteBookWaypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * A route of block waypoints for a fire-support center. Use on a block adds it as the next
 * waypoint; sneak + use on a block moves the whole route so its first waypoint lands there (the
 * offset); sneak + use in the air clears the route.
 */
public class DroneRouteBookItem extends class_1792 {
    /**
     * This zero shift is both the getter's default and the value written on clear, so a cleared
     * book and a fresh one read the same.
     */
    private static final class_2338 NO_OFFSET = new class_2338(0, 0, 0);

    public DroneRouteBookItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** The recorded waypoints, without the offset. */
    public static List<DroneRouteBookWaypoint> tudursvehiclemod$getWaypoints(class_1799 stack) {
        List<class_2338> route = stack.method_58694(ModComponents.DRONE_ROUTE);
        if (route == null) {
            return List.of();
        }
        // Copies each stored position into a waypoint by its three coordinates and keeps the
        // recorded order.
        return route.stream().map(pos -> new DroneRouteBookWaypoint(pos.method_10263(), pos.method_10264(), pos.method_10260())).toList();
    }

    /** Added to every waypoint when the route is used. */
    public static class_2382 tudursvehiclemod$getOffset(class_1799 stack) {
        class_2338 offset = stack.method_58694(ModComponents.DRONE_ROUTE_OFFSET);
        // Never returns null, so callers can always add the result to a waypoint.
        return offset == null ? NO_OFFSET : offset;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1657 user = context.method_8036();
        // Only the server edits the book; the client just reports the use.
        if (!(user instanceof class_3222 player)) {
            return class_1269.field_5812;
        }
        class_1799 stack = context.method_8041();
        class_2338 pos = context.method_8037().method_10062();
        List<class_2338> stored = stack.method_58694(ModComponents.DRONE_ROUTE);
        // Works on a fresh mutable copy, because the list written back below comes from
        // List.copyOf and cannot be changed in place.
        List<class_2338> route = stored == null ? new ArrayList<>() : new ArrayList<>(stored);
        if (player.method_5715()) {
            // Moving needs a first waypoint to anchor on. With none, nothing is stored, and a
            // result other than the usual success is returned.
            if (route.isEmpty()) {
                player.method_7353(class_2561.method_43471("message.tudursvehiclemod.drone_route_book.empty"), true);
                return class_1269.field_5814;
            }
            class_2338 first = route.getFirst();
            // The offset is the clicked block minus the first raw waypoint. Example: first
            // waypoint (10, 64, 20) and a sneak-use on (15, 70, 18) store the offset (5, 6, -2).
            // The waypoint list itself is left unchanged.
            stack.method_57379(ModComponents.DRONE_ROUTE_OFFSET, new class_2338(pos.method_10263() - first.method_10263(),
                    pos.method_10264() - first.method_10264(), pos.method_10260() - first.method_10260()));
            player.method_7353(class_2561.method_43469("message.tudursvehiclemod.drone_route_book.moved",
                    pos.method_10263(), pos.method_10264(), pos.method_10260()), true);
            return class_1269.field_5812;
        }
        // Stored without the offset, so the waypoint used later is exactly the clicked block.
        class_2382 offset = tudursvehiclemod$getOffset(stack);
        // Example: with offset (5, 6, -2), clicking (15, 70, 18) stores (10, 64, 20). Adding the
        // offset back later gives the clicked block again.
        route.add(new class_2338(pos.method_10263() - offset.method_10263(),
                pos.method_10264() - offset.method_10264(), pos.method_10260() - offset.method_10260()));
        stack.method_57379(ModComponents.DRONE_ROUTE, List.copyOf(route));
        // The count is taken after the add, so the first waypoint on an empty book is reported as
        // 1.
        player.method_7353(class_2561.method_43469("message.tudursvehiclemod.drone_route_book.added",
                route.size(), pos.method_10263(), pos.method_10264(), pos.method_10260()), true);
        return class_1269.field_5812;
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // A plain use in the air is left to other handling. Only a sneak-use clears the book.
        if (!user.method_5715()) {
            return class_1269.field_5811;
        }
        if (user instanceof class_3222 player) {
            class_1799 stack = user.method_5998(hand);
            // Both components are reset together, so a later add stores the clicked block exactly
            // as it is.
            stack.method_57379(ModComponents.DRONE_ROUTE, List.of());
            stack.method_57379(ModComponents.DRONE_ROUTE_OFFSET, NO_OFFSET);
            player.method_7353(class_2561.method_43471("message.tudursvehiclemod.drone_route_book.cleared"), true);
        }
        // Returned on both sides, although only the server branch changes the stack.
        return class_1269.field_5812;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 tooltipDisplay, Consumer<class_2561> textConsumer, class_1836 type) {
        // Counts the raw stored waypoints. The offset is not shown.
        textConsumer.accept(class_2561.method_43469("item.tudursvehiclemod.drone_route_book.waypoints",
                tudursvehiclemod$getWaypoints(stack).size()).method_27692(class_124.field_1080));
        textConsumer.accept(class_2561.method_43471("item.tudursvehiclemod.drone_route_book.usage").method_27692(class_124.field_1063));
    }
}
