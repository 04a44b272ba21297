/*
 * Digs a stepped square pit below the location that the inherited findSurfaceLocation helper
 * picks, then drops rubble on the ledges, rings the rim with a gappy fence and places a chest near
 * the pit floor, registered with the plugin under the structure's name. The dig loop and the
 * rubble loop use the same half-width formula, so rubble lands in the outermost dug column of its
 * level.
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

public class AbandonedQuarry extends RuinedStructures999.Structure {
    private final int topRadius = 16;
    private final int depth = 20;
    private final int stepHeight = 4; // each ledge is this deep
    private final int stepWidth = 3;  // and this much narrower than the one above
    private final Random rand = new Random();

    public AbandonedQuarry(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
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

        // Dig the stepped pit, ledge by ledge, down to its floor
        int radius = topRadius;
        for (int level = 1; level < depth; level++) {
            // Half-width shrinks by stepWidth every stepHeight levels: levels 1-4 give 16, 5-8
            // give 13, 9-12 give 10, 13-16 give 7 and 17-19 give 4.
            radius = topRadius - stepWidth * ((level - 1) / stepHeight);
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    world.getBlockAt(baseX + x, baseY - level, baseZ + z).setType(Material.AIR, false);
                }
            }
        }
        // The floor reuses radius as the last dig level left it (4, for level 19), so it is a 9x9
        // patch one block below the lowest dug layer.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                world.getBlockAt(baseX + x, baseY - depth, baseZ + z).setType(rand.nextDouble() < 0.5 ? Material.GRAVEL : Material.COBBLESTONE, false);
            }
        }

        // Rubble left on the ledges
        for (int i = 0; i < 12; i++) {
            // level runs from 1 to 19; x picks the east or west edge of that level's dug square
            // and z any cell along it, e.g. level 10 gives ledge 10 and z in -10..10.
            int level = 1 + rand.nextInt(depth - 1);
            int ledge = topRadius - stepWidth * ((level - 1) / stepHeight);
            int x = rand.nextBoolean() ? ledge : -ledge;
            int z = rand.nextInt(ledge * 2 + 1) - ledge;
            world.getBlockAt(baseX + x, baseY - level, baseZ + z).setType(rand.nextBoolean() ? Material.ANDESITE : Material.COBBLESTONE, false);
        }

        // A broken fence round the rim
        for (int i = -topRadius - 1; i <= topRadius + 1; i++) {
            // i spans -17..17, one block outside the pit, and each side gets a post at 60%;
            // corners are tried twice.
            int[][] posts = {{i, -topRadius - 1}, {i, topRadius + 1}, {-topRadius - 1, i}, {topRadius + 1, i}};
            for (int[] post : posts) {
                if (rand.nextDouble() < 0.6) world.getBlockAt(baseX + post[0], baseY, baseZ + post[1]).setType(Material.OAK_FENCE, false);
            }
        }

        // The workers' chest on the floor of the pit
        Block chest = world.getBlockAt(baseX + 1, baseY - depth + 1, baseZ + 1);
        chest.setType(Material.CHEST, false);
        // The chest sits at offset (1, 1) in the lowest dug layer, just above the floor, and is
        // registered only when its block state is a chest.
        if (chest.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chest.getLocation(), getName());
        }
    }
}
