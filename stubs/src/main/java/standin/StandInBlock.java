// Stand-in of a Minecraft block (not Minecraft): a view of one position of a stand-in world, its block data,
// and the states of chests, barrels and spawners.
package standin;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Barrel;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Ladder;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Material getType() { return world.data(x, y, z).getMaterial(); }
    @Override public void setType(Material type) { world.put(x, y, z, Data.of(type)); }
    /**
     * The physics flag is ignored, whereas Bukkit with true also updates the neighbouring blocks.
     */
    @Override public void setType(Material type, boolean applyPhysics) { setType(type); }
    @Override public BlockData getBlockData() { return world.data(x, y, z).copy(); }
    /**
     * The physics flag is ignored here as well, unlike Bukkit.
     */
    @Override public void setBlockData(BlockData data, boolean applyPhysics) { world.put(x, y, z, ((Data) data).copy()); }
    @Override public Biome getBiome() { return world.getBiome(x, y, z); }
    @Override public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }

    @Override
    public boolean isPassable() {
        // A fixed list of materials stands in for Minecraft's collision shapes, so plants, flowers
        // and other blocks without collision that are not listed count as not passable, unlike
        // Bukkit.
        return switch (getType()) {
            case AIR, WATER, LAVA, SEAGRASS, TORCH, LADDER, RAIL, COBWEB, STONE_PRESSURE_PLATE -> true;
            default -> false;
        };
    }

    @Override
    public BlockState getState() {
        Material type = getType();
        StandInWorld.Pos pos = new StandInWorld.Pos(x, y, z);
        if (type == Material.CHEST || type == Material.BARREL) {
            return (BlockState) world.inventories.computeIfAbsent(pos, key -> new Contents(getLocation(), type)).getHolder();
        }
        if (type != Material.SPAWNER) return new BlockState() {};
        return new CreatureSpawner() {
            private EntityType spawned = world.spawners.get(pos);
            @Override public void setSpawnedType(EntityType entityType) { spawned = entityType; }
            @Override public boolean update() { world.spawners.put(pos, spawned); return true; }
        };
    }

    /** A block's type and its properties, written as minecraft:name[key=value,...]. */
    static class Data implements BlockData {
        private final Material material;
        final Map<String, String> properties = new TreeMap<>();

        Data(Material material) { this.material = material; }

        static Data of(Material material) { return material == Material.LADDER ? new LadderData() : new Data(material); }

        static Data parse(String text) {
            int open = text.indexOf('[');
            Material material = Material.matchMaterial(open < 0 ? text : text.substring(0, open));
            if (material == null) throw new IllegalArgumentException("Could not parse data: " + text);
            Data data = of(material);
            if (open >= 0) {
                for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                    String[] keyValue = pair.split("=", 2);
                    if (keyValue.length == 2) data.properties.put(keyValue[0], keyValue[1]);
                }
            }
            return data;
        }

        Data copy() {
            Data copy = of(material);
            copy.properties.putAll(properties);
            return copy;
        }

        Material getMaterial() { return material; }

        @Override
        public String getAsString() {
            // Only properties set on this object are written, so a ladder lacks the default
            // waterlogged=false that Minecraft writes, and a block such as a grass block gets no
            // properties at all.
            StringBuilder text = new StringBuilder("minecraft:").append(material.name().toLowerCase());
            if (!properties.isEmpty()) text.append(properties.toString().replace('{', '[').replace('}', ']').replace(", ", ","));
            return text.toString();
        }
    }

    static final class LadderData extends Data implements Ladder {
        LadderData() {
            super(Material.LADDER);
            properties.put("facing", "north");
        }

        @Override public void setFacing(BlockFace facing) { properties.put("facing", facing.name().toLowerCase()); }
    }

    /** The 27 slots of a chest or a barrel. */
    static final class Contents implements Inventory {
        private final ItemStack[] items = new ItemStack[27];
        private final Location location;
        private final InventoryHolder holder;

        Contents(Location location, Material type) {
            this.location = location;
            this.holder = type == Material.CHEST ? (Chest) () -> this : (Barrel) () -> this;
        }

        @Override public int getSize() { return items.length; }
        @Override public ItemStack getItem(int slot) { return items[slot]; }
        @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
        @Override public InventoryHolder getHolder() { return holder; }
        @Override public Location getLocation() { return location.clone(); }

        @Override
        public boolean isEmpty() {
            for (ItemStack item : items) if (item != null) return false;
            return true;
        }
    }
}
