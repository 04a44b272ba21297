/*
 * Fills chests and barrels that belong to generated structures with random loot the first time
 * someone opens them. onInventoryOpen maps the container's block to a structure type through the
 * plugin. fill then draws 3 to 5 items from a weighted pool, and the plugin records the block as
 * looted so later opens skip it. The pool comes from the structure's custom loot table when that
 * has entries, otherwise from a built-in table chosen by type name. One Random serves every roll.
 */
package com.yourname.ruinedstructures999;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Chest;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public final class LootHandler implements Listener {
  private final RuinedStructures999 plugin;
  private final Random random = new Random();

  public LootHandler(RuinedStructures999 plugin) {
    this.plugin = plugin;
  }

  @EventHandler
  public void onInventoryOpen(InventoryOpenEvent event) {
    // Other holders are ignored; a double chest's holder is a DoubleChest rather than a Chest, so
    // it is ignored too.
    if (!(event.getInventory().getHolder() instanceof Chest) && !(event.getInventory().getHolder() instanceof Barrel)) return;
    if (event.getInventory().getLocation() == null) return;

    Location chestLoc = event.getInventory().getLocation();
    // Normalize to block location (0,0,0 offset)
    Location normalized = new Location(chestLoc.getWorld(), chestLoc.getBlockX(), chestLoc.getBlockY(), chestLoc.getBlockZ());
    // The lookup uses whole block coordinates, so fractional parts of the inventory location are
    // dropped first. A null type means no structure registered this block.
    String type = plugin.getStructureTypeForChest(normalized);

    // Only populate if chest is from our structures, not yet looted and empty
    if (type == null || plugin.isChestLooted(normalized) || !event.getInventory().isEmpty()) return;

    // Fill inventory with loot
    fill(event.getInventory(), type);
    // Marking happens even when the pool was empty and nothing was added, so such a chest is never
    // filled later. A chest that already held items returned earlier without being marked, so it
    // is checked again on each open.
    plugin.markChestAsLooted(normalized);
  }

  /**
   * Stacks are placed up to a count of 3 to 5, capped at the inventory size, each in a random
   * empty slot. Amounts are rolled once when the pool is built, so repeated picks of one entry
   * give equal amounts within a fill. A null pick leaves that round's slot empty.
   */
  private void fill(Inventory inv, String type) {
    Map<ItemStack, Integer> pool = getLootPool(type);
    if (pool.isEmpty()) return;

    int slots = Math.min(inv.getSize(), 3 + random.nextInt(3)); // 3-5 items
    for (int i = 0; i < slots; i++) {
      int slot = findEmptySlot(inv);
      if (slot < 0) break;
      ItemStack item = randomItem(pool);
      if (item != null) {
        inv.setItem(slot, item);
      }
    }
  }

  /**
   * Returns a random slot holding null, or -1 when none is left. fill writes to that slot before
   * asking again, so the same slot is not handed out twice.
   */
  private int findEmptySlot(Inventory inv) {
    List<Integer> slots = new ArrayList<>();
    for (int i = 0; i < inv.getSize(); i++) {
      if (inv.getItem(i) == null) slots.add(i);
    }
    return slots.isEmpty() ? -1 : slots.get(random.nextInt(slots.size()));
  }

  // Weighted loot table per structure type.
  private Map<ItemStack, Integer> getLootPool(String type) {
    RuinedStructures999.Structure structure = plugin.getStructure(type);
    if (structure == null) return Map.of();
    // A non-empty custom table replaces the built-in one entirely, and an unknown type gives an
    // empty pool.
    if (!structure.getCustomLootTable().isEmpty()) return customPool(type, structure.getCustomLootTable());
    return defaultPool(type);
  }

  // Builds a weighted pool from custom loot-table entries.
  private Map<ItemStack, Integer> customPool(String type, List<Map<String, Object>> entries) {
    Map<ItemStack, Integer> pool = new LinkedHashMap<>();
    for (Map<String, Object> entry : entries) {
      try {
        Material material = Material.matchMaterial(String.valueOf(entry.get("item")));
        if (material == null) throw new IllegalArgumentException("unknown item " + entry.get("item"));
        int minAmount = Math.max(1, number(entry.get("min-amount"), 1));
        int maxAmount = Math.max(1, number(entry.get("max-amount"), minAmount));
        if (maxAmount < minAmount) { int t = minAmount; minAmount = maxAmount; maxAmount = t; }
        int chance = Math.max(0, number(entry.get("chance"), 1));
        ItemStack item = new ItemStack(material, minAmount + random.nextInt(maxAmount - minAmount + 1));
        applyEnchantments(item, material, entry.get("enchantments"));
        if (chance > 0) pool.put(item, chance);
      } catch (RuntimeException ex) {
        plugin.debugWarning("Invalid loot entry for " + type + ": " + ex.getMessage());
      }
    }
    return pool;
  }

  // Adds configured enchantments to generated items.
  private void applyEnchantments(ItemStack item, Material material, Object value) {
    if (!(value instanceof List<?> list)) return;
    for (Object obj : list) {
      if (!(obj instanceof Map<?, ?> raw)) continue;
      Enchantment enchantment = Enchantment.getByName(String.valueOf(raw.get("type")).toUpperCase());
      if (enchantment == null) continue;
      int level = Math.max(1, number(raw.get("level"), 1));
      if (material == Material.ENCHANTED_BOOK) {
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) item.getItemMeta();
        if (meta != null) { meta.addStoredEnchant(enchantment, level, true); item.setItemMeta(meta); }
      } else {
        item.addUnsafeEnchantment(enchantment, level);
      }
    }
  }

  // Converts loosely typed number values to ints, falling back on missing or invalid input.
  private int number(Object value, int fallback) {
    if (value instanceof Number number) return number.intValue();
    if (value == null) return fallback;
    try { return Integer.parseInt(String.valueOf(value)); } catch (NumberFormatException ignored) { return fallback; }
  }

  /**
   * Weights are relative within one type: for ruined_house they sum to 55, so bread wins 20 times
   * in 55. Case is ignored, and unlisted types get bread only.
   */
  private Map<ItemStack, Integer> defaultPool(String type) {
    Map<ItemStack, Integer> pool = new LinkedHashMap<>();

    // Customize loot by structure type
    switch (type.toLowerCase()) {
      case "ruined_house":
        add(pool, Material.BREAD, 2, 5, 20);
        add(pool, Material.COAL, 2, 6, 15);
        add(pool, Material.STICK, 3, 8, 10);
        add(pool, Material.APPLE, 1, 1, 10);
        break;

      case "collapsed_watchtower":
        add(pool, Material.ARROW, 7, 19, 20);
        add(pool, Material.BOW, 1, 1, 10);
        add(pool, Material.IRON_INGOT, 2, 4, 15);
        add(pool, Material.BONE, 2, 5, 5);
        break;

      case "abandoned_quarry":
        add(pool, Material.COAL, 5, 14, 25);
        add(pool, Material.RAW_IRON, 3, 7, 20);
        add(pool, Material.RAW_COPPER, 3, 7, 15);
        add(pool, Material.STONE_PICKAXE, 1, 1, 10);
        break;

      case "sunken_shrine":
        add(pool, Material.COD, 2, 4, 20);
        add(pool, Material.SALMON, 2, 4, 20);
        add(pool, Material.NAUTILUS_SHELL, 1, 1, 5);
        add(pool, Material.PRISMARINE_SHARD, 1, 4, 10);
        break;

      case "bandit_camp":
        add(pool, Material.CROSSBOW, 1, 1, 15);
        add(pool, Material.ARROW, 10, 19, 20);
        add(pool, Material.EMERALD, 1, 2, 10);
        add(pool, Material.BREAD, 2, 4, 15);
        break;

      case "haunted_graveyard":
        add(pool, Material.BONE, 3, 8, 25);
        add(pool, Material.ROTTEN_FLESH, 2, 6, 20);
        add(pool, Material.SKELETON_SKULL, 1, 1, 1);
        add(pool, Material.IRON_INGOT, 1, 2, 10);
        break;

      case "sunken_graveyard":
        add(pool, Material.PRISMARINE_SHARD, 2, 5, 20);
        add(pool, Material.NAUTILUS_SHELL, 1, 1, 10);
        add(pool, Material.GOLD_NUGGET, 4, 10, 15);
        break;

      case "collapsed_mineshaft":
        add(pool, Material.COAL, 2, 9, 45);
        add(pool, Material.RAW_IRON, 2, 6, 18);
        add(pool, Material.IRON_INGOT, 1, 3, 10);
        add(pool, Material.GOLD_INGOT, 1, 2, 8);
        break;

      case "desert_temple_ruins":
        add(pool, Material.EMERALD, 1, 3, 20);
        add(pool, Material.GOLD_INGOT, 2, 5, 25);
        add(pool, Material.DIAMOND, 1, 1, 5);
        add(pool, Material.BONE, 3, 7, 25);
        break;

      case "pillager_castle":
        add(pool, Material.IRON_SWORD, 1, 1, 10);
        add(pool, Material.CROSSBOW, 1, 1, 15);
        add(pool, Material.EMERALD, 3, 7, 20);
        add(pool, Material.BREAD, 5, 10, 20);
        break;

      case "piglin_village":
        add(pool, Material.GOLD_INGOT, 2, 5, 20);
        add(pool, Material.GILDED_BLACKSTONE, 2, 4, 15);
        add(pool, Material.PORKCHOP, 2, 4, 10);
        add(pool, Material.GOLD_NUGGET, 3, 8, 10);
        add(pool, Material.GOLDEN_SWORD, 1, 1, 5);
        break;

      default:
        // Generic loot
        add(pool, Material.BREAD, 1, 3, 10);
        break;
    }

    return pool;
  }

  /**
   * The amount is uniform from min to max inclusive; max below min would make nextInt throw.
   */
  private void add(Map<ItemStack, Integer> pool, Material mat, int min, int max, int weight) {
    pool.put(new ItemStack(mat, min + random.nextInt(max - min + 1)), weight);
  }

  /**
   * Subtracts weights in insertion order from a pick in 0 to total-1 until it goes negative. With
   * weights 20, 15, 10, 10 and pick 30, 30-20 leaves 10, then 10-15 gives -5, so the second entry
   * wins. The clone keeps each placed stack apart from the pool's key.
   */
  private ItemStack randomItem(Map<ItemStack, Integer> pool) {
    int total = pool.values().stream().mapToInt(Integer::intValue).sum();
    if (total <= 0) return null;
    int pick = random.nextInt(total);
    for (Map.Entry<ItemStack, Integer> entry : pool.entrySet()) {
      pick -= entry.getValue();
      if (pick < 0) return entry.getKey().clone();
    }
    return null;
  }
}
