/*
 * Builds an underwater graveyard: a 31 by 31 patch of mixed seabed with seagrass, a scatter of
 * small gravestones, and a cracked crypt holding a drowned spawner and a chest.
 * findValidSpawnLocation picks a point below sea level in the given chunk, and generate treats
 * that point as the level just above the seabed. Every random choice comes from the instance's own
 * Random, so repeated calls for the same chunk can give different spots and layouts.
 */
package com.yourname.ruinedstructures999;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;

public class SunkenGraveyard extends RuinedStructures999.Structure {
    /**
     * Shared by spot search and building; not seeded from the world or chunk.
     */
    private final Random rand = new Random();

    public SunkenGraveyard(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
        super(name, spawnChance, allowedBiomes, worldSpecificSpawnChances, minSpawnY, maxSpawnY, customLootTable);
    }

    @Override
    public Location findValidSpawnLocation(Chunk chunk) {
        World world = chunk.getWorld();
        // Only overworld-type worlds qualify; other environments get no spot.
        if (world.getEnvironment() != World.Environment.NORMAL) return null;

        for (int attempt = 0; attempt < 15; attempt++) {
            int x = chunk.getX() * 16 + rand.nextInt(16);
            int z = chunk.getZ() * 16 + rand.nextInt(16);
            // With sea level 63 this gives y from 34 to 53, before the min/max spawn-height filter
            // drops out-of-range tries.
            int y = world.getSeaLevel() - 10 - rand.nextInt(20);

            if (y < getMinSpawnY() || y > getMaxSpawnY()) continue;
            if (!getAllowedBiomes().isEmpty()) {
                int buffer = 7;
                // When biomes are restricted, the centre and four points 7 blocks out diagonally
                // must all be allowed, tested at the candidate height.
                int[][] samples = {{0, 0}, {buffer, buffer}, {-buffer, buffer}, {buffer, -buffer}, {-buffer, -buffer}};
                boolean mismatch = false;
                for (int[] sample : samples) {
                    if (!getAllowedBiomes().contains(world.getBiome(x + sample[0], y, z + sample[1]))) {
                        mismatch = true;
                        break;
                    }
                }
                if (mismatch) continue;
            }

            Block floor = world.getBlockAt(x, y, z);
            Block above = world.getBlockAt(x, y + 1, z);

            // Needs a solid floor with liquid directly above; the returned point is the liquid
            // block, one above the floor.
            if (!floor.isPassable() && above.isLiquid()) {
                return new Location(world, x, y + 1, z);
            }
        }
        return null;
    }

    @Override
    public void generate(Location base) {
        World world = base.getWorld();
        int baseX = base.getBlockX();
        int baseY = base.getBlockY();
        int baseZ = base.getBlockZ();

        // Half-width of the base, giving a 31 by 31 square from -15 to 15.
        int size = 15;

        // Generate the watery, gravel/sand graveyard base
        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                // Generate the seabed
                Material ground = rand.nextDouble() < 0.4 ? Material.GRAVEL : (rand.nextDouble() < 0.5 ? Material.SAND : Material.CLAY);
                world.getBlockAt(baseX + x, baseY - 1, baseZ + z).setType(ground, false);
                // Add random seagrass
                if (rand.nextDouble() < 0.3) {
                    world.getBlockAt(baseX + x, baseY, baseZ + z).setType(Material.SEAGRASS, false);
                }
            }
        }

        // Generate the gravestones and the crypt
        int graves = 10 + rand.nextInt(8);
        // Between 10 and 17 placement tries; tries that land within 4 blocks of the centre
        // (squared distance 16 or less) are skipped, so fewer graves can appear.
        for (int i = 0; i < graves; i++) {
            int rx = baseX + rand.nextInt(size * 2 + 1) - size;
            int rz = baseZ + rand.nextInt(size * 2 + 1) - size;
            Location graveLoc = new Location(world, rx, baseY, rz);

            if (graveLoc.distanceSquared(base) > 16.0) { // Keep graves away from the centre
                buildGrave(world, graveLoc);
            }
        }
        
        // size / 2 is 7 by integer division, so the 6 by 6 crypt spans offsets 7 to 12 and stays
        // inside the base.
        buildCrypt(world, new Location(world, baseX + size/2, baseY, baseZ + size/2));
    }

    private void buildGrave(World world, Location loc) {
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();
        // The stone choice only affects the two-block cross; the other two shapes use fixed
        // materials.
        Material stoneType = rand.nextDouble() < 0.6 ? Material.MOSSY_STONE_BRICKS : Material.PRISMARINE_BRICKS;
        switch (rand.nextInt(3)) {
            case 0:
                world.getBlockAt(x, y, z).setType(stoneType, false); // Cross
                world.getBlockAt(x, y + 1, z).setType(stoneType, false);
                break;
            case 1:
                world.getBlockAt(x, y, z).setType(Material.STONE_BRICK_SLAB, false); // Lay-flat
                break;
            default:
                world.getBlockAt(x, y, z).setType(Material.MOSSY_COBBLESTONE_WALL, false); // Classic headstone
                world.getBlockAt(x, y + 1, z).setType(Material.MOSSY_COBBLESTONE_WALL, false);
                break;
        }
    }
    
    private void buildCrypt(World world, Location loc) {
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();

        // A 6 by 6 by 4 shell: edge columns become walls, the top layer inside becomes roof, and
        // inner cells below the roof are not touched.
        for(int i = 0; i < 6; i++) {
            for(int j = 0; j < 6; j++) {
                for (int k = 0; k < 4; k++) {
                    // Walls
                    if (rand.nextDouble() <= 0.35) continue; // Random cracking
                    if (i == 0 || i == 5 || j == 0 || j == 5) {
                        world.getBlockAt(x + i, y + k, z + j).setType(Material.CRACKED_STONE_BRICKS, false);
                    }
                    // Roof
                    else if (k == 3) {
                        world.getBlockAt(x + i, y + k, z + j).setType(Material.PRISMARINE_SLAB, false);
                    }
                }
            }
        }
        
        // Spawner
        Block spawnerBlock = world.getBlockAt(x + 2, y, z + 2);
        // Placed after the shell loop, so it replaces anything the loop set at this floor cell
        // inside the crypt.
        spawnerBlock.setType(Material.SPAWNER, false);
        if (spawnerBlock.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.DROWNED);
            spawner.update();
        }

        // Chest
        Block chestBlock = world.getBlockAt(x + 3, y, z + 2);
        chestBlock.setType(Material.CHEST, false);
        // The chest location and this structure's name go to addChest only when the placed block
        // reports a chest state.
        if (chestBlock.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chestBlock.getLocation(), getName());
        }
    }
}
