/*
 * Checks what survives a plugin restart on the same server and worlds: structure records with
 * their ids, registered chests, looted state, and the terrain snapshot used by despawn. It also
 * checks that a failed save is logged and that older save keys and chest data are read, the latter
 * again when a world loads.
 */
package com.yourname.ruinedstructures999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class PersistenceTest extends PluginTestBase {

    /**
     * Unlike stop() and start(), this keeps the same server object, so worlds and blocks stay as
     * they were.
     */
    private String restart() throws Exception {
        server.stop();
        return server.load(new File("target/classes"));
    }

    @Test
    void structuresChestsAndLootedStateSurviveARestart() throws Exception {
        start();
        // Block counts taken before building; despawn after the restart must bring them back
        // exactly.
        String before = run("count 195 62 195 205 71 205");
        StructureRecord house = spawn("ruined_house", "world", 200, 64, 200);
        Location chest = registeredChest(house);
        run("tp world 200 64 200");
        run("open " + at(chest));
        Inventory inventory = inventory(chest);
        // Emptying the opened chest marks it looted before the restart.
        for (int slot = 0; slot < inventory.getSize(); slot++) inventory.setItem(slot, null);
        restart();
        assertEquals(house.getId(), records("ruined_house").get(0).getId());
        assertEquals("ruined_house", RuinedStructures999.plugin.getStructureTypeForChest(chest));
        assertTrue(RuinedStructures999.plugin.isChestLooted(chest));
        assertTrue(run("/rs999 locate ruined_house").startsWith("Nearest ruined_house: X 200, Y 64, Z 200"));
        run("/rs999 despawn 5");
        assertEquals(before, run("count 195 62 195 205 71 205"));
        // Putting a directory where the save file belongs makes the save at shutdown fail.
        Files.delete(data("generated_structures.yml").toPath());
        Files.createDirectory(data("generated_structures.yml").toPath());
        assertTrue(server.stop().contains("[SEVERE] [RuinedStructures999] Could not save generated structures: "), "a failed save is logged");
    }

    @Test
    void olderKeysAndWorldLoadsAreRead() throws Exception {
        Files.createDirectories(data("").toPath());
        // The first key uses the older "world;x;y;z" form; the second has only two numbers and is
        // dropped, so only one record loads.
        Files.writeString(data("generated_structures.yml").toPath(), "world;300;64;300: bandit_camp\nworld;1;2: ruined_house\n");
        start();
        assertEquals(1, RuinedStructures999.plugin.getStructureRecords().size());
        run("tp world 290 64 300");
        // The player stands 10 blocks west of the camp at 300, 64, 300.
        assertEquals("Nearest bandit_camp: X 300, Y 64, Z 300 (10.00 blocks)\n", run("/rs999 locate bandit_camp"));

        // Chest data written after startup counts only once the world load event makes the plugin
        // read it, after which the chest fills when opened.
        Files.writeString(data("chest_data.yml").toPath(), "chests:\n  world;290;64;300: collapsed_mineshaft\n");
        run("setblock 290 64 300 chest");
        Bukkit.getServer().getPluginManager().callEvent(new WorldLoadEvent(world("world")));
        assertTrue(run("open 290 64 300").contains("slot"));
    }
}
