/* Stand-in for the config screen that AutoConfig generates, as text. */
package me.shedaniel.autoconfig;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import me.shedaniel.autoconfig.annotation.ConfigEntry;
import net.minecraft.class_437;

class ConfigScreen extends class_437 {
    private final ConfigHolder<?> holder;
    private final Object config;
    private final class_437 parent;
    private final String key;
    private final Map<String, String> lang;
    private final Map<Field, Object> edits = new HashMap<>();
    private String message = "Type option=value to edit, then save.";

    @SuppressWarnings("unchecked")
    ConfigScreen(ConfigHolder<?> holder, class_437 parent, String name) {
        super(name);
        this.holder = holder;
        this.config = holder.getConfig();
        this.parent = parent;
        this.key = "text.autoconfig." + name + ".";
        this.lang = new Gson().fromJson(new InputStreamReader(
                ClassLoader.getSystemResourceAsStream("assets/" + name + "/lang/en_us.json")), Map.class);
    }

    private String text(String key) {
        return lang.getOrDefault(this.key + key, this.key + key);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(text("title"));
        try {
            for (Field field : config.getClass().getFields()) {
                String option = "option." + field.getName();
                ConfigEntry.BoundedDiscrete bounds = field.getAnnotation(ConfigEntry.BoundedDiscrete.class);
                text.append("\n  " + text(option) + " (" + field.getName() + "): " + edits.getOrDefault(field, field.get(config))
                        + (bounds == null ? "" : " [" + bounds.min() + ".." + bounds.max() + "]"));
                if (field.isAnnotationPresent(ConfigEntry.Gui.Tooltip.class)) text.append("\n      " + text(option + ".@Tooltip"));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return text.append("\n" + message).toString();
    }

    /** Takes option=value, the value true or false or a whole number within bounds, or save. */
    @Override
    public class_437 type(String line) {
        String[] edit = line.strip().split("\\s*=\\s*", 2);
        try {
            if (edit[0].equals("save")) {
                for (Map.Entry<Field, Object> entry : edits.entrySet()) entry.getKey().set(config, entry.getValue());
                holder.save();
                return parent;
            }
            Field field = config.getClass().getField(edit[0]);
            ConfigEntry.BoundedDiscrete bounds = field.getAnnotation(ConfigEntry.BoundedDiscrete.class);
            // Only boolean fields and whole numbers are taken; AutoConfig's screen also builds
            // entries for other types such as strings, enums and decimals.
            Object value = field.getType() == boolean.class ? Map.of("true", true, "false", false).get(edit[1]) : Integer.valueOf(edit[1]);
            // An out-of-bounds value is refused with a message; AutoConfig shows a BoundedDiscrete
            // field as a slider, so such a value can't be entered.
            if (value == null || bounds != null && ((int) value < bounds.min() || (int) value > bounds.max())) throw new IllegalArgumentException();
            edits.put(field, value);
            message = "Changed " + edit[0];
        } catch (NoSuchFieldException | IllegalArgumentException | IndexOutOfBoundsException e) {
            message = "Refused " + line + ": no such option or value";
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
