/*
 * Lays out a bandit camp at the location from findSurfaceLocation: a trampled dirt disc round a
 * campfire, a gappy square fence, three wool tents from buildTent, a chest in the first tent and a
 * barrel by the fire (both registered with the plugin), and a pillager spawner buried under the
 * fire. The tents go up before the chest, because buildTent clears the cell the chest takes.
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
import org.bukkit.block.Barrel;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;

public class BanditCamp extends RuinedStructures999.Structure {
    /**
     * Posts stand on the square at +-12, enclosing all three tents, whose blocks lie within 8 of
     * the centre.
     */
    private final int fenceRadius = 12;
    // Tent corners (x, z) relative to the campfire: each tent is 3 wide and 4 long
    private final int[][] tents = {{-8, -8}, {5, -7}, {-7, 4}};
    private final Random rand = new Random();

    public BanditCamp(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
        super(name, spawnChance, allowedBiomes, worldSpecificSpawnChances, minSpawnY, maxSpawnY, customLootTable);
    }

    @Override
    public Location findValidSpawnLocation(Chunk chunk) {
        return findSurfaceLocation(chunk, rand);
    }

    @Override
    public void generate(Location base) {
        World world = base.getWorld();
        int baseX = base.getBlockX(), baseY = base.getBlockY(), baseZ = base.getBlockZ();

        // Trampled ground round the campfire
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // x*x + z*z <= 9 keeps a disc of 29 cells of radius 3, e.g. (3, 0) in but (2, 3)
                // out; each becomes coarse dirt at 70%.
                if (x * x + z * z <= 9 && rand.nextDouble() < 0.7) world.getBlockAt(baseX + x, baseY - 1, baseZ + z).setType(Material.COARSE_DIRT, false);
            }
        }
        world.getBlockAt(baseX, baseY, baseZ).setType(Material.CAMPFIRE, false);

        // Broken fence round the camp
        for (int i = -fenceRadius; i <= fenceRadius; i++) {
            int[][] posts = {{i, -fenceRadius}, {i, fenceRadius}, {-fenceRadius, i}, {fenceRadius, i}};
            for (int[] post : posts) {
                if (rand.nextDouble() < 0.75) world.getBlockAt(baseX + post[0], baseY, baseZ + post[1]).setType(Material.OAK_FENCE, false);
            }
        }

        for (int i = 0; i < tents.length; i++) {
            // The first tent gets brown wool and the others white; the first is also the one that
            // holds the chest.
            buildTent(world, baseX + tents[i][0], baseY, baseZ + tents[i][1], i == 0 ? Material.BROWN_WOOL : Material.WHITE_WOOL);
        }

        // Loot: a chest in the first tent, a barrel of supplies by the fire
        Block chest = world.getBlockAt(baseX + tents[0][0] + 1, baseY, baseZ + tents[0][1] + 2);
        // Offset (1, 2) from the first tent's corner is the middle column buildTent emptied, in
        // its third slice, so the chest stands under the ridge.
        chest.setType(Material.CHEST, false);
        if (chest.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chest.getLocation(), getName());
        }
        Block barrel = world.getBlockAt(baseX + 2, baseY, baseZ + 1);
        barrel.setType(Material.BARREL, false);
        if (barrel.getState() instanceof Barrel) {
            // The barrel goes through the same addChest call as the chest, under the same
            // structure name.
            RuinedStructures999.plugin.addChest(barrel.getLocation(), getName());
        }
        world.getBlockAt(baseX - 2, baseY, baseZ + 1).setType(Material.HAY_BLOCK, false);

        // Pillager spawner hidden under the fire pit
        Block spawnerBlock = world.getBlockAt(baseX, baseY - 2, baseZ);
        // baseY - 2 is one block below the coarse-dirt layer, straight under the campfire.
        spawnerBlock.setType(Material.SPAWNER, false);
        if (spawnerBlock.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.PILLAGER);
            spawner.update();
        }
    }

    // An A-frame tent: wool sides at the bottom, a wool ridge on top, open at both ends
    private void buildTent(World world, int startX, int y, int startZ, Material wool) {
        // Each of the four slices along z sets wool at startX and startX + 2, clears startX + 1 at
        // ground level and lays the ridge above it, leaving a one-block-wide, one-high inside.
        for (int z = 0; z < 4; z++) {
            world.getBlockAt(startX, y, startZ + z).setType(wool, false);
            world.getBlockAt(startX + 2, y, startZ + z).setType(wool, false);
            world.getBlockAt(startX + 1, y, startZ + z).setType(Material.AIR, false);
            world.getBlockAt(startX + 1, y + 1, startZ + z).setType(wool, false);
        }
    }
}
