/*
 * Drives the plugin's commands end to end through the server console and checks the exact text
 * each one prints, including the trailing newline. The tests cover startup, saving on a timer and
 * at shutdown, the list and info output, reload, permission and sender checks, usage and error
 * messages, and debug logging. Each test starts the plugin with start(), and the base class stops
 * it afterwards.
 */
package com.yourname.ruinedstructures999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTestBase {

    @Test
    void startWritesConfigRegistersStructuresAndSavesOnTimerAndStop() throws Exception {
        // start() returns the server's load log, so the enable announcement must appear while
        // loading.
        assertTrue(start().contains("Enabled RuinedStructures999"));
        assertTrue(data("config.yml").isFile());
        // All eleven built-in structures are registered right after startup.
        assertEquals(11, RuinedStructures999.plugin.getStructures().size());
        spawn("ruined_house", "world", 100, 64, 100);
        // Building a structure does not write the save file; it only appears once 1200 ticks have
        // passed.
        assertFalse(data("generated_structures.yml").exists());
        run("tick 1200");
        assertTrue(data("generated_structures.yml").isFile() && data("chest_data.yml").isFile());
        // Deleting the file and then stopping shows that shutdown writes it again, apart from the
        // timer.
        assertTrue(data("generated_structures.yml").delete());
        stop();
        assertTrue(data("generated_structures.yml").isFile());
    }

    @Test
    void listShowsEachStructureWithItsChance() throws Exception {
        start();
        String out = run("/rs999 list");
        // Eleven structures give twelve lines of output.
        assertEquals(12, out.lines().count());
        assertTrue(out.contains("- pillager_castle | Chance: 0.02 | Enabled: Yes"));
        assertTrue(out.contains("- piglin_village | Chance: 0.14 | Enabled: Yes"));
    }

    @Test
    void infoShowsChanceBiomesAndHeights() throws Exception {
        start();
        // The height range prints as minimum, dash, maximum, so a negative minimum reads "-10-50".
        assertEquals("collapsed_mineshaft | Chance: 0.08 | Biomes: Any | Y: -10-50\n", run("/rs999 info collapsed_mineshaft"));
        assertEquals("Structure not found: castle\n", run("/rs999 info castle"));
    }

    @Test
    void reloadRereadsChancesAndDisabledStructures() throws Exception {
        start();
        // configure() saves these keys and reloads, so the new values show without a restart.
        configure("structures.ruined_house.spawn-chance-per-chunk", 0.5, "structures.bandit_camp.enabled", false,
                "structures.sunken_shrine.disabled-worlds", java.util.List.of("world"));
        String out = run("/rs999 list");
        assertTrue(out.contains("- ruined_house | Chance: 0.5 | Enabled: Yes"));
        // A world listed in disabled-worlds keeps the structure in the list but marks it "Enabled:
        // No"; enabled false (checked next) removes it from the list and from /spawnstructure.
        assertTrue(out.contains("- sunken_shrine | Chance: 0.05 | Enabled: No"));
        assertFalse(out.contains("bandit_camp"));
        assertEquals("Structure not found: bandit_camp\n", run("/spawnstructure bandit_camp"));
    }

    @Test
    void everyCommandChecksItsPermission() throws Exception {
        start();
        // With permissions off, every subcommand prints the same refusal; the third argument names
        // the failing command.
        run("perm off");
        for (String command : new String[] {"/spawnstructure ruined_house", "/rs999 reload", "/rs999 list", "/rs999 info ruined_house",
                "/rs999 locate ruined_house", "/rs999 despawn 5", "/rs999 regenerate ruined_house"}) {
            assertEquals("You don't have permission to use this command.\n", run(command), command);
        }
        run("perm on");
        assertTrue(run("/rs999 list").contains("ruined_house"));
    }

    @Test
    void playerOnlyCommandsRefuseTheConsoleAndBadInputGetsItsMessage() throws Exception {
        start();
        for (String command : new String[] {"spawnstructure ruined_house", "rs999 locate ruined_house", "rs999 despawn 5", "rs999 regenerate ruined_house"}) {
            // The "console" prefix sends the line as the console, so these player-only commands
            // must refuse it.
            assertEquals("This command can only be run by a player.\n", run("console " + command), command);
        }
        // list still works from the console.
        assertTrue(run("console rs999 list").contains("(world: world)"));
        // A missing or unknown subcommand prints the full usage line.
        String usage = "Usage: /rs999 <reload|list|info <structure_name>|locate <structure_name> [radius]|despawn <radius>|regenerate <structure_name>>\n";
        assertEquals(usage, run("/rs999"));
        assertEquals(usage, run("/rs999 explode"));
        assertEquals("Usage: /spawnstructure <structure_name>\n", run("/spawnstructure"));
        assertEquals("Structure not found: tower\n", run("/spawnstructure tower"));
        assertEquals("Usage: /rs999 info <structure_name>\n", run("/rs999 info"));
        assertEquals("Usage: /rs999 locate <structure_name> [radius]\n", run("/rs999 locate"));
        assertEquals("Usage: /rs999 despawn <radius>\n", run("/rs999 despawn"));
        assertEquals("Usage: /rs999 regenerate <structure_name>\n", run("/rs999 regenerate"));
        // A radius that is not a number and a negative or infinite one get different messages, for
        // both despawn and locate.
        assertEquals("Invalid radius.\n", run("/rs999 despawn far"));
        assertEquals("Radius must be a finite non-negative number.\n", run("/rs999 despawn -3"));
        assertEquals("Radius must be a finite non-negative number.\n", run("/rs999 locate ruined_house Infinity"));
        assertEquals("No tracked structure found.\n", run("/rs999 regenerate ruined_house"));
    }

    @Test
    void debugLoggingFollowsTheDebugKey() throws Exception {
        start();
        // The player's starting spot is inside spawn protection, so the build is refused either
        // way; with debug off the refusal is not logged.
        assertFalse(run("/spawnstructure ruined_house", "tick").contains("Spawn protection"));
        configure("debug", true);
        // Restarting on the same folder shows the debug key is read from config.yml at startup.
        stop();
        assertTrue(start().contains("[INFO] [RuinedStructures999] RuinedStructures999 enabled with 11 registered structures."));
        assertTrue(run("/spawnstructure ruined_house").contains("Spawn protection refuses a build at"));
    }
}
