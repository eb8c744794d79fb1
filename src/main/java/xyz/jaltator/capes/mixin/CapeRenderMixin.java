/*
 * Replaces the class_8685 returned by method_52814 whenever CapeLoader finds a cape for this
 * object's method_5667 value, rebuilding the record around that cape and keeping the other three
 * components from the original.
 */
package xyz.jaltator.capes.mixin;

import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.jaltator.capes.cape.CapeLoader;

@Mixin(class_742.class)
public class CapeRenderMixin {

    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void theerrorexescapes$onGetSkin(CallbackInfoReturnable<class_8685> cir) {
        // The cast through Object lets the mixin treat itself as the target instance it is merged
        // into.
        class_742 player = (class_742)(Object)this;
        class_2960 customCape = CapeLoader.getCapeByUuid(player.method_5667());

        // When the lookup returns null, the original return value stays unchanged.
        if (customCape != null) {
            class_8685 old = cir.getReturnValue();

            // Both accessors return the same identifier, so one asset object can fill two slots.
            class_12079.class_12081 capeAsset = new class_12079.class_12081() {
                @Override public class_2960 comp_3626() { return customCape; }
                @Override public class_2960 comp_3627() { return customCape; }
            };

            // The custom cape texture is used for both the cape and the elytra.
            cir.setReturnValue(new class_8685(
                    old.comp_1626(), capeAsset, capeAsset, old.comp_1629(), old.comp_1630()
            ));
        }
    }
}
