// Stand-in of the Bukkit API (not Minecraft): enchantments, looked up by their names.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    static {
        // Only these sixteen; Bukkit has more, such as THORNS, which gives null here.
        for (String name : new String[] {"PROTECTION", "SHARPNESS", "SMITE", "KNOCKBACK", "FIRE_ASPECT", "LOOTING", "EFFICIENCY",
                "SILK_TOUCH", "UNBREAKING", "FORTUNE", "POWER", "INFINITY", "MENDING", "QUICK_CHARGE", "MULTISHOT", "PIERCING"}) {
            BY_NAME.put(name, new Enchantment(name));
        }
    }

    private final String name;

    private Enchantment(String name) { this.name = name; }

    public static Enchantment getByName(String name) { return name == null ? null : BY_NAME.get(name); }

    @Override
    public String toString() { return name; }
}
