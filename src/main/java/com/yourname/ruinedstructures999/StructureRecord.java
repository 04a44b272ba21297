/*
 * Tracks one generated structure as an axis-aligned block box around an origin, with two full
 * snapshots of that box: the blocks before generation and the blocks right after it, plus a set of
 * entity UUIDs. Callers capture the original state, build, then capture the generated state.
 * Later, collectPlayerChanges finds cells that differ from the generated snapshot,
 * restoreUnchangedBlocks reverts cells that still match it, and restorePlayerChanges writes
 * collected edits back. Cells are keyed by "x;y;z" strings, shared by both maps and by save and
 * load, which round-trip the box, snapshots and entities through YAML.
 */
package com.yourname.ruinedstructures999;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class StructureRecord {

    private final String id;
    private final String type;
    private final String worldName;
    /**
     * Not final because resolveWorld can fill it in later; it is null when the record was loaded
     * while its world was not loaded.
     */
    private Location origin;
    /**
     * The block coordinates are kept apart from origin so that the box, save and resolveWorld work
     * without a loaded world.
     */
    private final int originX;
    private final int originY;
    private final int originZ;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;
    /**
     * Keyed by key(x, y, z); the states that restoreUnchangedBlocks puts back.
     */
    private final Map<String, BlockSnapshot> originalBlocks = new HashMap<>();
    /**
     * The baseline that both change detection and restoreUnchangedBlocks compare the live world
     * against.
     */
    private final Map<String, BlockSnapshot> generatedBlocks = new HashMap<>();
    private final Set<UUID> generatedEntities = new HashSet<>();

    /**
     * Negative extents are clamped to 0 in the delegate, so the box is origin minus radius to
     * origin plus radius on X and Z, and origin minus down to origin plus up on Y; for example,
     * origin y 64 with down 3 and up 10 gives minY 61 and maxY 74.
     */
    public StructureRecord(String type, Location origin, int radiusX, int down, int up, int radiusZ) {
        this(UUID.randomUUID().toString(), type, null, origin, radiusX, down, up, radiusZ);
    }

    private StructureRecord(String id, String type, String worldName, Location origin, int radiusX, int down, int up, int radiusZ) {
        this.id = id;
        this.type = type;
        this.origin = origin;
        // An explicit world name wins, so a record loaded while its world is absent keeps its
        // name; otherwise the name comes from origin, or is null if neither is known.
        this.worldName = worldName != null ? worldName : origin != null && origin.getWorld() != null ? origin.getWorld().getName() : null;
        this.originX = origin == null ? 0 : origin.getBlockX();
        this.originY = origin == null ? 0 : origin.getBlockY();
        this.originZ = origin == null ? 0 : origin.getBlockZ();
        this.minX = originX - Math.max(0, radiusX);
        this.minY = originY - Math.max(0, down);
        this.minZ = originZ - Math.max(0, radiusZ);
        this.maxX = originX + Math.max(0, radiusX);
        this.maxY = originY + Math.max(0, up);
        this.maxZ = originZ + Math.max(0, radiusZ);
    }

    public static StructureRecord load(String id, ConfigurationSection section) {
        String type = section.getString("type", "unknown");
        String worldName = section.getString("world");
        World world = worldName == null ? null : Bukkit.getWorld(worldName);
        // Origin stays null if the world is not loaded yet; resolveWorld can rebuild it later from
        // the stored coordinates.
        Location origin = world == null ? null : new Location(world,
                section.getInt("origin-x", section.getInt("x")),
                section.getInt("origin-y", section.getInt("y")),
                section.getInt("origin-z", section.getInt("z")));
        // Coordinates are read again because origin may be null; each falls back to the bare x/y/z
        // key and then to 0.
        int ox = section.getInt("origin-x", section.getInt("x"));
        int oy = section.getInt("origin-y", section.getInt("y"));
        int oz = section.getInt("origin-z", section.getInt("z"));
        // Extents are rebuilt from the stored minimums, and only max-y is read, so X and Z come
        // back symmetric around the origin: origin-x 100 with min-x 94 gives radius 6 and maxX 106
        // whatever max-x was saved. A missing min key defaults to the origin, giving extent 0.
        StructureRecord record = new StructureRecord(id, type, worldName, origin,
                Math.max(0, ox - section.getInt("min-x", ox)),
                Math.max(0, oy - section.getInt("min-y", oy)),
                Math.max(0, section.getInt("max-y", oy) - oy),
                Math.max(0, oz - section.getInt("min-z", oz)));
        record.loadSnapshots(section.getConfigurationSection("original"), record.originalBlocks);
        record.loadSnapshots(section.getConfigurationSection("generated"), record.generatedBlocks);
        for (String uuid : section.getStringList("entities")) {
            // Entries that are not valid UUID strings are dropped without failing the load.
            try { record.generatedEntities.add(UUID.fromString(uuid)); } catch (IllegalArgumentException ignored) {}
        }
        return record;
    }

    private void loadSnapshots(ConfigurationSection section, Map<String, BlockSnapshot> target) {
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection value = section.getConfigurationSection(key);
            if (value == null) continue;
            // A missing type reads as AIR; a name matchMaterial cannot resolve drops that cell
            // from the map.
            Material material = Material.matchMaterial(value.getString("type", "AIR"));
            if (material != null) target.put(key, new BlockSnapshot(material, value.getString("data", "minecraft:air")));
        }
    }

    public String getId() { return id; }
    public String getType() { return type; }
    public String getWorldName() { return worldName; }
    public Location getOrigin() { return origin; }
    /**
     * Only acts when origin is null, a world name is known and that world is now loaded;
     * restoreUnchangedBlocks returns 0 until this has succeeded for a record loaded early.
     */
    public void resolveWorld() { if (origin == null && worldName != null) { World world = Bukkit.getWorld(worldName); if (world != null) origin = new Location(world, originX, originY, originZ); } }
    public int getOriginX() { return originX; }
    public int getOriginY() { return originY; }
    public int getOriginZ() { return originZ; }
    public int getMinX() { return minX; }
    public int getMinY() { return minY; }
    public int getMinZ() { return minZ; }
    public int getMaxX() { return maxX; }
    public int getMaxY() { return maxY; }
    public int getMaxZ() { return maxZ; }
    /**
     * Returns the live set, so additions by callers are what save writes out.
     */
    public Set<UUID> getGeneratedEntities() { return generatedEntities; }

    /**
     * All bounds are inclusive, and worlds are compared by name rather than by instance.
     */
    public boolean contains(Location location) {
        if (location == null || location.getWorld() == null || worldName == null || !worldName.equals(location.getWorld().getName())) return false;
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /**
     * Grows the box by radius on every axis, so the test is against a cube, not a sphere: with
     * minX 95 and maxX 105, x 110 and radius 5 pass because 110 - 5 is still at most 105.
     */
    public boolean intersects(Location location, int radius) {
        if (location == null || location.getWorld() == null || worldName == null || !worldName.equals(location.getWorld().getName())) return false;
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        return x + radius >= minX && x - radius <= maxX
                && y + radius >= minY && y - radius <= maxY
                && z + radius >= minZ && z - radius <= maxZ;
    }

    public void captureOriginal(World world) {
        if (world == null) return;
        // Clearing first keeps cells from an earlier capture from surviving a second call.
        originalBlocks.clear();
        capture(world, originalBlocks);
    }

    public void captureGenerated(World world) {
        if (world == null) return;
        generatedBlocks.clear();
        capture(world, generatedBlocks);
    }

    /**
     * Records every cell of the box, so the map size is the box volume: radius 15 on X and Z with
     * down 2 and up 10 gives 31 × 13 × 31 = 12,493 entries.
     */
    private void capture(World world, Map<String, BlockSnapshot> target) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    target.put(key(x, y, z), BlockSnapshot.of(world.getBlockAt(x, y, z)));
                }
            }
        }
    }

    /**
     * Only cells present in the generated snapshot are checked, and for each mismatch the current
     * world state is stored; the result is empty if captureGenerated never ran or world is null.
     */
    public Map<String, BlockSnapshot> collectPlayerChanges(World world) {
        Map<String, BlockSnapshot> changed = new HashMap<>();
        if (world == null) return changed;
        for (Map.Entry<String, BlockSnapshot> entry : generatedBlocks.entrySet()) {
            int[] coords = parseKey(entry.getKey());
            Block block = world.getBlockAt(coords[0], coords[1], coords[2]);
            if (!entry.getValue().matches(block)) changed.put(entry.getKey(), BlockSnapshot.of(block));
        }
        return changed;
    }

    /**
     * A cell goes back to its original state only if the live block still equals its generated
     * snapshot, so cells edited since generation, and cells with no generated entry, are left as
     * they are. The return value counts the cells written.
     */
    public int restoreUnchangedBlocks() {
        if (origin == null || origin.getWorld() == null) return 0;
        World world = origin.getWorld();
        int restored = 0;
        for (Map.Entry<String, BlockSnapshot> entry : originalBlocks.entrySet()) {
            int[] coords = parseKey(entry.getKey());
            Block block = world.getBlockAt(coords[0], coords[1], coords[2]);
            BlockSnapshot generated = generatedBlocks.get(entry.getKey());
            if (generated != null && generated.matches(block)) {
                // Containers whose inventory is not empty are skipped even when their block data
                // is unchanged.
                if (block.getState() instanceof Container container && !container.getInventory().isEmpty()) continue;
                entry.getValue().apply(block);
                restored++;
            }
        }
        return restored;
    }

    /**
     * Writes every snapshot in changes back, whatever the block currently is; each key must be in
     * the "x;y;z" form.
     */
    public void restorePlayerChanges(World world, Map<String, BlockSnapshot> changes) {
        if (world == null) return;
        for (Map.Entry<String, BlockSnapshot> entry : changes.entrySet()) {
            int[] c = parseKey(entry.getKey());
            entry.getValue().apply(world.getBlockAt(c[0], c[1], c[2]));
        }
    }

    public void save(YamlConfiguration config) {
        // createSection under "structures.<id>" replaces any section already saved for this id.
        ConfigurationSection section = config.createSection("structures." + id);
        section.set("type", type);
        section.set("world", worldName);
        section.set("origin-x", originX);
        section.set("origin-y", originY);
        section.set("origin-z", originZ);
        // Minimums and maximums are both written, but load reads max only for Y and rebuilds X and
        // Z maximums from the minimums.
        section.set("min-x", minX);
        section.set("min-y", minY);
        section.set("min-z", minZ);
        section.set("max-x", maxX);
        section.set("max-y", maxY);
        section.set("max-z", maxZ);
        section.set("entities", generatedEntities.stream().map(UUID::toString).toList());
        saveSnapshots(section, "original", originalBlocks);
        saveSnapshots(section, "generated", generatedBlocks);
    }

    private void saveSnapshots(ConfigurationSection parent, String name, Map<String, BlockSnapshot> snapshots) {
        ConfigurationSection section = parent.createSection(name);
        for (Map.Entry<String, BlockSnapshot> entry : snapshots.entrySet()) {
            ConfigurationSection value = section.createSection(entry.getKey());
            value.set("type", entry.getValue().material.name());
            value.set("data", entry.getValue().data);
        }
    }

    /**
     * parseKey is the inverse of key; splitting on ";" keeps negative coordinates such as
     * "-12;64;-3" intact.
     */
    private static String key(int x, int y, int z) { return x + ";" + y + ";" + z; }
    private static int[] parseKey(String key) { String[] p = key.split(";"); return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]) }; }

    /**
     * Immutable pair of a material and the full block-data string of one cell.
     */
    public static final class BlockSnapshot {
        private final Material material;
        private final String data;

        private BlockSnapshot(Material material, String data) {
            // Null inputs become AIR, so a snapshot never holds null fields.
            this.material = material == null ? Material.AIR : material;
            this.data = data == null ? "minecraft:air" : data;
        }

        public static BlockSnapshot of(Block block) { return new BlockSnapshot(block.getType(), block.getBlockData().getAsString()); }
        /**
         * Both the material and the whole data string must match, so a change in block state
         * alone, such as facing, counts as a difference.
         */
        public boolean matches(Block block) { return block.getType() == material && block.getBlockData().getAsString().equals(data); }
        /**
         * Only the data string is applied, and with physics off, so neighbouring blocks are not
         * updated by the change.
         */
        public void apply(Block block) { block.setBlockData(Bukkit.createBlockData(data), false); }
    }
}
