/*
 * At the return of method_20743 on a class_1924, this swaps the collected shape list for the list
 * RunwayDeckCollision.withRunways builds from the level, the entity, the query box and that
 * original list.
 */
package com.example.tudursvehiclemod.mixin;

import com.example.tudursvehiclemod.entity.RunwayDeckCollision;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_265;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1924.class)
public interface RunwayDeckCollisionMixin {
    @Inject(method = "method_20743", at = @At("RETURN"), cancellable = true)
    private void tudursvehiclemod$addRunwayDecks(class_1297 entity, class_238 box, CallbackInfoReturnable<List<class_265>> cir) {
        // The negated comparison skips boxes whose method_995() is below 1.0E-7 and also NaN
        // results, since NaN >= 1.0E-7 is false; receivers that are not a class_1937 keep the
        // original list.
        if (!((Object) this instanceof class_1937 level) || !(box.method_995() >= 1.0E-7)) {
            return;
        }
        // The original list is passed in so withRunways can build on it.
        cir.setReturnValue(RunwayDeckCollision.withRunways(level, entity, box, cir.getReturnValue()));
    }
}
