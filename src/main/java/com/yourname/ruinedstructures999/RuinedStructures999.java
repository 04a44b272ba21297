/*
 * Bukkit plugin that registers configurable ruined-structure generators, queues placement requests
 * and builds them a few at a time on a one-tick timer. Each build is wrapped in a StructureRecord
 * that captures the blocks before and after generation and the entities it added, so the structure
 * can later be removed or regenerated while keeping player edits. Chest positions, their looted
 * state and the records themselves are kept in maps keyed by block-aligned Locations, and are
 * saved to two YAML files on a timer and on shutdown. Event handlers react to temple traps, broken
 * containers and world loads, and two commands expose spawning, reload, listing, info, locate,
 * despawn and regenerate.
 */
package com.yourname.ruinedstructures999;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Event handlers, command handlers and the timers all read and change the maps below; runTaskTimer
 * schedules on the main server thread, so no locking is used.
 */
public class RuinedStructures999 extends JavaPlugin implements Listener {
    /**
     * Set in onEnable, so it is null until the plugin has been enabled.
     */
    public static RuinedStructures999 plugin;
    /**
     * Keys are the lowercase names passed to registerStructure; getStructure lowercases its
     * argument, so a key with capitals could never be found.
     */
    private final Map<String, Structure> structures = new HashMap<>();
    /**
     * Lowercase world names per structure; an empty set means every world is allowed (see
     * isStructureEnabledInWorld).
     */
    private final Map<String, Set<String>> structureEnabledWorlds = new HashMap<>();
    /**
     * Lowercase world names per structure; a match here overrides the enabled list.
     */
    private final Map<String, Set<String>> structureDisabledWorlds = new HashMap<>();
    /**
     * Container block positions mapped to the lowercase structure type whose loot they hold; keys
     * must come from normalizeBlockLocation to match on lookup.
     */
    private final Map<Location, String> chestLocations = new HashMap<>();
    /**
     * Block positions already looted; entries are dropped when the block breaks or its structure
     * is removed.
     */
    private final Set<Location> lootedChests = new HashSet<>();
    /**
     * Origin of every built structure mapped to its type, used for the distance part of the
     * overlap check and refreshed from the records after world resolution.
     */
    private final Map<Location, String> generatedStructures = new HashMap<>();
    /**
     * Records keyed by their id; they drive removal, regeneration, locate and the bounds part of
     * the overlap check.
     */
    private final Map<String, StructureRecord> structureRecords = new HashMap<>();
    /**
     * FIFO of accepted requests, drained by processGenerationQueue.
     */
    private final Deque<QueuedGeneration> generationQueue = new ArrayDeque<>();
    /**
     * Player edits saved by regenerateStructure, keyed by the origin and matched by Location
     * equality against the normalized queued location when that request is built.
     */
    private final Map<Location, Map<String, StructureRecord.BlockSnapshot>> pendingPlayerChanges = new HashMap<>();
    private FileConfiguration config;
    private ProtectionHook protectionHook;
    private boolean debugEnabled;

    @Override
    public void onEnable() {
        // The static reference is set before anything else so helpers created below can reach the
        // plugin.
        plugin = this;
        saveDefaultConfig();
        config = getConfig();
        debugEnabled = config.getBoolean("debug", false);
        // Structures must be registered before loading saved records, because the second saved
        // format resolves types through getStructure and skips unknown ones.
        registerStructures();
        loadGeneratedStructures();
        loadChestData();
        // The protection hook exists before the listeners are registered, so canBuild can consult
        // it from the first queued request.
        protectionHook = new ProtectionHook(this);
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new StructureSpawningListener(this), this);
        getServer().getPluginManager().registerEvents(new LootHandler(this), this);
        // The interval is never below 20 ticks; with the default 1200 ticks the save runs once a
        // minute at 20 ticks per second.
        long autoSaveTicks = Math.max(20L, config.getLong("performance.auto-save-ticks", 1200L));
        new BukkitRunnable() {
            // Runs every tick starting one tick after enable, so queued structures appear almost
            // at once without building many in the same tick.
            @Override public void run() { processGenerationQueue(); }
        }.runTaskTimer(this, 1L, 1L);
        new BukkitRunnable() {
            @Override public void run() {
                // Records are resolved first so structures whose world loaded after startup get an
                // origin and are written with it.
                resolveTrackedWorlds();
                saveGeneratedStructures();
                saveChestData();
            }
        }.runTaskTimer(this, autoSaveTicks, autoSaveTicks);
        debugInfo("RuinedStructures999 enabled with " + structures.size() + " registered structures.");
    }

    @Override
    public void onDisable() {
        while (!generationQueue.isEmpty()) processGenerationQueue();
        saveGeneratedStructures();
        saveChestData();
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent event) {
        // A newly loaded world can make stored origins and chest keys resolvable; loadChestData
        // re-reads the file and simply overwrites or re-adds existing entries, so nothing is
        // duplicated.
        resolveTrackedWorlds();
        loadChestData();
    }

    @EventHandler
    public void onTempleTrap(PlayerInteractEvent event) {
        // Only a stepped-on stone pressure plate counts; right-clicks and other plates fall
        // through.
        if (event.getAction() != Action.PHYSICAL || event.getClickedBlock() == null
                || event.getClickedBlock().getType() != Material.STONE_PRESSURE_PLATE) {
            return;
        }
        Location plate = normalizeBlockLocation(event.getClickedBlock().getLocation());
        // The plate must lie inside the bounds of a tracked desert temple record, so plates placed
        // elsewhere by players do nothing.
        if (plate == null || !isTrackedStructureAt(plate, "desert_temple_ruins")) {
            return;
        }
        // Scans the 3x3 square one block below the plate, e.g. a plate at (10, 64, 5) checks X 9
        // to 11 and Z 4 to 6 at Y 63.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            Block block = plate.getWorld().getBlockAt(plate.getBlockX() + dx, plate.getBlockY() - 1, plate.getBlockZ() + dz);
            if (block.getType() == Material.TNT) {
                // The block is cleared without a physics update before the primed entity is
                // spawned at the block centre, so the trap fires once and nearby blocks are not
                // disturbed.
                block.setType(Material.AIR, false);
                TNTPrimed tnt = plate.getWorld().spawn(
                        new Location(plate.getWorld(), block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5),
                        TNTPrimed.class);
                // A 40-tick fuse gives the player two seconds at 20 ticks per second.
                tnt.setFuseTicks(40);
            }
        }
    }

    /**
     * MONITOR with ignoreCancelled means this runs after other plugins and only for breaks that
     * actually happen; any broken block is passed, and removal from the map is a no-op for
     * non-containers.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTrackedContainerBreak(BlockBreakEvent event) {
        Location location = normalizeBlockLocation(event.getBlock().getLocation());
        if (location != null) {
            chestLocations.remove(location);
            lootedChests.remove(location);
        }
    }

    private void registerStructures() {
        // Clearing first lets a reload rebuild everything, so a structure disabled since the last
        // load disappears from getStructure.
        structures.clear();
        structureEnabledWorlds.clear();
        structureDisabledWorlds.clear();
        // Each structure reads its chance, biomes, per-world chances, Y range and loot table from
        // structures.<key>, with the literal defaults shown used when a setting is absent.
        registerStructure("piglin_village", new PiglinVillage("piglin_village",
                config.getDouble("structures.piglin_village.spawn-chance-per-chunk", 0.14),
                getBiomes("structures.piglin_village.allowed-biomes"),
                getWorldChances("structures.piglin_village.world-specific-spawn-chance"),
                config.getInt("structures.piglin_village.min-spawn-y", 10),
                config.getInt("structures.piglin_village.max-spawn-y", 120),
                loot("structures.piglin_village.loot-table")));
        registerStructure("collapsed_watchtower", new WatchTower("collapsed_watchtower",
                config.getDouble("structures.collapsed_watchtower.spawn-chance-per-chunk", 0.12),
                getBiomes("structures.collapsed_watchtower.allowed-biomes"),
                getWorldChances("structures.collapsed_watchtower.world-specific-spawn-chance"),
                config.getInt("structures.collapsed_watchtower.min-spawn-y", 60),
                config.getInt("structures.collapsed_watchtower.max-spawn-y", 150),
                loot("structures.collapsed_watchtower.loot-table")));
        registerStructure("ruined_house", new RuinedHouse("ruined_house",
                config.getDouble("structures.ruined_house.spawn-chance-per-chunk", 0.10),
                getBiomes("structures.ruined_house.allowed-biomes"),
                getWorldChances("structures.ruined_house.world-specific-spawn-chance"),
                config.getInt("structures.ruined_house.min-spawn-y", 60),
                config.getInt("structures.ruined_house.max-spawn-y", 100),
                loot("structures.ruined_house.loot-table")));
        registerStructure("sunken_shrine", new SunkenShrine("sunken_shrine",
                config.getDouble("structures.sunken_shrine.spawn-chance-per-chunk", 0.05),
                getBiomes("structures.sunken_shrine.allowed-biomes"),
                getWorldChances("structures.sunken_shrine.world-specific-spawn-chance"),
                config.getInt("structures.sunken_shrine.min-spawn-y", 20),
                config.getInt("structures.sunken_shrine.max-spawn-y", 60),
                loot("structures.sunken_shrine.loot-table")));
        registerStructure("bandit_camp", new BanditCamp("bandit_camp",
                config.getDouble("structures.bandit_camp.spawn-chance-per-chunk", 0.08),
                getBiomes("structures.bandit_camp.allowed-biomes"),
                getWorldChances("structures.bandit_camp.world-specific-spawn-chance"),
                config.getInt("structures.bandit_camp.min-spawn-y", 60),
                config.getInt("structures.bandit_camp.max-spawn-y", 100),
                loot("structures.bandit_camp.loot-table")));
        registerStructure("pillager_castle", new PillagerCastle("pillager_castle",
                config.getDouble("structures.pillager_castle.spawn-chance-per-chunk", 0.02),
                getBiomes("structures.pillager_castle.allowed-biomes"),
                getWorldChances("structures.pillager_castle.world-specific-spawn-chance"),
                config.getInt("structures.pillager_castle.min-spawn-y", 60),
                config.getInt("structures.pillager_castle.max-spawn-y", 120),
                loot("structures.pillager_castle.loot-table")));
        registerStructure("abandoned_quarry", new AbandonedQuarry("abandoned_quarry",
                config.getDouble("structures.abandoned_quarry.spawn-chance-per-chunk", 0.04),
                getBiomes("structures.abandoned_quarry.allowed-biomes"),
                getWorldChances("structures.abandoned_quarry.world-specific-spawn-chance"),
                config.getInt("structures.abandoned_quarry.min-spawn-y", 40),
                config.getInt("structures.abandoned_quarry.max-spawn-y", 90),
                loot("structures.abandoned_quarry.loot-table")));
        registerStructure("haunted_graveyard", new HauntedGraveyard("haunted_graveyard",
                config.getDouble("structures.haunted_graveyard.spawn-chance-per-chunk", 0.05),
                getBiomes("structures.haunted_graveyard.allowed-biomes"),
                getWorldChances("structures.haunted_graveyard.world-specific-spawn-chance"),
                config.getInt("structures.haunted_graveyard.min-spawn-y", 60),
                config.getInt("structures.haunted_graveyard.max-spawn-y", 100),
                loot("structures.haunted_graveyard.loot-table")));
        registerStructure("sunken_graveyard", new SunkenGraveyard("sunken_graveyard",
                config.getDouble("structures.sunken_graveyard.spawn-chance-per-chunk", 0.06),
                getBiomes("structures.sunken_graveyard.allowed-biomes"),
                getWorldChances("structures.sunken_graveyard.world-specific-spawn-chance"),
                config.getInt("structures.sunken_graveyard.min-spawn-y", 20),
                config.getInt("structures.sunken_graveyard.max-spawn-y", 60),
                loot("structures.sunken_graveyard.loot-table")));
        registerStructure("collapsed_mineshaft", new CollapsedMineShaft("collapsed_mineshaft",
                config.getDouble("structures.collapsed_mineshaft.spawn-chance-per-chunk", 0.08),
                getBiomes("structures.collapsed_mineshaft.allowed-biomes"),
                getWorldChances("structures.collapsed_mineshaft.world-specific-spawn-chance"),
                config.getInt("structures.collapsed_mineshaft.min-spawn-y", -10),
                config.getInt("structures.collapsed_mineshaft.max-spawn-y", 50),
                loot("structures.collapsed_mineshaft.loot-table")));
        registerStructure("desert_temple_ruins", new DesertTempleRuins("desert_temple_ruins",
                config.getDouble("structures.desert_temple_ruins.spawn-chance-per-chunk", 0.03),
                getBiomes("structures.desert_temple_ruins.allowed-biomes"),
                getWorldChances("structures.desert_temple_ruins.world-specific-spawn-chance"),
                config.getInt("structures.desert_temple_ruins.min-spawn-y", 60),
                config.getInt("structures.desert_temple_ruins.max-spawn-y", 90),
                loot("structures.desert_temple_ruins.loot-table")));
    }

    private void registerStructure(String key, Structure structure) {
        String root = "structures." + key;
        // A structure with enabled set to false is never registered, so getStructure returns null
        // for it and its world lists stay empty.
        if (!config.getBoolean(root + ".enabled", true)) return;
        structures.put(key, structure);
        structureEnabledWorlds.put(key, getWorldSet(root + ".enabled-worlds"));
        structureDisabledWorlds.put(key, getWorldSet(root + ".disabled-worlds"));
    }

    private double clampChance(double chance) {
        // NaN and infinities become 0; finite values are clamped, e.g. 1.4 becomes 1.0 and -0.2
        // becomes 0.0.
        return Double.isFinite(chance) ? Math.max(0.0D, Math.min(1.0D, chance)) : 0.0D;
    }

    private Set<String> getWorldSet(String path) {
        Set<String> result = new HashSet<>();
        // Blank entries are skipped and names are lowercased so comparisons ignore case; a missing
        // path yields an empty set.
        for (String value : config.getStringList(path)) {
            if (value != null && !value.isBlank()) result.add(value.toLowerCase(Locale.ROOT));
        }
        return result;
    }

    private Set<Biome> getBiomes(String path) {
        Set<Biome> result = new HashSet<>();
        for (String value : config.getStringList(path)) {
            try {
                // Names are uppercased to match the Biome constants, so "desert" resolves like
                // "DESERT".
                result.add(Biome.valueOf(value.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                // Unknown names are skipped and only reported in debug mode; if all are unknown
                // the set stays empty, which findSurfaceLocation treats as any biome.
                debugWarning("Unknown biome in config at " + path + ": " + value);
            }
        }
        return result;
    }

    private Map<String, Double> getWorldChances(String path) {
        Map<String, Double> result = new HashMap<>();
        ConfigurationSection section = config.getConfigurationSection(path);
        if (section != null) for (String world : section.getKeys(false)) {
            // World keys are lowercased to match the lookup in getSpawnChance, and each value is
            // clamped to 0..1.
            result.put(world.toLowerCase(Locale.ROOT), clampChance(section.getDouble(world, 0.0D)));
        }
        return result;
    }

    private List<Map<String, Object>> loot(String path) {
        List<?> raw = config.getList(path);
        // A missing list gives an immutable empty list.
        if (raw == null) return Collections.emptyList();
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object item : raw) {
            // Only map entries are kept; other list items are dropped, and null keys are skipped
            // while the rest are stringified.
            if (item instanceof Map<?, ?> map) {
                Map<String, Object> converted = new HashMap<>();
                map.forEach((key, value) -> {
                    if (key != null) converted.put(String.valueOf(key), value);
                });
                result.add(converted);
            }
        }
        return result;
    }

    public boolean isWorldDisabled(String worldName) {
        // The global list is re-read from config on every call, so it follows the current
        // configuration at the cost of rebuilding the set each time.
        return worldName != null && getWorldSet("disabled-worlds").contains(worldName.toLowerCase(Locale.ROOT));
    }

    public boolean isStructureEnabledInWorld(String structureName, String worldName) {
        if (structureName == null || worldName == null) return false;
        String structure = structureName.toLowerCase(Locale.ROOT);
        String world = worldName.toLowerCase(Locale.ROOT);
        Set<String> enabled = structureEnabledWorlds.getOrDefault(structure, Collections.emptySet());
        // The world must be in the enabled set, or that set must be empty, and must not be in the
        // disabled set; e.g. enabled {world} and disabled {world} gives false, and an unregistered
        // name gives true because both sets default to empty.
        return (enabled.isEmpty() || enabled.contains(world))
                && !structureDisabledWorlds.getOrDefault(structure, Collections.emptySet()).contains(world);
    }

    public Structure getStructure(String name) {
        return name == null ? null : structures.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * These getters return the live mutable maps, so callers change plugin state directly.
     */
    public Map<String, Structure> getStructures() { return structures; }
    public Map<Location, String> getGeneratedStructures() { return generatedStructures; }
    public Map<String, StructureRecord> getStructureRecords() { return structureRecords; }

    public void addChest(Location location, String type) {
        Location normalized = normalizeBlockLocation(location);
        // The type is stored lowercase, matching how chest types are compared elsewhere.
        if (normalized != null && type != null) chestLocations.put(normalized, type.toLowerCase(Locale.ROOT));
    }

    public String getStructureTypeForChest(Location location) {
        Location normalized = normalizeBlockLocation(location);
        return normalized == null ? null : chestLocations.get(normalized);
    }

    public boolean isChestLooted(Location location) {
        Location normalized = normalizeBlockLocation(location);
        return normalized != null && lootedChests.contains(normalized);
    }

    public void markChestAsLooted(Location location) {
        Location normalized = normalizeBlockLocation(location);
        if (normalized != null) lootedChests.add(normalized);
    }

    /**
     * Drops fractions, yaw and pitch so positions compare equal as map keys; getBlockX floors, so
     * (10.7, 64.2, -3.4) becomes (10, 64, -4).
     */
    private Location normalizeBlockLocation(Location location) {
        return location == null || location.getWorld() == null ? null
                : new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public boolean isTrackedStructureAt(Location location, String type) {
        for (StructureRecord record : structureRecords.values()) {
            // A linear scan over all records; a null type matches any structure and the type
            // comparison ignores case.
            if (record.contains(location) && (type == null || type.equalsIgnoreCase(record.getType()))) return true;
        }
        return false;
    }

    public void addGeneratedStructure(Location location, String type) {
        Location normalized = normalizeBlockLocation(location);
        // Unlike addChest, the type is stored exactly as given.
        if (normalized != null && type != null) generatedStructures.put(normalized, type);
    }

    // Mixes world seed, chunk coordinates and structure name into a stable value in [0, 1].
    public double getDeterministicRandom(Chunk chunk, String structureName) {
        long value = chunk.getWorld().getSeed()
                ^ ((long) chunk.getX() * 341873128712L)
                ^ ((long) chunk.getZ() * 132897987541L)
                ^ structureName.hashCode();
        // These shift-xor-multiply steps spread the combined bits so neighbouring chunks give
        // unrelated values.
        value ^= (value >>> 33);
        value *= 0xff51afd7ed558ccdL;
        value ^= (value >>> 33);
        // Masking the sign bit keeps negative products in range before scaling by Long.MAX_VALUE.
        return (value & Long.MAX_VALUE) / (double) Long.MAX_VALUE;
    }

    public void queueGeneration(Structure structure, Location location) {
        if (structure == null || location == null || location.getWorld() == null) return;
        Location normalized = normalizeBlockLocation(location);
        StructureRecord record = createRecord(structure, normalized);
        // Protection and overlap are checked here to reject early, and checked again when the
        // request is built because other structures may appear in between.
        if (!canBuild(record) || hasNearbyGeneratedStructureInternal(normalized)) return;
        // Skip if a generation is already queued at this block.
        for (QueuedGeneration queued : generationQueue) {
            // Worlds are compared first because Location.distanceSquared throws for different
            // worlds; with block-aligned coordinates, a squared distance under 1 means the same
            // block.
            if (queued.location.getWorld().equals(normalized.getWorld())
                    && queued.location.distanceSquared(normalized) < 1.0D) return;
        }
        generationQueue.addLast(new QueuedGeneration(structure, normalized, record));
    }

    private void processGenerationQueue() {
        // At least one request is handled per tick even if the setting is zero or negative.
        int limit = Math.max(1, config.getInt("performance.max-structures-per-tick", 1));
        for (int i = 0; i < limit && !generationQueue.isEmpty(); i++) {
            QueuedGeneration request = generationQueue.removeFirst();
            // A rejected request is dropped, not re-queued.
            if (!canBuild(request.record) || hasNearbyGeneratedStructureInternal(request.location)) continue;
            // Entities already inside the bounds are noted before generation so only the ones the
            // build adds are later tied to the record.
            Set<UUID> existingEntities = captureExistingEntities(request.record);
            // The original blocks must be captured before generate and the built blocks right
            // after it; that difference is what later removal and regeneration work from.
            request.record.captureOriginal(request.location.getWorld());
            request.structure.generate(request.location);
            request.record.captureGenerated(request.location.getWorld());
            Map<String, StructureRecord.BlockSnapshot> playerChanges = pendingPlayerChanges.remove(request.location);
            // Player edits saved by regenerateStructure are put back on top of the fresh build,
            // then the entry is removed from the pending map.
            if (playerChanges != null) request.record.restorePlayerChanges(request.location.getWorld(), playerChanges);
            spawnConfiguredEncounter(request.record);
            // Runs after the encounter so the spawned mobs and any entities created by generate
            // are both recorded for removal.
            captureEntities(request.record, existingEntities);
            // The record is stored last, so later requests in this same tick already see it in the
            // overlap check.
            structureRecords.put(request.record.getId(), request.record);
            generatedStructures.put(request.location, request.structure.getName());
        }
    }

    private StructureRecord createRecord(Structure structure, Location location) {
        // The four numbers from boundsFor are passed in order to the StructureRecord constructor.
        int[] bounds = boundsFor(structure.getName());
        return new StructureRecord(structure.getName(), location, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    private int[] boundsFor(String name) {
        // Unknown names fall to the default {4, 2, 6, 4}; adding a structure type without a case
        // here gives it those bounds.
        return switch (name) {
            case "piglin_village" -> new int[] {PiglinVillage.VILLAGE_RADIUS, 2, 8, PiglinVillage.VILLAGE_RADIUS};
            case "abandoned_quarry" -> new int[] {17, 20, 1, 17};
            case "haunted_graveyard", "sunken_graveyard" -> new int[] {16, 4, 12, 16};
            case "desert_temple_ruins" -> new int[] {16, 6, 15, 16};
            case "pillager_castle" -> new int[] {20, 1, 12, 20};
            case "collapsed_mineshaft" -> new int[] {10, 1, 5, 10};
            case "sunken_shrine" -> new int[] {7, 1, 5, 7};
            case "bandit_camp" -> new int[] {13, 2, 4, 13};
            case "collapsed_watchtower" -> new int[] {4, 1, 18, 4};
            default -> new int[] {4, 2, 6, 4};
        };
    }

    private boolean canBuild(StructureRecord record) {
        // With protection disabled or no hook, the only requirement is a resolved origin.
        if (!config.getBoolean("protection.enabled", true) || protectionHook == null) return record.getOrigin() != null;
        if (record.getOrigin() == null) return false;
        // Sampled points are the four corners at the lowest Y plus the origin; if any sampled
        // point is denied, the whole structure is refused.
        int[][] points = {
                {record.getMinX(), record.getMinY(), record.getMinZ()},
                {record.getMaxX(), record.getMinY(), record.getMinZ()},
                {record.getMinX(), record.getMinY(), record.getMaxZ()},
                {record.getMaxX(), record.getMinY(), record.getMaxZ()},
                {record.getOriginX(), record.getOriginY(), record.getOriginZ()}
        };
        for (int[] point : points) {
            if (!protectionHook.canBuild(new Location(record.getOrigin().getWorld(), point[0], point[1], point[2]))) return false;
        }
        return true;
    }

    private boolean hasNearbyGeneratedStructureInternal(Location location) {
        if (location == null || location.getWorld() == null
                || !config.getBoolean("structure-overlap-prevention.enabled", true)) return false;
        double radius = config.getDouble("structure-overlap-prevention.radius", 40.0D);
        // A non-finite or non-positive radius also turns the check off.
        if (!Double.isFinite(radius) || radius <= 0.0D) return false;
        for (StructureRecord record : structureRecords.values()) {
            // The radius is rounded up for the bounds test, e.g. 40.5 becomes 41.
            if (record.intersects(location, (int) Math.ceil(radius))) return true;
        }
        for (Location existing : generatedStructures.keySet()) {
            if (existing.getWorld() != null && existing.getWorld().equals(location.getWorld())
                    && existing.distanceSquared(location) < radius * radius) return true;
        }
        return false;
    }

    /**
     * Public wrapper over the same check, so callers outside the class share the exact rules used
     * by the queue.
     */
    public boolean hasNearbyGeneratedStructure(Location location) {
        return hasNearbyGeneratedStructureInternal(location);
    }

    private Set<UUID> captureExistingEntities(StructureRecord record) {
        Set<UUID> entities = new HashSet<>();
        if (record.getOrigin() == null || record.getOrigin().getWorld() == null) return entities;
        // Every entity in the world is scanned, so cost grows with the world's entity count, not
        // the structure size.
        for (Entity entity : record.getOrigin().getWorld().getEntities()) {
            if (record.contains(entity.getLocation())) entities.add(entity.getUniqueId());
        }
        return entities;
    }

    private void captureEntities(StructureRecord record, Set<UUID> existingEntities) {
        if (record.getOrigin() == null || record.getOrigin().getWorld() == null) return;
        for (Entity entity : record.getOrigin().getWorld().getEntities()) {
            // Only entities inside the bounds that were absent before generation are added.
            if (record.contains(entity.getLocation()) && !existingEntities.contains(entity.getUniqueId())) {
                record.getGeneratedEntities().add(entity.getUniqueId());
            }
        }
    }

    private void spawnConfiguredEncounter(StructureRecord record) {
        String root = "structures." + record.getType() + ".mob-encounter";
        String global = "mob-encounters";
        // Each setting is read from the structure's own mob-encounter section first, then from the
        // global mob-encounters section, then from the literal default.
        boolean enabled = config.getBoolean(root + ".enabled", config.getBoolean(global + ".enabled", false));
        if (!enabled || record.getOrigin() == null) return;
        String configuredEntity = config.getString(root + ".entity", config.getString(global + ".entity", "ZOMBIE"));
        EntityType type;
        try {
            // An unknown entity name is logged in debug mode and the encounter is skipped.
            type = EntityType.valueOf(configuredEntity.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            debugWarning("Invalid encounter entity for " + record.getType());
            return;
        }
        int configuredCount = config.getInt(root + ".count", config.getInt(global + ".count", 1));
        // The count is scaled and rounded, e.g. count 4 with multiplier 1.5 gives 6, and Peaceful
        // (multiplier 0) gives none.
        int count = Math.max(0, (int) Math.round(configuredCount * getDifficultyMultiplier(record.getOrigin())));
        boolean glowing = config.getBoolean(root + ".glowing", config.getBoolean(global + ".glowing", false));
        for (int i = 0; i < count; i++) {
            // Mobs are laid out in rows of three around the origin: i = 0 lands at (-1, -1), i = 4
            // at (0, 0), i = 5 at (1, 0), and each further group of three starts a new row in Z.
            Location spawn = record.getOrigin().clone().add(i % 3 - 1, 0, i / 3 - 1);
            Entity entity = record.getOrigin().getWorld().spawnEntity(spawn, type);
            record.getGeneratedEntities().add(entity.getUniqueId());
            if (entity instanceof LivingEntity living && glowing) living.setGlowing(true);
        }
    }

    public double getDifficultyMultiplier(Location location) {
        // A negative base multiplier is raised to 0 before the other factors are applied.
        double multiplier = Math.max(0.0D, config.getDouble("difficulty-scaling.base-multiplier", 1.0D));
        if (location == null || location.getWorld() == null) return multiplier;
        multiplier *= switch (location.getWorld().getDifficulty()) {
            case PEACEFUL -> 0.0D;
            case EASY -> 0.75D;
            case NORMAL -> 1.0D;
            case HARD -> 1.5D;
        };
        double step = config.getDouble("difficulty-scaling.distance-step", 1000.0D);
        if (step > 0.0D) {
            // Uses the larger of |X| and |Z|; e.g. base 1 on Hard at X 2500, Z -1000 with step
            // 1000 and factor 0.10 gives 1.5 × (1 + 2.5 × 0.10) = 1.875.
            multiplier *= 1.0D + (Math.max(Math.abs(location.getBlockX()), Math.abs(location.getBlockZ())) / step)
                    * config.getDouble("difficulty-scaling.distance-factor", 0.10D);
        }
        // Clamped again because a negative distance factor can push the product below zero.
        return Math.max(0.0D, multiplier);
    }

    public int removeStructure(StructureRecord record) {
        if (record == null || record.getOrigin() == null) return 0;
        // Iterates a copy of the ids; Bukkit.getEntity returns null for entities that are gone or
        // not loaded, and those are skipped.
        for (UUID uuid : new HashSet<>(record.getGeneratedEntities())) {
            Entity entity = Bukkit.getEntity(uuid);
            if (entity != null) entity.remove();
        }
        // The value returned by the method is the count reported by restoreUnchangedBlocks.
        int restored = record.restoreUnchangedBlocks();
        // Chest, looted and origin entries are dropped by position inside the record's bounds, so
        // an origin of another structure inside these bounds is also dropped from the origin map.
        chestLocations.keySet().removeIf(record::contains);
        lootedChests.removeIf(record::contains);
        generatedStructures.entrySet().removeIf(entry -> record.contains(entry.getKey()));
        structureRecords.remove(record.getId());
        return restored;
    }

    public int removeNearbyStructures(Location location, double radius) {
        int count = 0;
        // A copy is iterated because removeStructure removes entries from structureRecords.
        for (StructureRecord record : new ArrayList<>(structureRecords.values())) {
            // The world is checked before distance because Location.distance throws across worlds;
            // the radius test is inclusive.
            if (record.getOrigin() != null && record.getOrigin().getWorld().equals(location.getWorld())
                    && record.getOrigin().distance(location) <= radius) {
                removeStructure(record);
                count++;
            }
        }
        return count;
    }

    public void regenerateStructure(StructureRecord record) {
        if (record == null || record.getOrigin() == null) return;
        Structure structure = getStructure(record.getType());
        if (structure == null) return;
        // Player edits are collected before removal so they survive it and can be reapplied when
        // the queued rebuild runs.
        pendingPlayerChanges.put(record.getOrigin(), record.collectPlayerChanges(record.getOrigin().getWorld()));
        // Removal comes first so the old record and origin no longer trip the overlap check in
        // queueGeneration.
        removeStructure(record);
        queueGeneration(structure, record.getOrigin());
    }

    private void loadGeneratedStructures() {
        File file = new File(getDataFolder(), "generated_structures.yml");
        if (!file.exists()) return;
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        // Both maps are cleared only when the file exists, so an absent file leaves them as they
        // are.
        structureRecords.clear();
        generatedStructures.clear();
        ConfigurationSection section = data.getConfigurationSection("structures");
        // Each child of the structures section is one record keyed by id; its origin is added to
        // the origin map only when it resolved.
        if (section != null) for (String id : section.getKeys(false)) {
            ConfigurationSection item = section.getConfigurationSection(id);
            if (item != null) {
                StructureRecord record = StructureRecord.load(id, item);
                structureRecords.put(id, record);
                if (record.getOrigin() != null) generatedStructures.put(record.getOrigin(), record.getType());
            }
        }
        // Any other top-level key of the form world;x;y;z with a structure name as value becomes a
        // fresh record with boundsFor extents, e.g. key "world;100;64;-20" with value
        // "ruined_house".
        for (String key : data.getKeys(false)) {
            if (key.equals("structures")) continue;
            String[] parts = key.split(";");
            if (parts.length != 4) continue;
            World world = Bukkit.getWorld(parts[0]);
            Structure structure = getStructure(data.getString(key));
            // Entries whose world is not loaded or whose structure is not registered are skipped.
            if (world == null || structure == null) continue;
            try {
                Location location = new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
                StructureRecord record = createRecord(structure, location);
                structureRecords.put(record.getId(), record);
                generatedStructures.put(normalizeBlockLocation(location), structure.getName());
            } catch (RuntimeException ignored) {}
        }
    }

    private void resolveTrackedWorlds() {
        for (StructureRecord record : structureRecords.values()) {
            // Lets each record attach its world if it has become available, then re-adds its
            // origin to the origin map.
            record.resolveWorld();
            if (record.getOrigin() != null) generatedStructures.put(record.getOrigin(), record.getType());
        }
    }

    private void saveGeneratedStructures() {
        // A fresh document is built on each save, so removed records vanish from the file.
        YamlConfiguration data = new YamlConfiguration();
        for (StructureRecord record : structureRecords.values()) record.save(data);
        try {
            data.save(new File(getDataFolder(), "generated_structures.yml"));
        } catch (IOException ex) {
            getLogger().severe("Could not save generated structures: " + ex.getMessage());
        }
    }

    private void loadChestData() {
        File file = new File(getDataFolder(), "chest_data.yml");
        if (!file.exists()) return;
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection chests = data.getConfigurationSection("chests");
        ConfigurationSection looted = data.getConfigurationSection("looted");
        // Entries whose world is not loaded are skipped here and picked up again by the world-load
        // handler.
        if (chests != null) for (String key : chests.getKeys(false)) {
            Location location = parseBlockLocationKey(key);
            String type = chests.getString(key);
            if (location != null && type != null) chestLocations.put(location, type);
        }
        if (looted != null) for (String key : looted.getKeys(false)) {
            Location location = parseBlockLocationKey(key);
            // Only entries set to true are marked looted.
            if (location != null && looted.getBoolean(key)) lootedChests.add(location);
        }
    }

    private Location parseBlockLocationKey(String key) {
        String[] parts = key.split(";");
        // Exactly four parts are required, so a world name containing ";" is rejected.
        if (parts.length != 4) return null;
        World world = Bukkit.getWorld(parts[0]);
        if (world == null) return null;
        try {
            // Coordinates must be integers, e.g. "world_nether;12;40;-7"; any other text returns
            // null.
            return new Location(world, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private void saveChestData() {
        YamlConfiguration data = new YamlConfiguration();
        // Keys use blockKey, the inverse of parseBlockLocationKey, so saved chests load back to
        // the same positions.
        chestLocations.forEach((location, type) -> data.set("chests." + blockKey(location), type));
        lootedChests.forEach(location -> data.set("looted." + blockKey(location), true));
        try {
            data.save(new File(getDataFolder(), "chest_data.yml"));
        } catch (IOException ex) {
            getLogger().severe("Could not save chest data: " + ex.getMessage());
        }
    }

    private String blockKey(Location location) {
        // Returns null for a missing location or world; otherwise world;x;y;z with block
        // coordinates.
        return location == null || location.getWorld() == null ? null
                : location.getWorld().getName() + ";" + location.getBlockX() + ";" + location.getBlockY() + ";" + location.getBlockZ();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // spawnstructure is a separate command; every other name except rs999 returns false, which
        // lets Bukkit show that command's own usage.
        if (command.getName().equalsIgnoreCase("spawnstructure")) return spawnCommand(sender, args);
        if (!command.getName().equalsIgnoreCase("rs999")) return false;
        if (args.length == 0) { usage(sender); return true; }
        // Subcommand names ignore case, and an unknown one prints the usage text but still returns
        // true.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> reloadCommand(sender);
            case "list" -> listCommand(sender);
            case "info" -> infoCommand(sender, args);
            case "locate" -> locateCommand(sender, args);
            case "despawn" -> despawnCommand(sender, args);
            case "regenerate" -> regenerateCommand(sender, args);
            default -> { usage(sender); yield true; }
        };
    }

    private boolean spawnCommand(CommandSender sender, String[] args) {
        // The permission check runs before the player check, so an unprivileged console gets the
        // permission message.
        if (!sender.hasPermission("ruinedstructures999.spawnstructure")) return deny(sender);
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /spawnstructure <structure_name>");
            return true;
        }
        Structure structure = getStructure(args[0]);
        if (structure == null) {
            sender.sendMessage(ChatColor.RED + "Structure not found: " + args[0]);
            return true;
        }
        // queueGeneration returns nothing, so the reply is sent whether or not the request was
        // accepted.
        queueGeneration(structure, player.getLocation());
        sender.sendMessage(ChatColor.GREEN + "Queued structure generation: " + structure.getName());
        return true;
    }

    private boolean reloadCommand(CommandSender sender) {
        if (!sender.hasPermission("ruinedstructures999.reload")) return deny(sender);
        // Only configuration and registered structures are rebuilt; records, chest data and
        // already queued requests are kept, and those requests still hold their old Structure
        // objects.
        reloadConfig();
        config = getConfig();
        debugEnabled = config.getBoolean("debug", false);
        registerStructures();
        sender.sendMessage(ChatColor.GREEN + "Configuration reloaded.");
        return true;
    }

    private boolean listCommand(CommandSender sender) {
        if (!sender.hasPermission("ruinedstructures999.list")) return deny(sender);
        // The console sees the first loaded world, or the name "world" when none is loaded.
        String world = sender instanceof Player player ? player.getWorld().getName()
                : Bukkit.getWorlds().isEmpty() ? "world" : Bukkit.getWorlds().get(0).getName();
        sender.sendMessage(ChatColor.GREEN + "--- Registered Ruined Structures (world: " + world + ") ---");
        for (Structure structure : structures.values()) {
            sender.sendMessage(ChatColor.YELLOW + "- " + structure.getName() + ChatColor.WHITE
                    + " | Chance: " + structure.getSpawnChance(world)
                    + " | Enabled: " + (isStructureEnabledInWorld(structure.getName(), world) ? "Yes" : "No"));
        }
        return true;
    }

    private boolean infoCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("ruinedstructures999.info")) return deny(sender);
        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /rs999 info <structure_name>");
            return true;
        }
        Structure structure = getStructure(args[1]);
        if (structure == null) {
            sender.sendMessage(ChatColor.RED + "Structure not found: " + args[1]);
            return true;
        }
        sender.sendMessage(ChatColor.GREEN + structure.getName()
                + " | Chance: " + structure.getSpawnChance(sender instanceof Player player ? player.getWorld().getName() : "world")
                + " | Biomes: " + (structure.getAllowedBiomes().isEmpty() ? "Any" : structure.getAllowedBiomes())
                + " | Y: " + structure.getMinSpawnY() + "-" + structure.getMaxSpawnY());
        return true;
    }

    private boolean locateCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("ruinedstructures999.locate")) return deny(sender);
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /rs999 locate <structure_name> [radius]");
            return true;
        }
        // Without a radius argument any distance qualifies.
        double radius = Double.MAX_VALUE;
        if (args.length > 2) {
            try {
                radius = parseRadius(args[2]);
            } catch (IllegalArgumentException ex) {
                sender.sendMessage(ChatColor.RED + ex.getMessage());
                return true;
            }
        }
        StructureRecord nearest = null;
        // Starting from the radius keeps only records within it; the <= test lets a record exactly
        // at the radius qualify and lets a later record at equal distance replace an earlier one.
        double distance = radius;
        for (StructureRecord record : structureRecords.values()) {
            // Records without an origin, in another world, or of another type (compared ignoring
            // case) are skipped.
            if (record.getOrigin() == null || !record.getOrigin().getWorld().equals(player.getWorld())
                    || !record.getType().equalsIgnoreCase(args[1])) continue;
            double current = player.getLocation().distance(record.getOrigin());
            if (current <= distance) {
                distance = current;
                nearest = record;
            }
        }
        if (nearest == null) {
            sender.sendMessage(ChatColor.RED + "No " + args[1] + " found in this world.");
        } else {
            sender.sendMessage(ChatColor.GREEN + "Nearest " + nearest.getType() + ": X "
                    + nearest.getOriginX() + ", Y " + nearest.getOriginY() + ", Z " + nearest.getOriginZ()
                    + " (" + String.format(Locale.US, "%.2f", distance) + " blocks)");
        }
        return true;
    }

    private boolean despawnCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("ruinedstructures999.despawn")) return deny(sender);
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /rs999 despawn <radius>");
            return true;
        }
        try {
            // parseRadius errors arrive as IllegalArgumentException and are shown to the sender.
            int count = removeNearbyStructures(player.getLocation(), parseRadius(args[1]));
            sender.sendMessage(ChatColor.GREEN + "Safely removed " + count + " tracked structures. Player changes were preserved.");
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(ChatColor.RED + ex.getMessage());
        }
        return true;
    }

    private boolean regenerateCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("ruinedstructures999.regenerate")) return deny(sender);
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /rs999 regenerate <structure_name>");
            return true;
        }
        StructureRecord nearest = null;
        // No radius limit applies, and the strict < keeps the first of equally distant records.
        double distance = Double.MAX_VALUE;
        for (StructureRecord record : structureRecords.values()) {
            if (record.getOrigin() == null || !record.getOrigin().getWorld().equals(player.getWorld())
                    || !record.getType().equalsIgnoreCase(args[1])) continue;
            double current = player.getLocation().distance(record.getOrigin());
            if (current < distance) {
                distance = current;
                nearest = record;
            }
        }
        if (nearest == null) {
            sender.sendMessage(ChatColor.RED + "No tracked structure found.");
        } else {
            regenerateStructure(nearest);
            sender.sendMessage(ChatColor.GREEN + "Queued safe regeneration for " + nearest.getType() + ".");
        }
        return true;
    }

    private double parseRadius(String value) {
        double radius;
        // A parse failure becomes an IllegalArgumentException with a readable message; "1e3"
        // parses to 1000.
        try { radius = Double.parseDouble(value); } catch (NumberFormatException ex) { throw new IllegalArgumentException("Invalid radius."); }
        // NaN, infinities and negative values are rejected, while 0 is allowed.
        if (!Double.isFinite(radius) || radius < 0.0D) throw new IllegalArgumentException("Radius must be a finite non-negative number.");
        return radius;
    }

    private boolean deny(CommandSender sender) {
        // Returning true keeps Bukkit from also printing the command usage.
        sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
        return true;
    }

    private void usage(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Usage: /rs999 <reload|list|info <structure_name>|locate <structure_name> [radius]|despawn <radius>|regenerate <structure_name>>");
    }

    /**
     * These log only when debug is on; the flag is re-read on reload.
     */
    public void debugInfo(String message) { if (debugEnabled) getLogger().info(message); }
    public void debugWarning(String message) { if (debugEnabled) getLogger().warning(message); }
    public void debugSevere(String message) { if (debugEnabled) getLogger().severe(message); }

    /**
     * The record is built when the request is accepted, and that same object is stored once the
     * structure is built.
     */
    private record QueuedGeneration(Structure structure, Location location, StructureRecord record) {}

    /**
     * Base for every generator: holds its settings, and subclasses decide where a structure may go
     * and build it at a given location.
     */
    public abstract static class Structure {
        private final String name;
        private final double defaultSpawnChance;
        private final Set<Biome> allowedBiomes;
        private final Map<String, Double> worldSpecificSpawnChances;
        private final int minSpawnY;
        private final int maxSpawnY;
        private final List<Map<String, Object>> customLootTable;

        public Structure(String name, double defaultSpawnChance, Set<Biome> allowedBiomes,
                         Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY,
                         List<Map<String, Object>> customLootTable) {
            this.name = name;
            // The default chance is clamped to 0..1 and null collections become empty, so the
            // getters never return null; the Y bounds are not checked against each other.
            this.defaultSpawnChance = clampChance(defaultSpawnChance);
            this.allowedBiomes = allowedBiomes == null ? new HashSet<>() : allowedBiomes;
            this.worldSpecificSpawnChances = worldSpecificSpawnChances == null ? new HashMap<>() : worldSpecificSpawnChances;
            this.minSpawnY = minSpawnY;
            this.maxSpawnY = maxSpawnY;
            this.customLootTable = customLootTable == null ? Collections.emptyList() : customLootTable;
        }

        /**
         * Same rule as the outer clampChance, duplicated because this static nested class has no
         * plugin instance.
         */
        private static double clampChance(double value) {
            return Double.isFinite(value) ? Math.max(0.0D, Math.min(1.0D, value)) : 0.0D;
        }

        public String getName() { return name; }
        public Set<Biome> getAllowedBiomes() { return allowedBiomes; }
        public double getSpawnChance(String worldName) {
            // Looks up the lowercased world name; a world without its own entry falls back to the
            // default chance.
            return worldSpecificSpawnChances.getOrDefault(worldName == null ? "" : worldName.toLowerCase(Locale.ROOT), defaultSpawnChance);
        }
        public int getMinSpawnY() { return minSpawnY; }
        public int getMaxSpawnY() { return maxSpawnY; }
        public List<Map<String, Object>> getCustomLootTable() { return customLootTable; }

        // A dry overworld surface spot in the chunk, within the Y range and an allowed biome; null when ten tries find none.
        protected Location findSurfaceLocation(Chunk chunk, Random rand) {
            World world = chunk.getWorld();
            // Only normal overworld worlds qualify; Nether and End return null at once.
            if (world.getEnvironment() != World.Environment.NORMAL) return null;
            for (int attempt = 0; attempt < 10; attempt++) {
                // chunk × 16 plus 0..15 stays inside the chunk, e.g. chunk X -2 gives X from -32
                // to -17.
                int x = chunk.getX() * 16 + rand.nextInt(16);
                int z = chunk.getZ() * 16 + rand.nextInt(16);
                // The ground is the highest block at that column, and the structure goes one block
                // above it.
                Block ground = world.getBlockAt(x, world.getHighestBlockYAt(x, z), z);
                int y = ground.getY() + 1;
                // Columns outside the Y range, topped by a liquid, or topped by any material whose
                // name contains LEAVES are rejected.
                if (y < minSpawnY || y > maxSpawnY || ground.isLiquid() || ground.getType().toString().contains("LEAVES")) continue;
                // An empty biome set allows any biome.
                if (!allowedBiomes.isEmpty() && !allowedBiomes.contains(ground.getBiome())) continue;
                return new Location(world, x, y, z);
            }
            return null;
        }

        /**
         * Returns a spawn location in the chunk or null when none fits.
         */
        public abstract Location findValidSpawnLocation(Chunk chunk);
        /**
         * Places the blocks at the given location; processGenerationQueue calls it between the two
         * block captures.
         */
        public abstract void generate(Location location);
    }
}
