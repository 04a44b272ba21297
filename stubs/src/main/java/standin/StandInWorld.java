// Stand-in of a Minecraft world (not Minecraft): blocks made by a fixed rule per block with edits kept on top,
// chests' and barrels' inventories, spawners and entities.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public final class StandInWorld implements World {
    record Pos(int x, int y, int z) {}

    record Column(World getWorld, int getX, int getZ) implements Chunk {}

    private final String name;
    private final Environment environment;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final Map<Pos, StandInBlock.Data> edits = new HashMap<>();
    final Map<Pos, StandInBlock.Contents> inventories = new HashMap<>();
    final Map<Pos, EntityType> spawners = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    private boolean nether() { return environment == Environment.NETHER; }

    // world: plains land for x >= 0, ocean for x < 0; world_nether: netherrack floor and roof around open air.
    private Material base(int x, int y, int z) {
        if (nether()) {
            if (y == 0 || y == 127) return Material.BEDROCK;
            return y > 0 && y <= 31 || y >= 100 && y < 127 ? Material.NETHERRACK : Material.AIR;
        }
        if (y == -64) return Material.BEDROCK;
        if (y < -64) return Material.AIR;
        if (x >= 0) return y <= 59 ? Material.STONE : y <= 62 ? Material.DIRT : y == 63 ? Material.GRASS_BLOCK : Material.AIR;
        return y <= 39 ? Material.STONE : y == 40 ? Material.SAND : y <= 62 ? Material.WATER : Material.AIR;
    }

    StandInBlock.Data data(int x, int y, int z) {
        StandInBlock.Data data = edits.get(new Pos(x, y, z));
        return data != null ? data : StandInBlock.Data.of(base(x, y, z));
    }

    void put(int x, int y, int z, StandInBlock.Data data) {
        Pos pos = new Pos(x, y, z);
        if (data(x, y, z).getMaterial() != data.getMaterial()) {
            inventories.remove(pos);
            spawners.remove(pos);
        }
        edits.put(pos, data);
    }

    void remove(Entity entity) { entities.remove(entity); }

    @Override public String getName() { return name; }
    /**
     * Every world reports the same fixed seed, whereas a real world reports the seed it was
     * generated from.
     */
    @Override public long getSeed() { return 20260801L; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    @Override public int getSeaLevel() { return nether() ? 32 : 63; }
    @Override public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    @Override public Biome getBiome(int x, int y, int z) { return nether() ? Biome.NETHER_WASTES : x >= 0 ? Biome.PLAINS : Biome.OCEAN; }
    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        int y = nether() ? 127 : 319;
        while (y > (nether() ? 0 : -64) && data(x, y, z).getMaterial() == Material.AIR) y--;
        return y;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = StandInEntity.create(location.clone(), type);
        entities.add(entity);
        return entity;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // A class matches only when it is exactly the one an entity type is listed with, so
        // Zombie.class throws here while Bukkit spawns a zombie, and LivingEntity.class gives a
        // zombie, the first type listed with it.
        for (EntityType entityType : EntityType.values()) {
            if (entityType.getEntityClass() == type) return type.cast(spawnEntity(location, entityType));
        }
        throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
    }
}
