/*
 * Supplies the mod menu's configuration screen, built by AutoConfig from CapesConfig with the
 * calling screen as parent.
 */
package xyz.jaltator.capes;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import xyz.jaltator.capes.cape.CapeLoader;
import xyz.jaltator.capes.config.CapesConfig;

/**
 * ModMenu integration.
 */
@Environment(EnvType.CLIENT)
public class CapesModMenuEntry implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> {
            // Cleared on every opening so lookups after the toggles or priorities change start
            // over; otherwise uuids already in NO_CAPE would stay capeless.
            CapeLoader.clearCache();
            return AutoConfig.getConfigScreen(CapesConfig.class, parent).get();
        };
    }
}
