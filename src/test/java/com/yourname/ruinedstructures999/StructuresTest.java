/*
 * Checks each built-in structure's build, loot, despawn, regeneration, locate and mob encounters
 * through the console commands. POOLS lists, for every structure but piglin_village, the item
 * names its chests may hold; the piglin village has its own test. Most tests compare block counts
 * over a box before and after a build to prove the terrain comes back unchanged.
 */
package com.yourname.ruinedstructures999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StructuresTest extends PluginTestBase {
    private static final Map<String, List<String>> POOLS = Map.of(
            "ruined_house", List.of("BREAD", "COAL", "STICK", "APPLE"),
            "collapsed_watchtower", List.of("ARROW", "BOW", "IRON_INGOT", "BONE"),
            "abandoned_quarry", List.of("COAL", "RAW_IRON", "RAW_COPPER", "STONE_PICKAXE"),
            "sunken_shrine", List.of("COD", "SALMON", "NAUTILUS_SHELL", "PRISMARINE_SHARD"),
            "bandit_camp", List.of("CROSSBOW", "ARROW", "EMERALD", "BREAD"),
            "haunted_graveyard", List.of("BONE", "ROTTEN_FLESH", "SKELETON_SKULL", "IRON_INGOT"),
            "sunken_graveyard", List.of("PRISMARINE_SHARD", "NAUTILUS_SHELL", "GOLD_NUGGET"),
            "collapsed_mineshaft", List.of("COAL", "RAW_IRON", "IRON_INGOT", "GOLD_INGOT"),
            "desert_temple_ruins", List.of("EMERALD", "GOLD_INGOT", "DIAMOND", "BONE"),
            "pillager_castle", List.of("IRON_SWORD", "CROSSBOW", "EMERALD", "BREAD"));

    @ParameterizedTest
    @ValueSource(strings = {"ruined_house", "collapsed_watchtower", "abandoned_quarry", "sunken_shrine", "bandit_camp",
            "haunted_graveyard", "sunken_graveyard", "collapsed_mineshaft", "desert_temple_ruins", "pillager_castle"})
    void eachStructureBuildsWithARegisteredChestFilledFromItsPool(String name) throws Exception {
        start();
        boolean sunken = name.startsWith("sunken_");
        // Sunken structures are placed at x -200 and y 50, where the water-based structures build
        // in this world; the others go on the surface at y 64.
        StructureRecord record = spawn(name, "world", sunken ? -200 : 200, sunken ? 50 : 64, 200);
        Location chest = registeredChest(record);
        assertNotNull(chest, name);
        List<String> items = run("open " + at(chest)).lines().filter(line -> line.startsWith("slot")).toList();
        assertTrue(items.size() >= 3, items.toString());
        // A line reads "slot N: ITEM xK", so the third word is the item name.
        for (String item : items) assertTrue(POOLS.get(name).contains(item.split(" ")[2]), item);
    }

    @Test
    void piglinVillageBuildsInTheNetherWithItsPiglins() throws Exception {
        start();
        String before = run("tp world_nether 200 32 200", "count 140 29 140 260 40 260");
        StructureRecord village = spawn("piglin_village", "world_nether", 200, 32, 200);
        // The village replaces the netherrack under its origin.
        assertNotEquals(Material.NETHERRACK, world("world_nether").getBlockAt(200, 31, 200).getType());
        assertTrue(village.getGeneratedEntities().size() >= 1);
        assertTrue(world("world_nether").getEntities().stream().allMatch(entity -> entity.getType().name().startsWith("PIGLIN")));
        // Polished blackstone bricks across the wider area at y 31 show more houses and paths than
        // the centre.
        assertTrue(run("count 164 31 164 236 31 236").contains("POLISHED_BLACKSTONE_BRICKS"), "more houses, joined by paths");
        run("/rs999 despawn 5");
        // Despawn must restore the whole 121 by 121 area, so every block the village placed was
        // inside its tracked box.
        assertEquals(before, run("count 140 29 140 260 40 260"), "the whole village stood in its tracked box");
    }

    @Test
    void theWatchtowerLadderHangsOnItsWallAndReachesThePlatform() throws Exception {
        start();
        spawn("collapsed_watchtower", "world", 200, 64, 200);
        World world = world("world");
        for (int y = 64; y <= 75; y++) {
            // Each ladder from y 64 to 75 faces east at x 204, hanging on the solid block at x
            // 203.
            assertEquals("minecraft:ladder[facing=east]", world.getBlockAt(204, y, 202).getBlockData().getAsString(), "y " + y);
            assertFalse(world.getBlockAt(203, y, 202).isPassable(), "the block it hangs on, y " + y);
        }
        assertTrue(world.getBlockAt(204, 76, 202).isPassable(), "no fence over the ladder");
    }

    @Test
    void despawnRestoresTheTerrainButKeepsPlayerBlocksAndFilledChests() throws Exception {
        start();
        // Mob encounters are switched on with two mobs per structure, so the despawn below must
        // remove them too.
        configure("mob-encounters.enabled", true, "mob-encounters.count", 2);
        String before = run("count 195 63 195 205 82 205");
        StructureRecord tower = spawn("collapsed_watchtower", "world", 200, 64, 200);
        Location chest = registeredChest(tower);
        // A player block inside the tower, and an opened, filled chest, must both survive despawn.
        run("setblock 201 64 201 tnt", "open " + at(chest));
        assertEquals(2, world("world").getEntities().size());
        assertEquals("Safely removed 1 tracked structures. Player changes were preserved.\n", run("/rs999 despawn 30"));
        assertEquals(Material.TNT, world("world").getBlockAt(201, 64, 201).getType());
        assertEquals(Material.CHEST, world("world").getBlockAt(chest.getBlockX(), chest.getBlockY(), chest.getBlockZ()).getType());
        // The tower's mobs are removed.
        assertTrue(world("world").getEntities().isEmpty());
        run("setblock 201 64 201 air", "break " + at(chest));
        // Once the TNT and chest are removed by hand, the area's counts match the snapshot.
        assertEquals(before, run("count 195 63 195 205 82 205"));
    }

    @Test
    void despawnOnlyTakesStructuresWithinTheRadius() throws Exception {
        start();
        spawn("ruined_house", "world", 200, 64, 200);
        spawn("ruined_house", "world", 300, 64, 200);
        // The player was last moved to 300, 64, 200, so the second house is 0 blocks away and the
        // first is 100 blocks away, beyond 99.5.
        assertEquals("Safely removed 1 tracked structures. Player changes were preserved.\n", run("/rs999 despawn 99.5"));
        assertEquals(200, records("ruined_house").get(0).getOriginX());
    }

    @Test
    void regenerateRebuildsTheStructureAndKeepsThePlayersBlock() throws Exception {
        start();
        StructureRecord house = spawn("ruined_house", "world", 200, 64, 200);
        // TNT replaces a block of the house, and the player moves within reach.
        run("setblock 200 64 200 tnt", "tp world 210 64 210");
        assertEquals("Queued safe regeneration for ruined_house.\n", run("/rs999 regenerate ruined_house"));
        run("tick");
        StructureRecord rebuilt = records("ruined_house").get(0);
        // The rebuilt structure is a new record with a new id.
        assertNotEquals(house.getId(), rebuilt.getId());
        assertEquals(Material.TNT, world("world").getBlockAt(200, 64, 200).getType());
        assertNotNull(registeredChest(rebuilt));
        run("/rs999 despawn 30");
        // The player's TNT is still kept when the rebuilt house is despawned.
        assertEquals(Material.TNT, world("world").getBlockAt(200, 64, 200).getType());
    }

    @Test
    void locateFindsTheNearestWithinTheRadius() throws Exception {
        start();
        spawn("ruined_house", "world", 200, 64, 200);
        spawn("ruined_house", "world", 300, 64, 200);
        run("tp world 260 64 200");
        // From x 260 the houses are 60 and 40 blocks away, and a 40-block radius includes the
        // boundary.
        assertEquals("Nearest ruined_house: X 300, Y 64, Z 200 (40.00 blocks)\n", run("/rs999 locate ruined_house 40"));
        assertEquals("No ruined_house found in this world.\n", run("/rs999 locate ruined_house 39.9"));
        assertEquals("Invalid radius.\n", run("/rs999 locate ruined_house ten"));
        run("tp world_nether 300 32 200");
        // The search only covers the player's current world.
        assertEquals("No ruined_house found in this world.\n", run("/rs999 locate ruined_house"));
    }

    @Test
    void mobEncountersScaleWithDifficultyAndDistance() throws Exception {
        start();
        configure("mob-encounters.enabled", true, "mob-encounters.count", 4, "mob-encounters.glowing", true,
                "structures.bandit_camp.mob-encounter.entity", "pillager");
        World world = world("world");
        // At the world's default difficulty the configured count of 4 is used as is.
        assertEquals(4, spawn("ruined_house", "world", 200, 64, 200).getGeneratedEntities().size());
        run("difficulty world HARD");
        // HARD gives 6, so a house at x 400 gets no distance increase.
        assertEquals(6, spawn("ruined_house", "world", 400, 64, 200).getGeneratedEntities().size());
        assertEquals(9, spawn("ruined_house", "world", 5000, 64, 200).getGeneratedEntities().size(), "4 x HARD 1.5 x distance 1.5");
        run("difficulty world PEACEFUL");
        // PEACEFUL spawns no mobs.
        assertEquals(0, spawn("ruined_house", "world", 600, 64, 200).getGeneratedEntities().size());
        run("difficulty world EASY");
        StructureRecord camp = spawn("bandit_camp", "world", 800, 64, 200);
        // EASY gives 3 mobs.
        assertEquals(3, camp.getGeneratedEntities().size());
        // The bandit camp's mob is set to pillager, and glowing applies to the mobs it spawns.
        assertTrue(world.getEntities().stream().filter(e -> e.getType() == EntityType.PILLAGER).allMatch(e -> e.isGlowing()));
    }
}
