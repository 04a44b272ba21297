// Stand-in of the Bukkit API (not Minecraft): a stack of items with its enchantments.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private final Map<Enchantment, Integer> storedEnchantments = new LinkedHashMap<>();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }

    /**
     * Every item, whatever its type, gets an enchantment-storage meta in this stub, whereas Bukkit
     * gives that meta only to enchanted books and null for air.
     */
    public ItemMeta getItemMeta() { return new Meta(storedEnchantments); }

    public boolean setItemMeta(ItemMeta meta) {
        storedEnchantments.clear();
        if (meta instanceof Meta stored) storedEnchantments.putAll(stored.stored);
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.enchantments.putAll(enchantments);
        copy.storedEnchantments.putAll(storedEnchantments);
        return copy;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (enchantments.isEmpty() ? "" : " " + enchantments)
                + (storedEnchantments.isEmpty() ? "" : " stored " + storedEnchantments);
    }

    private static final class Meta implements EnchantmentStorageMeta {
        private final Map<Enchantment, Integer> stored;

        private Meta(Map<Enchantment, Integer> stored) { this.stored = new LinkedHashMap<>(stored); }

        @Override
        public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            return stored.put(enchantment, level) == null;
        }
    }
}
