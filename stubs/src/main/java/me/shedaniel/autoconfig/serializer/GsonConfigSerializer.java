/* Stand-in for AutoConfig's GsonConfigSerializer, holding the config too. */
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.annotation.Config;

public class GsonConfigSerializer<T extends ConfigData> implements ConfigHolder<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    private final T config;

    public GsonConfigSerializer(Config definition, Class<T> type) {
        file = Path.of("config", definition.name() + ".json");
        try {
            // A loaded file is used as read, without the validatePostLoad call AutoConfig makes on
            // a config after loading it.
            config = Files.exists(file) ? GSON.fromJson(Files.readString(file), type) : type.getConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!Files.exists(file)) save();
    }

    @Override public T getConfig() { return config; }

    @Override
    public void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(config));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
