/*
 * Checks how structures get placed: in newly loaded chunks, by a per-chunk chance that repeats for
 * the same world, under per-world chances and world lists, through a build queue limited per tick,
 * and kept apart by overlap and spawn protection. onlyChance() sets every registered structure's
 * chance at once, so only the named one can appear, and chunksWith() turns record origins into
 * chunk keys for comparison. The last test calls each structure's location search directly on
 * small chunk objects.
 */
package com.yourname.ruinedstructures999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

class GenerationTest extends PluginTestBase {

    /** Gives every structure chance 0 but the named one, which gets the given chance. */
    private void onlyChance(String name, double chance, Object... more) {
        List<Object> settings = new ArrayList<>();
        for (String key : RuinedStructures999.plugin.getStructures().keySet()) {
            settings.add("structures." + key + ".spawn-chance-per-chunk");
            settings.add(key.equals(name) ? chance : 0.0);
        }
        // The extra path and value pairs go after the chances, so a test can set further keys in
        // the same reload.
        settings.addAll(Arrays.asList(more));
        configure(settings.toArray());
    }

    private Set<String> chunksWith(String type) {
        Set<String> chunks = new TreeSet<>();
        // Shifting a block coordinate right by four gives its chunk coordinate: 70 >> 4 is 4, and
        // the arithmetic shift floors, so -1 >> 4 is -1.
        for (StructureRecord record : records(type)) chunks.add((record.getOriginX() >> 4) + "," + (record.getOriginZ() >> 4));
        return chunks;
    }

    @Test
    void newChunksPlaceStructuresThatLocateFinds() throws Exception {
        start();
        onlyChance("ruined_house", 1.0);
        // The arguments give one corner and then the other, so "4 4 4 4" loads just chunk 4,4.
        run("chunks world 4 4 4 4", "tick");
        StructureRecord house = records("ruined_house").get(0);
        assertEquals(64, house.getOriginY());
        assertEquals("4,4", (house.getOriginX() >> 4) + "," + (house.getOriginZ() >> 4));
        assertNotNull(registeredChest(house));
        run("tp world 70 64 70");
        assertTrue(run("/rs999 locate ruined_house").startsWith("Nearest ruined_house: X " + house.getOriginX()));
        // Loading the same chunk again must not place a second house.
        run("chunks world 4 4 4 4", "tick");
        assertEquals(1, records("ruined_house").size(), "a chunk loaded again is not new");
    }

    @Test
    void chanceIsDeterministicPerChunkAndSeed() throws Exception {
        start();
        // Overlap prevention is off so neighbouring chunks cannot block each other, and the count
        // reflects only the chance.
        onlyChance("ruined_house", 0.5, "structure-overlap-prevention.enabled", false);
        run("chunks world 2 2 7 7", "tick 40");
        Set<String> first = chunksWith("ruined_house");
        stop();
        // A new data folder means nothing saved carries over, so matching chunks must come from
        // the chance alone.
        folder = folder.resolve("second");
        start();
        onlyChance("ruined_house", 0.5, "structure-overlap-prevention.enabled", false);
        run("chunks world 2 2 7 7", "tick 40");
        assertEquals(first, chunksWith("ruined_house"));
        // Chunks 2 to 7 on both axes give 36 chunks, so a chance of 0.5 should land somewhere
        // between the bounds; the bounds show the chance is neither ignored nor always true.
        assertTrue(first.size() > 4 && first.size() < 32, first.toString());
    }

    @Test
    void worldChancesAndEnabledAndDisabledWorldsDecide() throws Exception {
        start();
        // A world-specific chance of 0 overrides the general chance of 1.0.
        onlyChance("ruined_house", 1.0, "structures.ruined_house.world-specific-spawn-chance.world", 0.0);
        // Each step loads a different chunk, because a chunk loaded again is not new.
        run("chunks world 3 3 3 3", "tick");
        onlyChance("ruined_house", 1.0, "structures.ruined_house.world-specific-spawn-chance", null,
                "structures.ruined_house.enabled-worlds", List.of("world_nether"));
        run("chunks world 4 4 4 4", "tick");
        // "WORLD" still blocks "world", so the world names are compared without regard to case.
        onlyChance("ruined_house", 1.0, "structures.ruined_house.enabled-worlds", null,
                "structures.ruined_house.disabled-worlds", List.of("WORLD"));
        run("chunks world 5 5 5 5", "tick");
        // The top-level disabled-worlds list applies to every structure.
        onlyChance("ruined_house", 1.0, "structures.ruined_house.disabled-worlds", null, "disabled-worlds", List.of("world"));
        run("chunks world 6 6 6 6", "tick");
        assertTrue(records("ruined_house").isEmpty());
        // An empty top-level list lets the next new chunk build again.
        configure("disabled-worlds", List.of());
        run("chunks world 8 8 8 8", "tick");
        assertEquals(1, records("ruined_house").size());
    }

    @Test
    void queueBuildsMaxStructuresPerTick() throws Exception {
        start();
        // Three builds are queued; one tick with the default limit builds only one of them.
        run("tp world 100 64 100", "/spawnstructure ruined_house", "tp world 300 64 300", "/spawnstructure ruined_house",
                "tp world 500 64 500", "/spawnstructure ruined_house", "tick");
        assertEquals(1, records("ruined_house").size());
        configure("performance.max-structures-per-tick", 2);
        // With a limit of two, the next tick builds the remaining two.
        run("tick");
        assertEquals(3, records("ruined_house").size());
    }

    @Test
    void overlapPreventionKeepsStructuresApart() throws Exception {
        start();
        assertNotNull(spawn("ruined_house", "world", 100, 64, 100));
        // A camp 30 blocks from the house is refused under the default overlap radius.
        assertNull(spawn("bandit_camp", "world", 130, 64, 100));
        onlyChance("haunted_graveyard", 1.0, "debug", true);
        // Chunk 7,6 covers x 112 to 127 and z 96 to 111, near the house at 100, 64, 100, so its
        // graveyard is skipped and debug logs why.
        assertTrue(run("chunks world 7 6 7 6").contains("Skipped haunted_graveyard due to overlap radius near"));
        configure("structure-overlap-prevention.radius", 10.0);
        assertNotNull(spawn("bandit_camp", "world", 130, 64, 100));
        configure("structure-overlap-prevention.enabled", false);
        // With overlap prevention off, a shrine only ten blocks from the house is allowed.
        assertNotNull(spawn("sunken_shrine", "world", 110, 64, 100));
    }

    @Test
    void protectionRefusesBuildsInSpawnProtection() throws Exception {
        start();
        // The origin 5, 64, 5 lies inside spawn protection.
        assertNull(spawn("ruined_house", "world", 5, 64, 5));
        assertNull(spawn("pillager_castle", "world", 30, 64, 30), "its corner reaches into spawn protection");
        // The same x with z 200 lies clear of it.
        assertNotNull(spawn("pillager_castle", "world", 30, 64, 200));
        configure("protection.enabled", false);
        assertNotNull(spawn("ruined_house", "world", 5, 64, 5));
    }

    @Test
    void eachStructureFindsItsOwnKindOfSpot() throws Exception {
        start();
        World overworld = world("world");
        World nether = world("world_nether");
        for (RuinedStructures999.Structure structure : RuinedStructures999.plugin.getStructures().values()) {
            String name = structure.getName();
            // As the checks below expect, overworld chunk 3,3 is land, chunk -3,-3 is water, and
            // nether chunk 3,3 is nether ground.
            Location land = find(structure, chunk(overworld, 3));
            Location ocean = find(structure, chunk(overworld, -3));
            Location hell = find(structure, chunk(nether, 3));
            if (name.equals("piglin_village")) {
                assertTrue(land == null && ocean == null && hell.getBlockY() == 32, name);
            } else if (name.startsWith("sunken_")) {
                assertTrue(land == null && hell == null && overworld.getBlockAt(ocean.getBlockX(), ocean.getBlockY(), ocean.getBlockZ()).isLiquid(), name);
            } else if (name.equals("collapsed_mineshaft")) {
                // The mineshaft spot is at or below y 55 and on a solid block.
                assertTrue(hell == null && land.getBlockY() <= 55 && !overworld.getBlockAt(land.getBlockX(), land.getBlockY(), land.getBlockZ()).isPassable(), name);
            } else if (!name.equals("collapsed_watchtower")) {
                assertTrue(ocean == null && hell == null && land.getBlockY() == 64, name);
                // Surface structures stay inside the chunk they were asked about.
                assertEquals(3, land.getBlockX() >> 4, name);
            }
        }
        configure("structures.ruined_house.allowed-biomes", List.of("desert"));
        // With only desert biomes allowed, the search in this chunk returns null.
        assertNull(RuinedStructures999.plugin.getStructure("ruined_house").findValidSpawnLocation(chunk(overworld, 3)));
    }

    /** A spot in the chunk within twenty tries of the structure's own search, or null. */
    private static Location find(RuinedStructures999.Structure structure, Chunk chunk) {
        // One call to the search may miss, so up to twenty calls are made before the test
        // concludes there is no spot.
        for (int i = 0; i < 20; i++) {
            Location location = structure.findValidSpawnLocation(chunk);
            if (location != null) return location;
        }
        return null;
    }

    /**
     * The chunk object answers only its world and coordinates, and uses the same index for X and
     * Z.
     */
    private static Chunk chunk(World world, int index) {
        return new Chunk() {
            @Override public World getWorld() { return world; }
            @Override public int getX() { return index; }
            @Override public int getZ() { return index; }
        };
    }
}
