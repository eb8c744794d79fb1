/*
 * Holds the per-source switches and check-order priorities, which AutoConfig stores as JSON under
 * the mod id and edits through its generated screen. load registers the class and must run before
 * any get call, because get only looks up the registered holder.
 */
package xyz.jaltator.capes.config;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import xyz.jaltator.capes.CapesMod;

@Config(name = CapesMod.MOD_ID)
public class CapesConfig implements ConfigData {

    // Source enable toggles
    @ConfigEntry.Gui.Tooltip
    public boolean enableNoRisk = true;

    @ConfigEntry.Gui.Tooltip
    public boolean enableLabyMod = true;

    @ConfigEntry.Gui.Tooltip
    public boolean enableOptifine = true;

    @ConfigEntry.Gui.Tooltip
    public boolean enableCosmetica = true;

    @ConfigEntry.Gui.Tooltip
    public boolean enableMinecraftCapesMod = true;

    @ConfigEntry.Gui.Tooltip
    public boolean enableCloaksPlus = true;

    // Priority order: 1 = checked first, 6 = checked last
    @ConfigEntry.BoundedDiscrete(min = 1, max = 6)
    @ConfigEntry.Gui.Tooltip
    public int priorityNoRisk = 1;

    /**
     * Equal priority values are not rejected here; CapeSource then falls back to declaration
     * order.
     */
    @ConfigEntry.BoundedDiscrete(min = 1, max = 6)
    @ConfigEntry.Gui.Tooltip
    public int priorityLabyMod = 2;

    @ConfigEntry.BoundedDiscrete(min = 1, max = 6)
    @ConfigEntry.Gui.Tooltip
    public int priorityOptifine = 3;

    @ConfigEntry.BoundedDiscrete(min = 1, max = 6)
    @ConfigEntry.Gui.Tooltip
    public int priorityCosmetica = 4;

    @ConfigEntry.BoundedDiscrete(min = 1, max = 6)
    @ConfigEntry.Gui.Tooltip
    public int priorityMinecraftCapesMod = 5;

    @ConfigEntry.BoundedDiscrete(min = 1, max = 6)
    @ConfigEntry.Gui.Tooltip
    public int priorityCloaksPlus = 6;

    /**
     * Called from CapesMod.onInitializeClient, which stores the returned instance in CONFIG.
     */
    public static CapesConfig load() {
        AutoConfig.register(CapesConfig.class, GsonConfigSerializer::new);
        return AutoConfig.getConfigHolder(CapesConfig.class).getConfig();
    }

    /**
     * Looked up through the holder on each call rather than kept, which is how CapeSource sees
     * current values.
     */
    public static CapesConfig get() {
        return AutoConfig.getConfigHolder(CapesConfig.class).getConfig();
    }
}
