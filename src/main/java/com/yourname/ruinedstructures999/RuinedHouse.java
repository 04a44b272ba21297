/*
 * Builds a ruined 7x7 cottage at the location from findSurfaceLocation: a mixed plank and
 * cobblestone floor, walls that thin out with height round oak-log corners, a patchy slab roof, a
 * north doorway, two cobwebs and a chest registered with the plugin. The single loop over the
 * footprint sets every inside cell up to the roof to air, so whatever stood there is replaced.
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

public class RuinedHouse extends RuinedStructures999.Structure {
    private final int half = 3; // 7x7 cottage around the origin
    /**
     * Walls fill y 0 to 3 above the base and the roof layer lies at y 4.
     */
    private final int wallHeight = 4;
    private final Random rand = new Random();

    public RuinedHouse(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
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

        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                // Cobbled floor, patched with old planks
                world.getBlockAt(baseX + x, baseY - 1, baseZ + z).setType(rand.nextDouble() < 0.6 ? Material.OAK_PLANKS : Material.COBBLESTONE, false);
                boolean corner = Math.abs(x) == half && Math.abs(z) == half;
                boolean wall = Math.abs(x) == half || Math.abs(z) == half;
                // A wall block survives when the draw beats 0.2 + 0.15y: 80% at y 0, 65% at 1, 50%
                // at 2, 35% at 3; the bottom course is cobblestone, the rest planks, and failed
                // wall cells become air.
                for (int y = 0; y < wallHeight; y++) {
                    Material material = Material.AIR;
                    // Walls crumble more the higher they stand; the corner logs hold
                    if (corner) material = Material.OAK_LOG;
                    else if (wall && rand.nextDouble() > 0.2 + y * 0.15) material = y == 0 ? Material.COBBLESTONE : Material.OAK_PLANKS;
                    world.getBlockAt(baseX + x, baseY + y, baseZ + z).setType(material, false);
                }
                // What is left of the roof
                world.getBlockAt(baseX + x, baseY + wallHeight, baseZ + z).setType(rand.nextDouble() < 0.45 ? Material.OAK_SLAB : Material.AIR, false);
            }
        }

        // Doorway in the north wall
        world.getBlockAt(baseX, baseY, baseZ - half).setType(Material.AIR, false);
        world.getBlockAt(baseX, baseY + 1, baseZ - half).setType(Material.AIR, false);

        // Cobwebs in the corners
        world.getBlockAt(baseX - half + 1, baseY + wallHeight - 1, baseZ + half - 1).setType(Material.COBWEB, false);
        // This web and the one above sit in the top wall layer, at the inside corners (+2, -2) and
        // (-2, +2).
        world.getBlockAt(baseX + half - 1, baseY + wallHeight - 1, baseZ - half + 1).setType(Material.COBWEB, false);

        // Chest in the back corner
        Block chest = world.getBlockAt(baseX + half - 1, baseY, baseZ + half - 1);
        // (2, 2) is the inside corner away from the north doorway, on ground level.
        chest.setType(Material.CHEST, false);
        if (chest.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chest.getLocation(), getName());
        }
    }
}
