/*
 * Client entry point that registers and loads the cape configuration once at startup and keeps it
 * in the shared CONFIG field.
 */
package xyz.jaltator.capes;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.jaltator.capes.config.CapesConfig;

@Environment(EnvType.CLIENT)
public class CapesMod implements ClientModInitializer {

    public static final String MOD_ID = "janedoes-capes";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static CapesConfig CONFIG;

    @Override
    public void onInitializeClient() {
        CONFIG = CapesConfig.load();
        LOGGER.info("JaneDoe's Capes loaded!");
    }
}
