/*
 * Builds a ruined stone watchtower topped by a skeleton spawner and a registered chest.
 * findValidSpawnLocation tries up to ten random corners in a chunk, rejecting spots outside the Y
 * range, on leaves or outside the allowed biomes, and returns the first that passes or null.
 * generate treats that location as the lowest north-west corner of a 5x5 footprint and builds in a
 * fixed order: clearing, walls, ladder, platform, railing, posts, spawner, then chest. One Random
 * instance drives both the spot choice and the wall gaps, so each tower differs.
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
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.type.Ladder;
import org.bukkit.entity.EntityType;

public class WatchTower extends RuinedStructures999.Structure {
    /**
     * Footprint and height in blocks; the offsets below (centre = 2, edge = 4) all derive from
     * these.
     */
    private final int width = 5;
    private final int length = 5;
    private final int height = 13;
    private final Random rand = new Random();

    public WatchTower(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
        super(name, spawnChance, allowedBiomes, worldSpecificSpawnChances, minSpawnY, maxSpawnY, customLootTable);
    }

    @Override
    public Location findValidSpawnLocation(Chunk chunk) {
        World world = chunk.getWorld();
        for (int attempt = 0; attempt < 10; attempt++) {
            // nextInt(12) gives offsets 0–11, so a 5-wide footprint ends at most at chunk column
            // 15 and stays inside this chunk.
            int baseX = (chunk.getX() * 16) + rand.nextInt(12);
            int baseZ = (chunk.getZ() * 16) + rand.nextInt(12);
            // Height is sampled at the footprint centre; the tower sits one block above that top
            // block.
            int highestY = world.getHighestBlockYAt(baseX + (width / 2), baseZ + (length / 2));
            int surfaceY = highestY + 1;
            if (surfaceY < getMinSpawnY() || surfaceY > getMaxSpawnY() || surfaceY < 1) continue;
            Block block = world.getBlockAt(baseX + (width / 2), highestY, baseZ + (length / 2));
            // Matching on the material name rejects every leaves variant, keeping towers off tree
            // canopies.
            if (block.getType().toString().contains("LEAVES")) continue;

            Location base = new Location(world, baseX, surfaceY, baseZ);
            // An empty biome set means any biome is accepted.
            if (!getAllowedBiomes().isEmpty()) {
                boolean biomeMismatch = false;
                if (!getAllowedBiomes().contains(world.getBlockAt(baseX + (width / 2), highestY, baseZ + (length / 2)).getBiome())) biomeMismatch = true;
                int halfRadiusX = width / 2;
                int halfRadiusZ = length / 2;
                // The ±2 offsets from the centre land on the four footprint corners, so the centre
                // and all corners must share an allowed biome; checks stop at the first mismatch.
                if (!biomeMismatch && !getAllowedBiomes().contains(world.getBlockAt(baseX + (width / 2) - halfRadiusX, highestY, baseZ + (length / 2) - halfRadiusZ).getBiome())) biomeMismatch = true;
                if (!biomeMismatch && !getAllowedBiomes().contains(world.getBlockAt(baseX + (width / 2) + halfRadiusX, highestY, baseZ + (length / 2) - halfRadiusZ).getBiome())) biomeMismatch = true;
                if (!biomeMismatch && !getAllowedBiomes().contains(world.getBlockAt(baseX + (width / 2) - halfRadiusX, highestY, baseZ + (length / 2) + halfRadiusZ).getBiome())) biomeMismatch = true;
                if (!biomeMismatch && !getAllowedBiomes().contains(world.getBlockAt(baseX + (width / 2) + halfRadiusX, highestY, baseZ + (length / 2) + halfRadiusZ).getBiome())) biomeMismatch = true;
                if (biomeMismatch) continue;
            }
            return base;
        }
        // Null after ten failed attempts, so callers must handle no placement for this chunk.
        return null;
    }

    @Override
    public void generate(Location base) {
        World world = base.getWorld();
        int baseX = base.getBlockX(), baseY = base.getBlockY(), baseZ = base.getBlockZ();

        // Clear space for the structure
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                for (int z = 0; z < length; z++) {
                    // Physics is off for every placement so neighbours aren't updated while the
                    // tower is only partly built.
                    world.getBlockAt(baseX + x, baseY + y, baseZ + z).setType(Material.AIR, false);
                }
            }
        }

        // Walls
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < length; z++) {
                    boolean isWall = x == 0 || x == width - 1 || z == 0 || z == length - 1;
                    // Each wall block is rolled on its own, giving scattered holes rather than
                    // whole missing rows.
                    if (isWall && rand.nextDouble() < 0.15) continue; // 15% chance to leave a gap
                    if (isWall) world.getBlockAt(baseX + x, baseY + y, baseZ + z).setType(Material.CRACKED_STONE_BRICKS, false);
                }
            }
        }

        // Ladder on east wall
        int ladderX = baseX + width - 1;
        int ladderZ = baseZ + length / 2;
        for (int y = baseY; y <= baseY + height - 2; y++) {
            // The ladder needs a solid block to its west, so a brick column is built just inside
            // the wall.
            world.getBlockAt(ladderX - 1, y, ladderZ).setType(Material.CRACKED_STONE_BRICKS, false);
            Block ladder = world.getBlockAt(ladderX, y, ladderZ);
            ladder.setType(Material.LADDER, false);
            Ladder ladderData = (Ladder) ladder.getBlockData();
            ladderData.setFacing(BlockFace.EAST); // Facing away from the brick it hangs on
            ladder.setBlockData(ladderData, false);
        }

        // Platform
        int platformY = baseY + height - 2;
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < length; z++) {
                // Leaving this one platform block open keeps the ladder's top reachable from
                // below.
                if (x == width - 1 && z == length / 2) continue; // Keep the ladder's top
                world.getBlockAt(baseX + x, platformY, baseZ + z).setType(Material.STONE_BRICKS, false);
            }
        }

        // Fencing around the platform edge
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < length; z++) {
                boolean edgeX = x == 0 || x == width - 1;
                boolean edgeZ = z == 0 || z == length - 1;
                if (!(edgeX || edgeZ)) continue; // Skip interior
                // Leave gaps over the ladder and on either side of it on the east edge
                if (x == width - 1 && (z == length / 2 - 1 || z == length / 2 || z == length / 2 + 1)) continue;
                world.getBlockAt(baseX + x, platformY + 1, baseZ + z).setType(Material.OAK_FENCE, false);
            }
        }

        // Corner posts with slabs
        int[][] corners = {{baseX, baseZ}, {baseX + width - 1, baseZ}, {baseX, baseZ + length - 1}, {baseX + width - 1, baseZ + length - 1}};
        for (int[] corner : corners) {
            int cx = corner[0], cz = corner[1];
            // Posts rise four blocks above the platform and end in a slab at platformY + 5, above
            // the cleared 13-block box.
            for (int y = platformY + 1; y <= platformY + 4; y++) {
                world.getBlockAt(cx, y, cz).setType(Material.OAK_FENCE, false);
            }
            world.getBlockAt(cx, platformY + 5, cz).setType(Material.OAK_SLAB, false);
        }

        // Chain above skeleton spawner (centered)
        int chainX = baseX + width / 2;
        int chainZ = baseZ + length / 2;
        // Chain and spawner hang in the centre column at the same height as the corner slabs.
        world.getBlockAt(chainX, platformY + 5, chainZ).setType(Material.CHAIN, false);
        Block spawnerBlock = world.getBlockAt(chainX, platformY + 4, chainZ);
        spawnerBlock.setType(Material.SPAWNER, false);
        // The block state is a snapshot, so update() is needed for the skeleton type to take
        // effect.
        if (spawnerBlock.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.SKELETON);
            spawner.update();
        }

        // Chest on the platform, next to the centre
        int chestX = chainX;
        int chestY = platformY + 1; // One block above the platform floor
        int chestZ = chainZ + 1; // One block south of the centre
        // The chest ends up at offset (2, 12, 3), inside the railing beside the spawner column.
        Block chest = world.getBlockAt(chestX, chestY, chestZ);
        chest.setType(Material.CHEST, false);

        // Register the chest with the plugin
        if (chest.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chest.getLocation(), getName());
        }
    }
}
