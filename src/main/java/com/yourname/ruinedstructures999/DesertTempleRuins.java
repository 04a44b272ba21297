/*
 * Raises desert temple ruins at the location from findSurfaceLocation: a sandstone court with
 * crumbled rim walls and four broken pillars over a buried walled room, reached by a ladder,
 * holding a TNT trap, a husk spawner and a chest registered with the plugin. The trap is laid
 * after the room because the room loop writes the floor that the TNT replaces.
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

public class DesertTempleRuins extends RuinedStructures999.Structure {
    private final int courtRadius = 12;
    /**
     * Pillars stand at (+-8, +-8), inside the court's rim at +-12.
     */
    private final int pillarOffset = 8;
    private final int roomRadius = 4;  // the buried room's walls stand at +-4
    private final int roomDepth = 6;   // its floor lies 6 below the surface, under a 4-high room
    private final Random rand = new Random();

    public DesertTempleRuins(String name, double spawnChance, Set<Biome> allowedBiomes, Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY, List<Map<String, Object>> customLootTable) {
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

        // Sandstone court with crumbled outer walls
        for (int x = -courtRadius; x <= courtRadius; x++) {
            for (int z = -courtRadius; z <= courtRadius; z++) {
                world.getBlockAt(baseX + x, baseY - 1, baseZ + z).setType(rand.nextDouble() < 0.8 ? Material.SANDSTONE : Material.SAND, false);
                if (Math.abs(x) != courtRadius && Math.abs(z) != courtRadius) continue;
                // Only rim cells reach here; 35% get no wall, the rest 1 to 4 blocks of cut
                // sandstone.
                int height = rand.nextDouble() < 0.35 ? 0 : 1 + rand.nextInt(4);
                for (int y = 0; y < height; y++) world.getBlockAt(baseX + x, baseY + y, baseZ + z).setType(Material.CUT_SANDSTONE, false);
            }
        }

        // Four broken pillars
        for (int px : new int[] {-pillarOffset, pillarOffset}) {
            for (int pz : new int[] {-pillarOffset, pillarOffset}) {
                // Each pillar is 6 to 14 sandstone blocks plus a chiseled cap, so 7 to 15 tall.
                int height = 6 + rand.nextInt(9);
                for (int y = 0; y < height; y++) world.getBlockAt(baseX + px, baseY + y, baseZ + pz).setType(Material.SANDSTONE, false);
                world.getBlockAt(baseX + px, baseY + height, baseZ + pz).setType(Material.CHISELED_SANDSTONE, false);
            }
        }

        // The buried room
        for (int x = -roomRadius; x <= roomRadius; x++) {
            for (int z = -roomRadius; z <= roomRadius; z++) {
                boolean wall = Math.abs(x) == roomRadius || Math.abs(z) == roomRadius;
                world.getBlockAt(baseX + x, baseY - roomDepth, baseZ + z).setType(Material.SANDSTONE, false);
                // y runs -5 to -2, four layers with a cut-sandstone ring at +-4 and air inside;
                // the court floor at baseY - 1 is the ceiling.
                for (int y = -roomDepth + 1; y <= -2; y++) {
                    world.getBlockAt(baseX + x, baseY + y, baseZ + z).setType(wall ? Material.CUT_SANDSTONE : Material.AIR, false);
                }
            }
        }

        // The trap: a pressure plate in the middle of the room, TNT in the 3x3 under it
        int floorY = baseY - roomDepth + 1;
        // floorY is baseY - 5, the lowest air layer, so the TNT at floorY - 1 replaces the centre
        // 3x3 of the room's floor.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) world.getBlockAt(baseX + x, floorY - 1, baseZ + z).setType(Material.TNT, false);
        }
        world.getBlockAt(baseX, floorY, baseZ).setType(Material.STONE_PRESSURE_PLATE, false);

        // A ladder down from the court, on the room's north wall
        for (int y = floorY; y <= baseY - 1; y++) {
            Block ladder = world.getBlockAt(baseX, y, baseZ - roomRadius + 1);
            ladder.setType(Material.LADDER, false);
            // The cast holds because setType just made the block a ladder; false here, as in every
            // setType call, skips physics updates.
            Ladder ladderData = (Ladder) ladder.getBlockData();
            ladderData.setFacing(BlockFace.SOUTH);
            ladder.setBlockData(ladderData, false);
        }

        // Spawner and chest take the inner corners (-3, +3) and (+3, +3) on the room floor, clear
        // of the pressure plate in the middle.
        Block spawnerBlock = world.getBlockAt(baseX - roomRadius + 1, floorY, baseZ + roomRadius - 1);
        spawnerBlock.setType(Material.SPAWNER, false);
        if (spawnerBlock.getState() instanceof CreatureSpawner spawner) {
            spawner.setSpawnedType(EntityType.HUSK);
            spawner.update();
        }

        Block chest = world.getBlockAt(baseX + roomRadius - 1, floorY, baseZ + roomRadius - 1);
        chest.setType(Material.CHEST, false);
        if (chest.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chest.getLocation(), getName());
        }
    }
}
