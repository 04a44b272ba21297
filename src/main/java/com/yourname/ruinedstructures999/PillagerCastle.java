/*
 * Builds a ruined castle at the location from findSurfaceLocation: a 35x35 courtyard floor, a
 * curtain wall with a north gate, a hollow tower on each corner and a central keep with a pillager
 * spawner and a registered chest. Later steps overwrite earlier ones where they meet: the gate is
 * cut after the wall, the towers replace the wall ends and the keep's plank floor replaces the
 * courtyard under it. stone() draws a fresh brick for each block.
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

public class PillagerCastle extends RuinedStructures999.Structure {
    private final int wallRadius = 17;
    private final int wallHeight = 8;
    private final int towerHeight = 12;
    private final int keepRadius = 4;
    private final int keepHeight = 6;
    private final Random rand = new Random();

    public PillagerCastle(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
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

        // Courtyard floor
        for (int x = -wallRadius; x <= wallRadius; x++) {
            for (int z = -wallRadius; z <= wallRadius; z++) {
                world.getBlockAt(baseX + x, baseY - 1, baseZ + z).setType(rand.nextDouble() < 0.7 ? Material.COBBLESTONE : Material.MOSSY_STONE_BRICKS, false);
            }
        }

        // Curtain wall, broken down in places, with a gate to the north
        for (int i = -wallRadius; i <= wallRadius; i++) {
            int[][] columns = {{i, -wallRadius}, {i, wallRadius}, {-wallRadius, i}, {wallRadius, i}};
            for (int[] column : columns) {
                // Each column has a 20% chance to be broken down to 0-7 blocks; the rest stand the
                // full 8.
                int height = rand.nextDouble() < 0.2 ? rand.nextInt(wallHeight) : wallHeight;
                for (int y = 0; y < height; y++) {
                    world.getBlockAt(baseX + column[0], baseY + y, baseZ + column[1]).setType(stone(), false);
                }
            }
        }
        // The gate is 3 wide (x -1 to 1) and 4 high, cut through the wall at z = -17.
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y < 4; y++) world.getBlockAt(baseX + x, baseY + y, baseZ - wallRadius).setType(Material.AIR, false);
        }

        // Corner towers
        for (int cx : new int[] {-wallRadius, wallRadius}) {
            for (int cz : new int[] {-wallRadius, wallRadius}) {
                for (int x = -2; x <= 2; x++) {
                    for (int z = -2; z <= 2; z++) {
                        boolean shell = Math.abs(x) == 2 || Math.abs(z) == 2;
                        for (int y = 0; y <= towerHeight; y++) {
                            // Shell cells are solid up to y 11; at y 12 only those with x + z even
                            // keep a block, forming battlements, and odd negative sums give -1
                            // from %, which also fails the test.
                            Material material = shell && (y < towerHeight || (x + z) % 2 == 0) ? stone() : Material.AIR;
                            // The tower's inside is air apart from a plank floor at y 11, just
                            // under the battlement layer.
                            if (y == towerHeight - 1 && !shell) material = Material.DARK_OAK_PLANKS;
                            world.getBlockAt(baseX + cx + x, baseY + y, baseZ + cz + z).setType(material, false);
                        }
                    }
                }
            }
        }

        // The keep in the middle
        for (int x = -keepRadius; x <= keepRadius; x++) {
            // The 9x9 keep has log corners, stone walls six high and air inside over a plank floor
            // one block down; each roof cell at keepHeight is planks at 60%.
            for (int z = -keepRadius; z <= keepRadius; z++) {
                boolean wall = Math.abs(x) == keepRadius || Math.abs(z) == keepRadius;
                boolean corner = Math.abs(x) == keepRadius && Math.abs(z) == keepRadius;
                world.getBlockAt(baseX + x, baseY - 1, baseZ + z).setType(Material.DARK_OAK_PLANKS, false);
                for (int y = 0; y < keepHeight; y++) {
                    Material material = corner ? Material.DARK_OAK_LOG : wall ? stone() : Material.AIR;
                    world.getBlockAt(baseX + x, baseY + y, baseZ + z).setType(material, false);
                }
                if (rand.nextDouble() < 0.6) world.getBlockAt(baseX + x, baseY + keepHeight, baseZ + z).setType(Material.DARK_OAK_PLANKS, false);
            }
        }
        // Opens a 2-high doorway in the keep's north wall at z = -4, facing the gate.
        world.getBlockAt(baseX, baseY, baseZ - keepRadius).setType(Material.AIR, false);
        world.getBlockAt(baseX, baseY + 1, baseZ - keepRadius).setType(Material.AIR, false);

        // The spawner stands at the keep's centre on ground level, the chest at (3, 3) in its
        // inner south-east corner.
        Block spawnerBlock = world.getBlockAt(baseX, baseY, baseZ);
        spawnerBlock.setType(Material.SPAWNER, false);
        if (spawnerBlock.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.PILLAGER);
            spawner.update();
        }

        Block chest = world.getBlockAt(baseX + keepRadius - 1, baseY, baseZ + keepRadius - 1);
        chest.setType(Material.CHEST, false);
        if (chest.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chest.getLocation(), getName());
        }
    }

    /**
     * One draw per call: 60% stone bricks, 25% cracked, 15% mossy.
     */
    private Material stone() {
        double choice = rand.nextDouble();
        return choice < 0.6 ? Material.STONE_BRICKS : choice < 0.85 ? Material.CRACKED_STONE_BRICKS : Material.MOSSY_STONE_BRICKS;
    }
}
