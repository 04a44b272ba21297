// Stand-in of the Bukkit API (not Minecraft): a section of a configuration, read by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Object get(String path);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);

    /**
     * One-argument getters ignore defaults: an unset path gives null, 0 or false here, whereas
     * Bukkit falls back to the value in its default section.
     */
    default String getString(String path) { return getString(path, null); }
    default String getString(String path, String def) { Object value = get(path); return value == null ? def : value.toString(); }
    default int getInt(String path) { return getInt(path, 0); }
    default int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    default long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }
    default double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }
    default boolean getBoolean(String path) { return getBoolean(path, false); }
    default boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    default List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }
    default ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection section ? section : null; }

    default List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object value : list) if (value instanceof String || value instanceof Number || value instanceof Boolean) result.add(value.toString());
        return result;
    }
}
