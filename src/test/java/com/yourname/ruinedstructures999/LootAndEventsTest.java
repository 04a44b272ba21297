/*
 * Checks how structure containers get loot and how world events are handled: a registered chest or
 * barrel is filled once, the first time it is opened and only if empty; custom loot tables follow
 * their rules; the desert temple's pressure plate primes its TNT; and breaking a chest unregisters
 * it. open() runs the console "open" command and keeps only the lines that list slot contents.
 */
package com.yourname.ruinedstructures999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LootAndEventsTest extends PluginTestBase {

    private List<String> open(Location location) {
        return run("open " + at(location)).lines().filter(line -> line.startsWith("slot")).toList();
    }

    @Test
    void aStructureChestIsFilledOnceWhenFirstOpened() throws Exception {
        start();
        Location chest = registeredChest(spawn("ruined_house", "world", 200, 64, 200));
        // The first opening fills the chest with at least three stacks.
        assertTrue(open(chest).size() >= 3);
        Inventory inventory = inventory(chest);
        // Emptying it marks it looted, so the next opening adds nothing.
        for (int slot = 0; slot < inventory.getSize(); slot++) inventory.setItem(slot, null);
        assertTrue(open(chest).isEmpty(), "a looted chest is not filled again");
    }

    @Test
    void onlyRegisteredEmptyContainersAreFilledBarrelsToo() throws Exception {
        start();
        Location chest = registeredChest(spawn("bandit_camp", "world", 200, 64, 200));
        // A registered chest that already holds something is not filled when opened.
        inventory(chest).setItem(4, new ItemStack(Material.STICK, 1));
        assertEquals(List.of("slot 4: STICK x1"), open(chest));
        assertTrue(open(chest).size() == 1, "a chest opened while full is left as it was");
        // The camp's barrel at 202, 64, 201 is a registered container too and gets filled.
        assertTrue(open(new Location(world("world"), 202, 64, 201)).size() >= 3, "the camp's barrel");
        run("setblock 205 64 205 chest");
        // A chest placed by hand inside the area is not registered, so it stays empty.
        assertTrue(open(new Location(world("world"), 205, 64, 205)).isEmpty(), "a chest the structure did not place");
    }

    @Test
    void customLootTablesSkipUnknownItemsSwapAmountsAndEnchant() throws Exception {
        start();
        // The unknown item, even at chance 100, never appears. Min 5 and max 2 are swapped, giving
        // 2 to 5. The unknown enchantment is dropped while sharpness 3 applies. A book with no
        // level stores mending at level 1.
        configure("structures.ruined_house.loot-table", List.of(
                        Map.of("item", "no_such_item", "chance", 100),
                        Map.of("item", "diamond_sword", "min-amount", 5, "max-amount", 2, "chance", 3,
                                "enchantments", List.of(Map.of("type", "sharpness", "level", 3), Map.of("type", "nonsense", "level", 9)))),
                "structures.bandit_camp.loot-table", List.of(
                        Map.of("item", "enchanted_book", "enchantments", List.of(Map.of("type", "mending")))));
        List<String> swords = open(registeredChest(spawn("ruined_house", "world", 200, 64, 200)));
        assertTrue(swords.size() >= 3);
        for (String sword : swords) assertTrue(sword.matches("slot \\d+: DIAMOND_SWORD x[2-5] \\{SHARPNESS=3}"), sword);
        List<String> books = open(registeredChest(spawn("bandit_camp", "world", 400, 64, 200)));
        assertTrue(books.size() >= 3);
        for (String book : books) assertTrue(book.endsWith(": ENCHANTED_BOOK x1 stored {MENDING=1}"), book);
    }

    @Test
    void thePlateInADesertTemplePrimesTheTntBelowAndNoOtherPlateDoes() throws Exception {
        start();
        spawn("desert_temple_ruins", "world", 200, 64, 200);
        // Nine TNT blocks, a 3 by 3 square, lie at y 58 under the plate at 200, 59, 200.
        assertEquals("TNT 9\n", run("count 199 58 199 201 58 201"));
        run("step 200 59 200");
        // Stepping on the plate removes all nine blocks and spawns nine primed TNT with a 40-tick
        // fuse.
        assertEquals("AIR 9\n", run("count 199 58 199 201 58 201"));
        List<Entity> primed = world("world").getEntities();
        assertEquals(9, primed.size());
        for (Entity tnt : primed) assertEquals(40, ((TNTPrimed) tnt).getFuseTicks());

        spawn("ruined_house", "world", 400, 64, 200);
        // A plate on TNT inside a ruined house, and one outside any structure, both leave the TNT
        // in place, so the entity count stays at nine.
        run("setblock 401 63 201 tnt", "setblock 401 64 201 stone_pressure_plate", "step 401 64 201");
        run("setblock 601 63 201 tnt", "setblock 601 64 201 stone_pressure_plate", "step 601 64 201");
        assertEquals(Material.TNT, world("world").getBlockAt(401, 63, 201).getType());
        assertEquals(Material.TNT, world("world").getBlockAt(601, 63, 201).getType());
        assertEquals(9, world("world").getEntities().size());
    }

    @Test
    void breakingAStructureChestForgetsIt() throws Exception {
        start();
        Location chest = registeredChest(spawn("ruined_house", "world", 200, 64, 200));
        // The chest is broken and put back at the same spot; it no longer counts as registered, so
        // it is not filled.
        run("break " + at(chest), "setblock " + at(chest) + " chest");
        assertTrue(open(chest).isEmpty());
        stop();
        // Its entry is also gone from the chest data saved at shutdown.
        assertFalse(java.nio.file.Files.readString(data("chest_data.yml").toPath()).contains("ruined_house"));
    }
}
