/*
 * Builds a Nether village of blackstone and nether-brick houses with piglins, joined by paths.
 * findValidSpawnLocation probes one column at the chunk centre from high to low for an open spot
 * with a floor in allowed biomes. generate puts a first house there and chains further houses off
 * the most recently placed one, keeping each inside a box of VILLAGE_RADIUS around the centre and
 * away from the others. Each house is kept as a HouseInfo with an entrance, and each is then
 * linked by an L-shaped path to its nearest neighbour. The shared rand drives counts, sizes,
 * offsets and materials, while each HouseInfo picks its entrance with its own Random.
 */
package com.yourname.ruinedstructures999;

import java.util.ArrayList;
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
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;

public class PiglinVillage extends RuinedStructures999.Structure {

    private static final int MIN_HOUSES = 3;
    private static final int MAX_HOUSES = 10;
    private static final int HOUSE_SIZE = 5; // Generic house size
    private static final int HOUSE_HEIGHT = 4; // Generic house height
    private static final int BIG_HOUSE_SIZE = 10;
    private static final int BIG_HOUSE_HEIGHT = 6;
    private static final int MIN_DISTANCE_BETWEEN_HOUSES = HOUSE_SIZE + 3; // House size + path width/space
    static final int VILLAGE_RADIUS = 36; // The box the plugin tracks round the centre (RuinedStructures999.boundsFor)

    /**
     * Made per instance and shared by every build step below; entrance sides do not use it.
     */
    private final Random rand;

    public PiglinVillage(String name, double baseSpawnChance, Set<Biome> allowedBiomes,
                          Map<String, Double> worldSpecificSpawnChances, int minSpawnY, int maxSpawnY,
                          List<Map<String, Object>> customLootTable) {
        super(name, baseSpawnChance, allowedBiomes, worldSpecificSpawnChances, minSpawnY, maxSpawnY, customLootTable);
        this.rand = new Random();
    }

    @Override
    public Location findValidSpawnLocation(Chunk chunk) {
        World world = chunk.getWorld();
        if (world.getEnvironment() != World.Environment.NETHER) {
            return null; // This structure is for the Nether only
        }

        // Piglin villages are placed in the Nether between Y levels 10 and 120.
        int minY = Math.max(10, getMinSpawnY());
        // The configured range is clamped to 10 to 120, so a configured 0 to 200 scans 120 down to
        // 10. If the clamped range is empty, the loop never runs and null is returned.
        int maxY = Math.min(120, getMaxSpawnY());

        for (int y = maxY; y >= minY; y--) {
            // Only the chunk's centre column, at chunkX*16+8 and chunkZ*16+8, is probed. Because Y
            // runs downwards, the highest qualifying spot wins.
            int x = chunk.getX() * 16 + 8;
            int z = chunk.getZ() * 16 + 8;

            Block block = world.getBlockAt(x, y, z);
            Block blockAbove = world.getBlockAt(x, y + 1, z);
            Block blockBelow = world.getBlockAt(x, y - 1, z);

            // The spot and the block above must be air and the block below must not be passable,
            // giving a two-high opening on solid ground.
            if (block.getType() != Material.AIR || blockAbove.getType() != Material.AIR || blockBelow.isPassable()) {
                continue;
            }

            // Add an air check around the location to ensure it's not embedded in a wall
            int airCount = 0;
            int checkRadius = 5; // Check a 11x11 area around the spawn point
            for (int dx = -checkRadius; dx <= checkRadius; dx++) {
                for (int dz = -checkRadius; dz <= checkRadius; dz++) {
                    Block checkBlock = world.getBlockAt(x + dx, y, z + dz);
                    if (checkBlock.getType() == Material.AIR) {
                        airCount++;
                    }
                }
            }

            // The threshold is out of 121 blocks on this one layer, so a spot that is mostly wall
            // at this height is rejected.
            if (airCount > 25) { // More than 25 air blocks in the area
                Biome currentBiome = world.getBlockAt(x, y, z).getBiome();
                // An empty allowed-biome set accepts every biome.
                if (getAllowedBiomes().isEmpty() || getAllowedBiomes().contains(currentBiome)) {
                    // If biomes are specified, check if the biome is allowed in a wider area
                    if (!getAllowedBiomes().isEmpty()) {
                        // Check biomes in a small radius around the spawn point
                        boolean biomeAllowed = true;
                        if (!getAllowedBiomes().contains(world.getBiome(x, y, z))) biomeAllowed = false;
                        // Sample a few points
                        int sampleRadius = 15;
                        // The centre and four diagonal points 15 blocks out must all be allowed;
                        // one failure moves the scan one block down.
                        if (!getAllowedBiomes().contains(world.getBiome(x + sampleRadius, y, z + sampleRadius))) biomeAllowed = false;
                        if (!getAllowedBiomes().contains(world.getBiome(x - sampleRadius, y, z + sampleRadius))) biomeAllowed = false;
                        if (!getAllowedBiomes().contains(world.getBiome(x + sampleRadius, y, z - sampleRadius))) biomeAllowed = false;
                        if (!getAllowedBiomes().contains(world.getBiome(x - sampleRadius, y, z - sampleRadius))) biomeAllowed = false;

                        if (!biomeAllowed) continue;
                    }

                    // Count the surrounding passable faces
                    int passableCount = 0;
                    if (world.getBlockAt(x + 1, y, z).isPassable()) passableCount++;
                    if (world.getBlockAt(x - 1, y, z).isPassable()) passableCount++;
                    if (world.getBlockAt(x, y, z + 1).isPassable()) passableCount++;
                    if (world.getBlockAt(x, y, z - 1).isPassable()) passableCount++;
                    if (world.getBlockAt(x, y + 1, z).isPassable()) passableCount++;
                    if (world.getBlockAt(x, y - 1, z).isPassable()) passableCount++;

                    // The block above is air and the block below already failed isPassable, so
                    // reaching 5 needs all four horizontal neighbours passable too.
                    if (passableCount >= 5) { // At least 5 out of 6 faces should be passable
                        return new Location(world, x, y, z);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one house with its corner at houseLoc. It clears a houseSize square from one block
     * below up to houseHeight, lays the floor, raises the outer ring of walls and caps it with a
     * roof. The roof overhangs one block on every side, so its footprint runs from startX-1 to
     * startX+houseSize, which generate's bounds check allows for. Passing false to setType applies
     * no physics while placing.
     */
    private void buildGenericHouse(World world, Location houseLoc, int houseSize, int houseHeight, boolean isBigHouse) {
        int startX = houseLoc.getBlockX();
        int startY = houseLoc.getBlockY();
        int startZ = houseLoc.getBlockZ();

        // Clear area for house
        for (int x = 0; x < houseSize; x++) {
            for (int y = -1; y <= houseHeight; y++) { // -1 for foundation
                for (int z = 0; z < houseSize; z++) {
                    world.getBlockAt(startX + x, startY + y, startZ + z).setType(Material.AIR, false);
                }
            }
        }

        // Build foundation
        for (int x = 0; x < houseSize; x++) {
            for (int z = 0; z < houseSize; z++) {
                // Roughly 70 percent blackstone and 30 percent soul sand.
                world.getBlockAt(startX + x, startY - 1, startZ + z).setType(rand.nextDouble() < 0.7 ? Material.BLACKSTONE : Material.SOUL_SAND, false);
            }
        }

        // Build basic walls
        for (int y = 0; y < houseHeight; y++) {
            for (int x = 0; x < houseSize; x++) {
                for (int z = 0; z < houseSize; z++) {
                    // Only perimeter positions get walls, so the inside stays air from the
                    // clearing pass.
                    if (x == 0 || x == houseSize - 1 || z == 0 || z == houseSize - 1) {
                        // Varied wall materials
                        double choice = rand.nextDouble();
                        Material wallMat;
                        if (choice < 0.5) wallMat = Material.NETHER_BRICKS;
                        else if (choice < 0.8) wallMat = Material.BLACKSTONE;
                        else wallMat = Material.CRACKED_NETHER_BRICKS;
                        world.getBlockAt(startX + x, startY + y, startZ + z).setType(wallMat, false);
                    }
                }
            }
        }

        // Build flat roof
        for (int x = -1; x <= houseSize; x++) {
            for (int z = -1; z <= houseSize; z++) {
                world.getBlockAt(startX + x, startY + houseHeight, startZ + z).setType(Material.NETHER_BRICKS, false);
            }
        }

        // Spawn a piglin inside
        Piglin piglin = (Piglin) world.spawnEntity(new Location(world, startX + houseSize / 2, startY, startZ + houseSize / 2), EntityType.PIGLIN);
        // The piglin stands at the floor centre, offset 2,2 in a small house; immunity stops it
        // turning into a zombified piglin.
        piglin.setImmuneToZombification(true);

        // If it's a big house, spawn multiple piglins
        if (houseSize > HOUSE_SIZE) { // Check against the default small house size
            // Only houses wider than HOUSE_SIZE, the big ones, get two extra piglins at the
            // thirds: offsets 3 and 6 for size 10.
            Piglin piglin2 = (Piglin) world.spawnEntity(new Location(world, startX + houseSize / 3, startY, startZ + houseSize / 3), EntityType.PIGLIN);
            piglin2.setImmuneToZombification(true);
            Piglin piglin3 = (Piglin) world.spawnEntity(new Location(world, startX + 2 * houseSize / 3, startY, startZ + 2 * houseSize / 3), EntityType.PIGLIN);
            piglin3.setImmuneToZombification(true);
        }

        // Place a chest and a piglin brute in the big house
        if (isBigHouse) {
            world.spawnEntity(new Location(world, startX + houseSize / 2, startY, startZ + houseSize / 2), EntityType.PIGLIN_BRUTE);
            // The chest sits in the corner just inside the walls, on the floor layer, where it
            // keeps later paths from replacing it.
            Block chestBlock = world.getBlockAt(startX + 1, startY, startZ + 1);
            chestBlock.setType(Material.CHEST, false);
            // Registration under this structure's name happens only if the placed block's state is
            // a Chest.
            if (chestBlock.getState() instanceof Chest) {
                RuinedStructures999.plugin.addChest(chestBlock.getLocation(), getName());
            }
        }
    }

    private void buildHouse(World world, Location houseLoc) {
        buildGenericHouse(world, houseLoc, HOUSE_SIZE, HOUSE_HEIGHT, false);
    }

    private void buildBigHouse(World world, Location houseLoc) {
        buildGenericHouse(world, houseLoc, BIG_HOUSE_SIZE, BIG_HOUSE_HEIGHT, true);
    }

    @Override
    public void generate(Location center) {
        World world = center.getWorld();
        int startX = center.getBlockX();
        int startY = center.getBlockY();
        int startZ = center.getBlockZ();

        // The target is 3 to 10 houses inclusive.
        int numHouses = MIN_HOUSES + rand.nextInt(MAX_HOUSES - MIN_HOUSES + 1);
        List<HouseInfo> houseInfos = new ArrayList<>();

        // Generate the first house (small or big)
        boolean isBigHouse = rand.nextDouble() < 0.25;
        int currentHouseSize = isBigHouse ? BIG_HOUSE_SIZE : HOUSE_SIZE;
        Location initialHouseLoc = new Location(world, startX, startY, startZ);
        houseInfos.add(new HouseInfo(initialHouseLoc, currentHouseSize, isBigHouse));
        // The first house skips the bounds check; at the centre, even a big house's roof spans
        // only -1 to +10.
        buildGenericHouse(world, initialHouseLoc, currentHouseSize, isBigHouse ? BIG_HOUSE_HEIGHT : HOUSE_HEIGHT, isBigHouse);

        // Generate subsequent houses near existing ones
        int maxAttempts = 200; // Prevent infinite loop
        int attempts = 0;

        // Each attempt either places one house or is thrown away, so after 200 attempts the
        // village can hold fewer houses than numHouses.
        while (houseInfos.size() < numHouses && attempts < maxAttempts) {
            attempts++;

            // Offsets are taken from the latest house, so the village grows as a chain; a rejected
            // attempt retries from the same house.
            HouseInfo lastHouse = houseInfos.get(houseInfos.size() - 1);

            // Random offset from the last house, between -16 and 15 blocks, so that it can clear the buffer
            int offsetX = rand.nextInt(32) - 16;
            int offsetZ = rand.nextInt(32) - 16;

            int nextHouseX = lastHouse.location.getBlockX() + offsetX;
            int nextHouseZ = lastHouse.location.getBlockZ() + offsetZ;

            // Keep all houses at the same height
            int nextHouseY = startY;

            // Size is rolled per attempt, big with a 25 percent chance, before the bounds check so
            // the check uses the right width.
            boolean nextIsBig = rand.nextDouble() < 0.25;
            int nextSize = nextIsBig ? BIG_HOUSE_SIZE : HOUSE_SIZE;
            // Houses and their roofs stay inside the village's box
            if (nextHouseX - 1 < startX - VILLAGE_RADIUS || nextHouseX + nextSize > startX + VILLAGE_RADIUS
                    || nextHouseZ - 1 < startZ - VILLAGE_RADIUS || nextHouseZ + nextSize > startZ + VILLAGE_RADIUS) continue;
            // With the centre at x 0 and a big house, x 13 or more fails here, because x-1 must be
            // at least -36 and x+10 at most 36.
            Location proposedLoc = new Location(world, nextHouseX, nextHouseY, nextHouseZ);

            boolean tooClose = false;
            for (HouseInfo existingHouse : houseInfos) {
                // Check for bounding box intersection with a buffer
                int existingMinX = existingHouse.location.getBlockX() - MIN_DISTANCE_BETWEEN_HOUSES;
                // The existing footprint is padded by 8 on each side, so with a small house at x 0
                // the padded span is -8 to 12.
                int existingMaxX = existingHouse.location.getBlockX() + existingHouse.size - 1 + MIN_DISTANCE_BETWEEN_HOUSES;
                int existingMinZ = existingHouse.location.getBlockZ() - MIN_DISTANCE_BETWEEN_HOUSES;
                int existingMaxZ = existingHouse.location.getBlockZ() + existingHouse.size - 1 + MIN_DISTANCE_BETWEEN_HOUSES;

                int proposedMaxX = proposedLoc.getBlockX() + nextSize - 1;
                int proposedMaxZ = proposedLoc.getBlockZ() + nextSize - 1;

                // The test rejects only when the proposed footprint overlaps the padded box on
                // both axes. A new house at x 13 or later therefore passes whatever its Z.
                if (proposedLoc.getBlockX() <= existingMaxX && proposedMaxX >= existingMinX &&
                    proposedLoc.getBlockZ() <= existingMaxZ && proposedMaxZ >= existingMinZ) {
                    tooClose = true;
                    break;
                }
            }

            if (!tooClose) {
                houseInfos.add(new HouseInfo(proposedLoc, nextSize, nextIsBig));
                buildGenericHouse(world, proposedLoc, nextSize, nextIsBig ? BIG_HOUSE_HEIGHT : HOUSE_HEIGHT, nextIsBig);
            }
        }

        // Generate paths to the nearest houses
        if (houseInfos.size() > 1) {
            // Each house links to its single nearest other house by corner distance, and strict
            // less-than keeps the first one found on ties. Two houses that are each other's
            // nearest are linked twice, once from each side.
            for (int i = 0; i < houseInfos.size(); i++) {
                HouseInfo house1 = houseInfos.get(i);
                HouseInfo nearestHouse = null;
                double minDistanceSq = Double.MAX_VALUE;

                for (int j = 0; j < houseInfos.size(); j++) {
                    if (i == j) continue; // Don't check distance to itself

                    HouseInfo house2 = houseInfos.get(j);
                    double distSq = house1.location.distanceSquared(house2.location);

                    if (distSq < minDistanceSq) {
                        minDistanceSq = distSq;
                        nearestHouse = house2;
                    }
                }

                if (nearestHouse != null) {
                    connectHousesWithPath(world, house1, nearestHouse);
                }
            }
        }
    }

    /**
     * Records a house's corner, size and kind, plus an entrance on the base layer in the middle of
     * one randomly chosen wall.
     */
    private static class HouseInfo {
        Location location;
        int size;
        boolean isBig;
        Location entrance; // Store the approximate entrance location

        public HouseInfo(Location location, int size, boolean isBig) {
            this.location = location;
            this.size = size;
            this.isBig = isBig;
            // Calculate a random entrance point on one of the four walls
            Random rand = new Random();
            int side = rand.nextInt(4); // 0: North, 1: South, 2: East, 3: West
            int entranceX = location.getBlockX();
            int entranceZ = location.getBlockZ();

            switch (side) {
                // The midpoint is size/2, so 2 on a small house and 5 on a big one. Sides 1 and 2
                // use the far wall at size-1.
                case 0: entranceX += size / 2; break;
                case 1: entranceX += size / 2; entranceZ += size - 1; break;
                case 2: entranceX += size - 1; entranceZ += size / 2; break;
                case 3: entranceZ += size / 2; break;
            }
            this.entrance = new Location(location.getWorld(), entranceX, location.getBlockY(), entranceZ);
        }
    }

    /**
     * Lays a 3-wide L-shaped path: first along X on the start entrance's Z row, then along Z on
     * the end entrance's X column, turning at x2,z1. It sits one below entrance level, on the
     * foundation layer. Clearing the two blocks above opens a doorway wherever it crosses a wall,
     * including at both entrances.
     */
    private void connectHousesWithPath(World world, HouseInfo house1, HouseInfo house2) {
        Location start = house1.entrance;
        Location end = house2.entrance;

        // Simple L-shaped path
        int x1 = start.getBlockX();
        int z1 = start.getBlockZ();
        int x2 = end.getBlockX();
        int z2 = end.getBlockZ();

        int pathY = start.getBlockY() - 1; // Path one block below entrance level

        // Build path along X axis
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int z = z1 - 1; z <= z1 + 1; z++) { // 3 blocks wide
                // Bedrock and barrier blocks are left alone, and columns under a chest are skipped
                // so the chest and its floor stay.
                if (world.getBlockAt(x, pathY, z).getType() != Material.BEDROCK && world.getBlockAt(x, pathY, z).getType() != Material.BARRIER
                        && world.getBlockAt(x, pathY + 1, z).getType() != Material.CHEST) { // Paths go round a big house's chest
                    world.getBlockAt(x, pathY, z).setType(Material.POLISHED_BLACKSTONE_BRICKS, false);
                    // Clear blocks above the path
                    world.getBlockAt(x, pathY + 1, z).setType(Material.AIR, false);
                    world.getBlockAt(x, pathY + 2, z).setType(Material.AIR, false);
                }
            }
        }

        // Build path along Z axis
        for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
            for (int x = x2 - 1; x <= x2 + 1; x++) { // 3 blocks wide
                if (world.getBlockAt(x, pathY, z).getType() != Material.BEDROCK && world.getBlockAt(x, pathY, z).getType() != Material.BARRIER
                        && world.getBlockAt(x, pathY + 1, z).getType() != Material.CHEST) { // Paths go round a big house's chest
                    world.getBlockAt(x, pathY, z).setType(Material.POLISHED_BLACKSTONE_BRICKS, false);
                    // Clear blocks above the path
                    world.getBlockAt(x, pathY + 1, z).setType(Material.AIR, false);
                    world.getBlockAt(x, pathY + 2, z).setType(Material.AIR, false);
                }
            }
        }
    }
}
