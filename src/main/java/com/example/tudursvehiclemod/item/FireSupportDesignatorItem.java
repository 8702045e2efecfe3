/*
 * A designator item that stores a dimension-and-position link to a fire-support center and drives
 * that center from a distance. Sneak-clicking a center block writes the link into the stack's
 * FIRE_SUPPORT_LINK component. Later uses on the server resolve the link through
 * tudursvehiclemod$findCenter, and then either toggle the center or send it a block target picked
 * by a ray. The tooltip reads the same component to show the linked coordinates.
 */
package com.example.tudursvehiclemod.item;

import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.block.FireSupportCenterBlock;
import com.example.tudursvehiclemod.block.FireSupportCenterBlockEntity;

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
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4208;

/** Links to a fire-support center (sneak + click on the block), then designates targets for it or toggles it remotely. */
public class FireSupportDesignatorItem extends class_1792 {
    public FireSupportDesignatorItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Returns the stored link, or null when the stack has never been linked; both the use paths
     * and the tooltip depend on that null.
     */
    public static class_4208 tudursvehiclemod$getLink(class_1799 stack) {
        return stack.method_58694(ModComponents.FIRE_SUPPORT_LINK);
    }

    /**
     * Only links when the holder sneaks on a FireSupportCenterBlock; any other click returns
     * field_5811 so ordinary block use goes on.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        if (context.method_8036() == null || !context.method_8036().method_5715()
                || !(world.method_8320(context.method_8037()).method_26204() instanceof FireSupportCenterBlock)) {
            return class_1269.field_5811;
        }
        // The component and chat message are written only on the server; the client still returns
        // field_5812 below so both sides agree the click was handled.
        if (world instanceof class_3218 && context.method_8036() instanceof class_3222 player) {
            context.method_8041().method_57379(ModComponents.FIRE_SUPPORT_LINK,
                    class_4208.method_19443(world.method_27983(), context.method_8037().method_10062()));
            player.method_7353(class_2561.method_43469("message.tudursvehiclemod.fire_support.linked",
                    context.method_8037().method_10263(), context.method_8037().method_10264(), context.method_8037().method_10260()), true);
        }
        return class_1269.field_5812;
    }

    /**
     * Remote use: sneaking toggles the linked center, while a plain use designates the looked-at
     * block, but only in DESIGNATOR target mode.
     */
    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Client calls end here with field_5812; all checks and messages happen on the server.
        if (!(world instanceof class_3218 serverWorld) || !(user instanceof class_3222 player)) {
            return class_1269.field_5812;
        }
        // A null result means findCenter has already told the player why, so the method just
        // fails.
        FireSupportCenterBlockEntity center = tudursvehiclemod$findCenter(serverWorld, player, user.method_5998(hand));
        if (center == null) {
            return class_1269.field_5814;
        }
        if (player.method_5715()) {
            center.tudursvehiclemod$setActive(serverWorld, !center.tudursvehiclemod$isActive(), player);
            return class_1269.field_5812;
        }
        if (center.tudursvehiclemod$getTargetMode() != FireSupportCenterBlockEntity.TargetMode.DESIGNATOR) {
            player.method_7353(class_2561.method_43471("message.tudursvehiclemod.fire_support.not_designator_mode"), true);
            return class_1269.field_5814;
        }
        class_239 hit = player.method_5745(VehicleModServerConfig.get().fireSupportDesignatorRange, 1.0F, false);
        // The hit type is checked as well as the class, so a ray that reached the range limit
        // without striking a block goes to the no_block message.
        if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) {
            class_2338 target = blockHit.method_17777();
            // Recorded before designating because setDesignatedTarget may switch the center off.
            boolean wasActive = center.tudursvehiclemod$isActive();
            center.tudursvehiclemod$setDesignatedTarget(serverWorld, target, player);
            // The confirmation is skipped only when an active center became inactive during
            // designation. The distance is the rounded root of the squared distance: a target 30
            // and 40 blocks off on two axes gives 2500, shown as 50.
            if (!wasActive || center.tudursvehiclemod$isActive()) {
                player.method_7353(class_2561.method_43469("message.tudursvehiclemod.fire_support.designated",
                        target.method_10263(), target.method_10264(), target.method_10260(),
                        (int) Math.round(Math.sqrt(target.method_10262(center.method_11016())))), true);
            }
            return class_1269.field_5812;
        }
        player.method_7353(class_2561.method_43471("message.tudursvehiclemod.fire_support.no_block"), true);
        return class_1269.field_5814;
    }

    /**
     * Checks run in order (link present, same dimension, chunk loaded with a center entity there,
     * remote control enabled), and the first failure sends its own message and returns null.
     */
    private static FireSupportCenterBlockEntity tudursvehiclemod$findCenter(class_3218 world, class_3222 player, class_1799 stack) {
        class_4208 link = tudursvehiclemod$getLink(stack);
        if (link == null) {
            player.method_7353(class_2561.method_43471("message.tudursvehiclemod.fire_support.not_linked"), true);
            return null;
        }
        if (!link.comp_2207().equals(world.method_27983())) {
            player.method_7353(class_2561.method_43471("message.tudursvehiclemod.fire_support.other_dimension"), true);
            return null;
        }
        // The loaded check comes first, so an unloaded chunk is reported as unreachable before the
        // block entity is read.
        if (!world.method_22340(link.comp_2208())
                || !(world.method_8321(link.comp_2208()) instanceof FireSupportCenterBlockEntity center)) {
            player.method_7353(class_2561.method_43471("message.tudursvehiclemod.fire_support.center_unreachable"), true);
            return null;
        }
        if (!center.tudursvehiclemod$isRemoteControlEnabled()) {
            player.method_7353(class_2561.method_43471("message.tudursvehiclemod.fire_support.remote_disabled"), true);
            return null;
        }
        return center;
    }

    /**
     * Linked stacks show the stored coordinates and unlinked ones a hint; the usage line is always
     * added.
     */
    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 tooltipDisplay, Consumer<class_2561> textConsumer, class_1836 type) {
        class_4208 link = tudursvehiclemod$getLink(stack);
        if (link != null) {
            textConsumer.accept(class_2561.method_43469("item.tudursvehiclemod.fire_support_designator.linked",
                    link.comp_2208().method_10263(), link.comp_2208().method_10264(), link.comp_2208().method_10260()).method_27692(class_124.field_1080));
        } else {
            textConsumer.accept(class_2561.method_43471("item.tudursvehiclemod.fire_support_designator.unlinked").method_27692(class_124.field_1063));
        }
        textConsumer.accept(class_2561.method_43471("item.tudursvehiclemod.fire_support_designator.usage").method_27692(class_124.field_1063));
    }
}
