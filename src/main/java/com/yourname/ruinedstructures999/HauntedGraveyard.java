/*
 * Lays out a haunted graveyard at the location from findSurfaceLocation: a 31x31 patch of mixed
 * dead ground fenced with gappy iron bars, rows of graves, and a sunken crypt from buildCrypt
 * holding a zombie spawner and a chest registered with the plugin. The grave loop leaves the slots
 * with positive x and z empty, the quarter where the crypt stands.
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

public class HauntedGraveyard extends RuinedStructures999.Structure {
    private final int size = 15;
    private final int cryptSize = 7; // the crypt stands in the south-east corner
    private final Random rand = new Random();

    public HauntedGraveyard(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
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

        // Dead ground and a rusted iron fence round it
        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                double choice = rand.nextDouble();
                // One draw picks the ground: below 0.4 podzol, below 0.7 coarse dirt, else grass,
                // so 40/30/30%.
                world.getBlockAt(baseX + x, baseY - 1, baseZ + z).setType(choice < 0.4 ? Material.PODZOL : choice < 0.7 ? Material.COARSE_DIRT : Material.GRASS_BLOCK, false);
                boolean edge = Math.abs(x) == size || Math.abs(z) == size;
                if (edge && rand.nextDouble() < 0.7) world.getBlockAt(baseX + x, baseY, baseZ + z).setType(Material.IRON_BARS, false);
            }
        }

        // Rows of graves: a sunken mound and a headstone at its head
        for (int x = -size + 3; x < size - 1; x += 4) {
            for (int z = -size + 3; z < size - 2; z += 5) {
                if (x > 0 && z > 0 || rand.nextDouble() < 0.25) continue; // leave the crypt's corner free, and some gaps
                world.getBlockAt(baseX + x, baseY, baseZ + z).setType(rand.nextBoolean() ? Material.MOSSY_COBBLESTONE_WALL : Material.COBBLESTONE_WALL, false);
                for (int dz = 1; dz <= 2; dz++) world.getBlockAt(baseX + x, baseY - 1, baseZ + z + dz).setType(Material.COARSE_DIRT, false);
                if (rand.nextDouble() < 0.3) world.getBlockAt(baseX + x, baseY + 1, baseZ + z).setType(Material.COBWEB, false);
            }
        }

        // The crypt spans offsets 3 to 9 on both axes, inside the fence at 15.
        buildCrypt(world, baseX + 3, baseY, baseZ + 3);
    }

    private void buildCrypt(World world, int startX, int y, int startZ) {
        for (int x = 0; x < cryptSize; x++) {
            for (int z = 0; z < cryptSize; z++) {
                boolean wall = x == 0 || z == 0 || x == cryptSize - 1 || z == cryptSize - 1;
                // The vault sinks three blocks below the ground, on a stone floor
                world.getBlockAt(startX + x, y - 4, startZ + z).setType(Material.STONE_BRICKS, false);
                // Over the floor at y - 4, dy runs -3 to 4: a ring of stone bricks, 30% cracked,
                // with air inside, while the dy = 4 layer overrides both with a slab at 80% or
                // air.
                for (int dy = -3; dy <= 4; dy++) {
                    Material material = wall ? (rand.nextDouble() < 0.3 ? Material.CRACKED_STONE_BRICKS : Material.STONE_BRICKS) : Material.AIR;
                    if (dy == 4) material = rand.nextDouble() < 0.8 ? Material.STONE_BRICK_SLAB : Material.AIR;
                    world.getBlockAt(startX + x, y + dy, startZ + z).setType(material, false);
                }
            }
        }
        // cryptSize / 2 = 3 is the middle of the startZ wall, so these two lines open a doorway
        // two blocks high at ground level.
        world.getBlockAt(startX + cryptSize / 2, y, startZ).setType(Material.AIR, false);
        world.getBlockAt(startX + cryptSize / 2, y + 1, startZ).setType(Material.AIR, false);

        // The spawner stands at the vault's centre (3, 3) on floor level y - 3, and the chest
        // below at (5, 5), the inner corner by the far walls.
        Block spawnerBlock = world.getBlockAt(startX + cryptSize / 2, y - 3, startZ + cryptSize / 2);
        spawnerBlock.setType(Material.SPAWNER, false);
        if (spawnerBlock.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.ZOMBIE);
            spawner.update();
        }

        Block chest = world.getBlockAt(startX + cryptSize - 2, y - 3, startZ + cryptSize - 2);
        chest.setType(Material.CHEST, false);
        if (chest.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chest.getLocation(), getName());
        }
    }
}
