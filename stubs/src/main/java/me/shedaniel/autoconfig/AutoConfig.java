/* Stand-in for Cloth Config's AutoConfig. */
package me.shedaniel.autoconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import me.shedaniel.autoconfig.annotation.Config;
import net.minecraft.class_437;

public final class AutoConfig {
    private static final Map<Class<?>, ConfigHolder<?>> HOLDERS = new HashMap<>();

    public static <T extends ConfigData> void register(Class<T> type, BiFunction<Config, Class<T>, ConfigHolder<T>> serializer) {
        // Registering a class again replaces its holder here; AutoConfig throws for a class
        // already registered.
        HOLDERS.put(type, serializer.apply(type.getAnnotation(Config.class), type));
    }

    @SuppressWarnings("unchecked")
    public static <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> type) {
        return (ConfigHolder<T>) HOLDERS.get(type);
    }

    public static Supplier<class_437> getConfigScreen(Class<? extends ConfigData> type, class_437 parent) {
        return () -> new ConfigScreen(getConfigHolder(type), parent, type.getAnnotation(Config.class).name());
    }
}
