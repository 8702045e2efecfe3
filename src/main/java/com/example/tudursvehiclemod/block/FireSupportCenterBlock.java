/*
 * A block that owns a FireSupportCenterBlockEntity, ticks it on the server side only, and passes
 * the block's redstone power to it both when placed and on every neighbour update. Using the
 * block, with or without an item, opens the entity's screen and then sends the entity's state to
 * that player through FireSupportNetworking. Each server-side hook first looks up the block entity
 * at the position and does nothing unless it is a FireSupportCenterBlockEntity.
 */
package com.example.tudursvehiclemod.block;

import com.example.tudursvehiclemod.network.FireSupportNetworking;
import com.example.tudursvehiclemod.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9904;

public class FireSupportCenterBlock extends class_2237 {
    /**
     * Rebuilds the block from its settings alone through the one-argument constructor;
     * method_53969 hands this codec back.
     */
    public static final MapCodec<FireSupportCenterBlock> CODEC = method_54094(FireSupportCenterBlock::new);

    public FireSupportCenterBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // Every state gets this same render type; the state argument is not read.
        return class_2464.field_11458;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new FireSupportCenterBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // Only the server world gets a ticker; the client gets null and never ticks. method_31618
        // gives null for any type other than FIRE_SUPPORT_CENTER, so the ticker only ever gets a
        // FireSupportCenterBlockEntity.
        return world.method_8608()
                ? null
                : method_31618(
                        type,
                        ModBlockEntities.FIRE_SUPPORT_CENTER,
                        (level, blockPos, blockState, blockEntity) -> FireSupportCenterBlockEntity.tick(level, blockPos, blockState, blockEntity)
                );
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
        // The parent placement logic runs first. The entity then gets its starting power at once
        // instead of waiting for the first neighbour update.
        super.method_9567(world, pos, state, placer, itemStack);
        if (world instanceof class_3218 serverWorld && world.method_8321(pos) instanceof FireSupportCenterBlockEntity blockEntity) {
            blockEntity.tudursvehiclemod$onRedstonePowerChanged(serverWorld, world.method_49803(pos));
        }
    }

    @Override
    protected void method_9612(class_2680 state, class_1937 world, class_2338 pos, class_2248 sourceBlock, class_9904 wireOrientation, boolean notify) {
        super.method_9612(state, world, pos, sourceBlock, wireOrientation, notify);
        // The current power value is passed on every neighbour update, whether or not it changed,
        // so telling real changes apart is left to the block entity.
        if (world instanceof class_3218 serverWorld && world.method_8321(pos) instanceof FireSupportCenterBlockEntity blockEntity) {
            blockEntity.tudursvehiclemod$onRedstonePowerChanged(serverWorld, world.method_49803(pos));
        }
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Both use paths go to the same helper, so an item in hand makes no difference.
        return tudursvehiclemod$openScreen(world, pos, player);
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return tudursvehiclemod$openScreen(world, pos, player);
    }

    private class_1269 tudursvehiclemod$openScreen(class_1937 world, class_2338 pos, class_1657 player) {
        if (world instanceof class_3218 serverWorld
                && player instanceof class_3222 serverPlayer
                && world.method_8321(pos) instanceof FireSupportCenterBlockEntity blockEntity) {
            // The screen is opened before the state is sent. The client applies state packets only
            // while a FireSupportScreenHandler is open, so sending them in the other order would
            // drop the packet.
            serverPlayer.method_17355(blockEntity);
            FireSupportNetworking.tudursvehiclemod$sendState(serverPlayer, serverWorld, blockEntity);
        }
        // The same result comes back on the client, and also when no matching block entity is
        // found.
        return class_1269.field_5812;
    }
}
