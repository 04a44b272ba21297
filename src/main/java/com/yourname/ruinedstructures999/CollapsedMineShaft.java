/*
 * Builds a buried, partly collapsed mine tunnel. findValidSpawnLocation tries up to ten random
 * points in the chunk for one deep in solid rock, within the height range and allowed biomes, and
 * returns null if none fits. generate carves a main tunnel along x and a shorter cross tunnel
 * along z slice by slice through carve, then adds gravel cave-ins, a cave spider spawner and a
 * registered chest.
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

public class CollapsedMineShaft extends RuinedStructures999.Structure {
    private final int length = 10; // the tunnel runs from -length to +length along x, with a shorter cross tunnel along z
    private final int crossLength = 6;
    /**
     * Slices at multiples of 4 get a brace: -8, -4, 0, 4 and 8 on the main tunnel, since Java's %
     * gives 0 for the negative multiples too.
     */
    private final int braceSpacing = 4;
    private final Random rand = new Random();

    public CollapsedMineShaft(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
        super(name, spawnChance, allowedBiomes, worldSpecificSpawnChances, minSpawnY, maxSpawnY, customLootTable);
    }

    @Override
    public Location findValidSpawnLocation(Chunk chunk) {
        World world = chunk.getWorld();
        if (world.getEnvironment() != World.Environment.NORMAL) return null;

        for (int attempt = 0; attempt < 10; attempt++) {
            int x = chunk.getX() * 16 + rand.nextInt(16);
            int z = chunk.getZ() * 16 + rand.nextInt(16);
            // y is drawn from minSpawnY to maxSpawnY inclusive, e.g. 10 and 40 give 10 +
            // nextInt(31); Math.max keeps the bound at least 1, so a max below min yields min
            // instead of an exception.
            int y = getMinSpawnY() + rand.nextInt(Math.max(1, getMaxSpawnY() - getMinSpawnY() + 1));
            // Well buried in solid rock
            if (y > world.getHighestBlockYAt(x, z) - 8 || world.getBlockAt(x, y, z).isPassable()) continue;
            if (!getAllowedBiomes().isEmpty() && !getAllowedBiomes().contains(world.getBiome(x, y, z))) continue;
            return new Location(world, x, y, z);
        }
        return null;
    }

    @Override
    public void generate(Location base) {
        World world = base.getWorld();
        int baseX = base.getBlockX(), baseY = base.getBlockY(), baseZ = base.getBlockZ();

        for (int i = -length; i <= length; i++) {
            carve(world, baseX + i, baseY, baseZ, true, i % braceSpacing == 0);
            // Both tunnels share i, so slices near the junction overwrite each other in loop
            // order; the cross tunnel skips a brace at i = 0, where one would stand fence posts at
            // baseX - 1 and baseX + 1 inside the main tunnel.
            if (Math.abs(i) <= crossLength) carve(world, baseX, baseY, baseZ + i, false, i % braceSpacing == 0 && i != 0);
        }

        // Where the roof gave way
        for (int i = 0; i < 8; i++) {
            // along spans -10..10; each column is 1 to 3 gravel blocks high, and every block draws
            // its own z offset of -1, 0 or 1, so a column can spread across the tunnel.
            int along = rand.nextInt(length * 2 + 1) - length;
            int height = rand.nextInt(3);
            for (int y = 0; y <= height; y++) world.getBlockAt(baseX + along, baseY + y, baseZ + rand.nextInt(3) - 1).setType(Material.GRAVEL, false);
        }

        Block spawnerBlock = world.getBlockAt(baseX + length - 2, baseY, baseZ);
        spawnerBlock.setType(Material.SPAWNER, false);
        if (spawnerBlock.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.CAVE_SPIDER);
            spawner.update();
        }

        Block chest = world.getBlockAt(baseX - length + 1, baseY, baseZ + 1);
        chest.setType(Material.CHEST, false);
        if (chest.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chest.getLocation(), getName());
        }
    }

    // One 3-wide, 3-high slice of tunnel across the given axis: plank floor, rails, and a brace of posts and beam
    private void carve(World world, int x, int y, int z, boolean alongX, boolean brace) {
        for (int side = -1; side <= 1; side++) {
            int bx = alongX ? x : x + side;
            int bz = alongX ? z + side : z;
            world.getBlockAt(bx, y - 1, bz).setType(rand.nextDouble() < 0.8 ? Material.OAK_PLANKS : Material.GRAVEL, false);
            for (int dy = 0; dy < 3; dy++) {
                Material material = Material.AIR;
                // In a brace slice the outer columns get fence posts at dy 0 and 1 and all three
                // get a plank beam at dy 2; otherwise the main tunnel's centre gets a rail at 70%,
                // the top layer a cobweb at 10%, and the rest is air.
                if (brace && side != 0 && dy < 2) material = Material.OAK_FENCE;
                else if (brace && dy == 2) material = Material.OAK_PLANKS;
                else if (dy == 0 && side == 0 && alongX && rand.nextDouble() < 0.7) material = Material.RAIL;
                else if (dy == 2 && rand.nextDouble() < 0.1) material = Material.COBWEB;
                world.getBlockAt(bx, y + dy, bz).setType(material, false);
            }
        }
    }
}
