// Stand-in of the Bukkit API (not Minecraft): a configuration section kept in memory; nested maps become sections.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * The deep flag is ignored and only this section's own keys come back, whereas Bukkit with
     * deep true also lists every nested path.
     */
    @Override
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    @Override
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
            (child != null ? child : createSection(path.substring(0, dot))).set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection child = createSection(path);
            map.forEach((key, item) -> child.set(String.valueOf(key), item));
        } else {
            values.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        int dot = path.indexOf('.');
        if (dot < 0) values.put(path, section);
        else set(path, section);
        return section;
    }

    /** The values of this section, nested sections given back as maps. */
    public Map<String, Object> getValues(boolean deep) {
        // Bukkit hands nested sections back as section objects, and with deep true also adds their
        // inner paths; here each becomes a plain map.
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key, value instanceof MemorySection section ? section.getValues(deep) : value));
        return result;
    }
}
