/*
 * Builds a small ruined shrine underwater: a 7 by 7 floor with random holes, broken edge walls
 * five blocks high, a drowned spawner in the centre and one chest elsewhere inside.
 * findValidSpawnLocation picks a liquid block below sea level near the chunk's corner, and
 * generate builds from that block in the +X/+Z direction, with the floor one level below it.
 * Randomness comes from the instance's own Random, not from the chunk.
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

public class SunkenShrine extends RuinedStructures999.Structure {
    /**
     * Footprint and wall height shared by the spot search and generate.
     */
    private final int width = 7, length = 7, height = 5;
    private final Random rand = new Random();

    public SunkenShrine(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
        super(name, spawnChance, allowedBiomes, worldSpecificSpawnChances, minSpawnY, maxSpawnY, customLootTable);
    }

    @Override
    public Location findValidSpawnLocation(Chunk chunk) {
        World world = chunk.getWorld();
        if (world.getEnvironment() != World.Environment.NORMAL) return null;

        for (int attempt = 0; attempt < 10; attempt++) {
            // Offsets 0 to 9 from the chunk corner.
            int x = chunk.getX() * 16 + rand.nextInt(10);
            int z = chunk.getZ() * 16 + rand.nextInt(10);

            // Biomes are sampled at a fixed y of 60, not at the candidate height.
            Biome biome = world.getBiome(x, 60, z);
            if (!getAllowedBiomes().isEmpty() && !getAllowedBiomes().contains(biome)) continue;
            if (!getAllowedBiomes().isEmpty()) {
                boolean mismatch = false;
                int buffer = 0; // Sample the footprint's own corners
                // With a buffer of 0, these four checks test the corners at offsets 0 and 6.
                if (!getAllowedBiomes().contains(world.getBiome(x + buffer, 60, z + buffer))) mismatch = true;
                if (!mismatch && !getAllowedBiomes().contains(world.getBiome(x + buffer, 60, z + width - 1 - buffer))) mismatch = true;
                if (!mismatch && !getAllowedBiomes().contains(world.getBiome(x + width - 1 - buffer, 60, z + buffer))) mismatch = true;
                if (!mismatch && !getAllowedBiomes().contains(world.getBiome(x + width - 1 - buffer, 60, z + width - 1 - buffer))) mismatch = true;
                if (mismatch) continue;
            }

            // With sea level 63 this gives y from 44 to 58, before the min/max spawn-height
            // filter.
            int y = world.getSeaLevel() - 5 - rand.nextInt(15);
            if (y < getMinSpawnY() || y > getMaxSpawnY()) continue;

            Block block = world.getBlockAt(x, y, z);

            // Only needs the chosen block itself to be liquid; nothing beneath it is checked.
            if (block.isLiquid()) {
                return new Location(world, x, y, z);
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

        // Floor
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < length; z++) {
                // Only generate floor if it's not a random hole
                if (rand.nextDouble() < 0.8) {
                    Material floorMat = rand.nextDouble() < 0.7 ? Material.PRISMARINE_BRICKS : Material.STONE_BRICKS;
                    world.getBlockAt(baseX + x, baseY - 1, baseZ + z).setType(floorMat, false);
                }
            }
        }

        // Walls (with random gaps for a broken look)
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < length; z++) {
                    boolean isEdge = (x == 0 || x == width - 1 || z == 0 || z == length - 1);
                    // Only the outer ring of each layer is touched, each edge block independently
                    // at 40%, so walls come out patchy and the inside stays open.
                    if (isEdge && rand.nextDouble() < 0.4) { // 40% chance for a wall block to generate
                        Material wallMat = rand.nextDouble() < 0.6 ? Material.PRISMARINE : Material.STONE_BRICKS;
                        world.getBlockAt(baseX + x, baseY + y, baseZ + z).setType(wallMat, false);
                    }
                }
            }
        }

        // Spawner
        Block spawnerBlock = world.getBlockAt(baseX + width / 2, baseY, baseZ + length / 2);
        // width / 2 and length / 2 are 3, the exact centre of the 7 by 7 footprint.
        spawnerBlock.setType(Material.SPAWNER);
        if (spawnerBlock.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.DROWNED);
            spawner.update();
        }

        // Loot Chest
        Block chestBlock;
        // Offsets 1 to 5 keep the chest off the edge ring; a roll landing on the spawner column (1
        // in 25) is simply retried.
        do { // Anywhere inside but on the spawner
            chestBlock = world.getBlockAt(baseX + 1 + rand.nextInt(5), baseY, baseZ + 1 + rand.nextInt(5));
        } while (chestBlock.getX() == spawnerBlock.getX() && chestBlock.getZ() == spawnerBlock.getZ());
        chestBlock.setType(Material.CHEST, false);
        // The chest location and this structure's name go to addChest only when the placed block
        // reports a chest state.
        if(chestBlock.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chestBlock.getLocation(), getName());
        }
    }
}
