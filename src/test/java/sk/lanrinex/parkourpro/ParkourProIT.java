/*
 * Drives the ParkourPro plug-in end to end through ServerHarness, and checks the results a player
 * or admin would see. Each test gets a fresh harness, writes any data files, enables the plug-in,
 * joins mocked players and then fires commands and events. It then checks chat lines, inventories,
 * positions, hologram stands and the YAML files in the data folder. Players move with Tester.walk
 * onto blocks of the line z=0, where the harness puts gold plates at x=2 and 8 and iron plates at
 * 4 and 6. Data files must be written before enable or be followed by a reload.
 */
package sk.lanrinex.parkourpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sk.lanrinex.parkourpro.ServerHarness.Tester;

class ParkourProIT {

    /**
     * STONE is what Tester.items gives for a player outside a run, since join puts one stone in
     * slot 0; RUN_ITEMS are the display names the tests expect during a run.
     */
    static final List<String> STONE = Collections.singletonList("STONE");
    static final List<String> RUN_ITEMS = Arrays.asList("Return to last checkpoint", "Reset parkour", "Leave parkour");

    /**
     * Rebuilt before every test, so plates, stands, messages and the temp data folder never carry
     * over; the static ONLINE list is cleared by the harness constructor.
     */
    ServerHarness h;

    @BeforeEach
    void start() throws Exception {
        h = new ServerHarness();
    }

    void rightClick(Tester t, int slot) {
        // held must be set first, because the harness answers getItemInHand from slots[held]; in
        // the run items test, slots 3, 4 and 5 act as return, reset and leave.
        t.held = slot;
        h.fire(new PlayerInteractEvent(t.player, Action.RIGHT_CLICK_AIR, t.slots[slot], null, null));
    }

    /** Sets up arena a2 along z=0 by commands: spawn at block 0, start at 2, the checkpoints given, finish at 8 */
    void setUp(Tester admin, int... checkpoints) {
        // Plates go in before the commands, so the blocks under the admin at x=2, 4, 6 and 8 are
        // plates and not air.
        h.plates();
        h.command(admin.player, "create", "a2");
        h.command(admin.player, "setspawn");
        // The start is set from the off-centre point 2.3, 0.8; the save test expects world:2:4:0,
        // so only the block is stored.
        admin.at = new Location(h.world, 2.3, 4, 0.8);
        h.command(admin.player, "setstart");
        for (int x : checkpoints) {
            // Each checkpoint is set from the middle of block x, so setUp(admin, 4) puts one
            // checkpoint at block 4.
            admin.at = new Location(h.world, x + 0.5, 4, 0.5);
            h.command(admin.player, "setcheckpoint");
        }
        admin.at = new Location(h.world, 8.5, 4, 0.5);
        h.command(admin.player, "setfinish");
    }

    /**
     * Uses a new player, so message 0 is the first thing the plug-in said to it after the walk
     * onto the start plate at block 2.
     */
    void assertStartPlateStartsARun() {
        Tester t = h.join("alex", false);
        t.walk(2);
        assertEquals("Parkour started!", h.said(t.player).get(0));
    }

    void assertAt(Tester t, double x, double z) {
        // Exact double compares work because teleport in the harness stores the given Location as
        // is, and the expected places are block middles such as 4.5.
        assertEquals(x, t.at.getX());
        assertEquals(z, t.at.getZ());
    }

    // Job 1

    @Test
    void enableWritesFilesRebuildsArenasTracksPlayersAndChecksConfig() throws Exception {
        // arenas.yml holds a1 with two checkpoints, so four plates and, as asserted below, eight
        // stands.
        h.savedArena();
        // checkpointItem names no material; the test expects the file left as written and a
        // warning on the console.
        h.file("config.yml", "parkourInventory:", "  checkpointItem: NO_SUCH_ITEM", "  resetItem: GOLD_PLATE", "  leaveItem: WOOD_DOOR");
        // Put in ONLINE without a join event, so the walk at the end only starts a run if enable
        // takes in players who were already online.
        Tester online = h.new Tester("alex", false);
        ServerHarness.ONLINE.add(online.player);
        h.enable();

        for (String name : new String[] {"config.yml", "arenas.yml", "messages.yml", "top.yml"}) {
            assertTrue(new File(h.dataFolder, name).isFile(), name);
        }
        assertEquals("NO_SUCH_ITEM", h.yaml("config.yml").getString("parkourInventory.checkpointItem"));
        assertTrue(h.said(h.console).contains("[ParkourPro] Plugin has been enabled."));
        assertTrue(h.said(h.console).contains("WRONG VALUE IN parkourInventory.checkpointItem CONFIG"));
        // two stands over the middle of each of the four plates, once, though onEnable builds the arenas twice
        assertEquals(8, h.stands.size());
        assertTrue(h.holograms().contains("#2@6.5,0.5"), h.holograms().toString());
        online.walk(2);
        assertEquals("Parkour started!", h.said(online.player).get(0));
    }

    @Test
    void disableRestoresInventoriesAndRemovesHolograms() throws Exception {
        h.savedArena();
        h.enable();
        Tester t = h.join("alex", false);
        t.walk(2);
        assertEquals(RUN_ITEMS, t.items());

        h.disable();
        // Disabling in mid-run gives the stone back in place of the run items.
        assertEquals(STONE, t.items());
        assertTrue(h.stands.isEmpty());
        assertTrue(h.said(h.console).contains("[ParkourPro] Plugin has been disabled."));
    }

    @Test
    void aCopyOfAStandWhoseRemovalWasNotSavedGoesAtTheNextRebuild() throws Exception {
        h.savedArena();
        h.enable();
        // Adds a second entry for the same stand under a new UUID; the chunk then lists nine
        // stands, and after the reload only eight are left.
        h.stands.put(UUID.randomUUID(), h.stands.values().iterator().next());
        h.command(h.join("admin", true).player, "reload");
        assertEquals(8, h.stands.size());
    }

    // Job 2

    @Test
    void bannerForPlayersConsoleRefused() throws Exception {
        h.enable();
        Tester t = h.join("alex", false);
        // No arguments: the banner is checked on the player's second chat line, trimmed of
        // padding.
        assertTrue(h.command(t.player));
        assertEquals("ParkourPro by Voltrane", h.said(t.player).get(1).trim());

        assertFalse(h.command(h.console));
        // The console gets false and the refusal as its second-to-last line.
        assertEquals("Only players can do this.", h.said(h.console).get(h.said(h.console).size() - 2));
    }

    // Job 3

    @Test
    void adminSetsUpAndSavesAPlayableArena() throws Exception {
        h.enable();
        Tester admin = h.join("admin", true);
        setUp(admin, 4);
        // The menu is sent after create, while the spawn is still unset.
        assertTrue(h.said(admin.player).contains("1. Set spawn (NOT SET)"));
        // The last five lines are the menu as sent after setfinish.
        List<String> menu = h.said(admin.player).subList(h.said(admin.player).size() - 5, h.said(admin.player).size());
        assertEquals(Arrays.asList("1. Set spawn (SET)", "2. Set start (SET)", "3. Set checkpoint (1 SET)", "4. Set finish (SET)", "5. Save arena"), menu);
        // Three plates, start, one checkpoint and finish, with two stands each.
        assertEquals(6, h.stands.size());

        h.command(admin.player, "save");
        assertEquals("The arena has been saved!", h.last(admin.player));
        // The yaw and pitch are stored as 0.0 even for the admin's facing, with block coordinates
        // only.
        assertEquals("world:2:4:0:0.0:0.0", h.yaml("arenas.yml").getString("arenas.a2.start"));
        assertEquals("world:4:4:0:0.0:0.0", h.yaml("arenas.yml").getString("arenas.a2.checkpoints.1"));
        // Saving leaves the count at six, so the stands are not spawned a second time.
        assertEquals(6, h.stands.size());
        assertStartPlateStartsARun();
    }

    @Test
    void setupErrors() throws Exception {
        h.savedArena();
        h.enable();
        Tester admin = h.join("admin", true);
        // setspawn before create returns false with the usage hint.
        assertFalse(h.command(admin.player, "setspawn"));
        assertTrue(h.said(admin.player).contains("Wrong usage. Start arena creation with: /parkour create <arena_name>"));
        // create without a name fails.
        assertFalse(h.command(admin.player, "create"));
        assertTrue(h.said(admin.player).contains("Wrong usage!"));
        h.command(admin.player, "create", "a1");
        assertEquals("Arena with this name already exists!", h.last(admin.player));

        h.command(admin.player, "create", "a2");
        List<String> reasons = new ArrayList<>();
        // Each round clears the chat, tries save, records its first line, then does one more step,
        // so the reasons show what is still missing after zero, one and two steps.
        for (String step : new String[] {"setspawn", "setstart", "setfinish"}) {
            h.said(admin.player).clear();
            h.command(admin.player, "save");
            reasons.add(h.said(admin.player).get(0));
            h.command(admin.player, step);
        }
        assertEquals(Arrays.asList("Spawn is not set", "Start is not set", "Finish is not set"), reasons);
        // None of the failed saves wrote a2.
        assertNull(h.yaml("arenas.yml").get("arenas.a2"));
    }

    @Test
    void arenaWithoutCheckpointsSavesLoadsAndRuns() throws Exception {
        h.enable();
        Tester admin = h.join("admin", true);
        setUp(admin);
        h.command(admin.player, "save");
        assertEquals("The arena has been saved!", h.last(admin.player));
        h.command(admin.player, "reload");
        // Two plates with no checkpoints between them give four stands after the reload.
        assertEquals(4, h.stands.size());

        Tester t = h.join("alex", false);
        t.walk(2);
        // With no checkpoints, the finish plate right after the start ends the run.
        t.walk(8);
        assertTrue(h.last(t.player).startsWith("Parkour finished in 00:"), h.last(t.player));
    }

    // Job 4

    @Test
    void removeDeletesTheArenaItsHologramsAndItsStart() throws Exception {
        h.savedArena();
        h.enable();
        Tester admin = h.join("admin", true);
        assertTrue(h.command(admin.player, "remove", "a1"));
        assertEquals("Arena a1 deleted", h.last(admin.player));
        assertNull(h.yaml("arenas.yml").get("arenas.a1"));
        // Removing the only arena leaves no stands.
        assertTrue(h.stands.isEmpty());
        Tester t = h.join("alex", false);
        t.walk(2);
        // The start plate of the removed arena no longer starts a run and sends nothing.
        assertTrue(h.said(t.player).isEmpty());
    }

    // Job 5

    @Test
    void reloadReadsArenasAgain() throws Exception {
        h.enable();
        // Written after enable, so the arena only exists once reload reads the file again.
        h.savedArena();
        Tester admin = h.join("admin", true);
        h.command(admin.player, "reload");
        assertEquals("ParkourPro has been reloaded", h.last(admin.player));
        assertEquals(8, h.stands.size());
        assertStartPlateStartsARun();
    }

    // Job 6

    @Test
    void adminSubcommandsNeedThePermission() throws Exception {
        h.savedArena();
        h.enable();
        Tester t = h.join("alex", false);
        // Without parkour.admin, remove returns false and the arena stays in arenas.yml.
        assertFalse(h.command(t.player, "remove", "a1"));
        assertEquals("You do not have permission to do this!", h.said(t.player).get(0));
        assertTrue(h.yaml("arenas.yml").isConfigurationSection("arenas.a1"));
    }

    // Job 7

    @Test
    void runFromStartThroughCheckpointsToFinish() throws Exception {
        h.savedArena();
        h.enable();
        Tester t = h.join("alex", false);
        t.walk(2);
        assertEquals(Arrays.asList("Parkour started!", "Step on the iron plates in order and reach the finish."), h.said(t.player));
        assertEquals(RUN_ITEMS, t.items());
        t.walk(4);
        assertTrue(h.last(t.player).startsWith("Checkpoint 1 reached in 00:"), h.last(t.player));
        t.walk(6);
        assertTrue(h.last(t.player).startsWith("Checkpoint 2 reached in 00:"), h.last(t.player));
        t.walk(8);
        assertTrue(h.last(t.player).startsWith("Parkour finished in 00:"), h.last(t.player));
        assertEquals(STONE, t.items());
        // YAML may load a small number as int and a large one as long, so either type passes.
        assertTrue(h.yaml("top.yml").isLong("times.alex") || h.yaml("top.yml").isInt("times.alex"));
    }

    @Test
    void checkpointsCountInOrderAndTheFinishOnlyAfterTheLast() throws Exception {
        h.savedArena();
        h.enable();
        Tester t = h.join("alex", false);
        t.walk(2);
        // Block 6 is checkpoint 2 while checkpoint 1 is still missing.
        t.walk(6);
        assertEquals("You have skipped a checkpoint!", h.last(t.player));
        t.walk(8);
        assertEquals("You have skipped a checkpoint!", h.last(t.player));
        // The run items are still held, so the refused finish did not end the run.
        assertEquals(RUN_ITEMS, t.items());
        t.walk(4);
        assertTrue(h.last(t.player).startsWith("Checkpoint 1"), h.last(t.player));
        // Back on the start plate in mid-run the run restarts, after which checkpoint 1 counts
        // again.
        t.walk(2);
        assertEquals("Parkour restarted.", h.last(t.player));
        t.walk(4);
        assertTrue(h.last(t.player).startsWith("Checkpoint 1"), h.last(t.player));

        Tester other = h.join("bob", false);
        // bob never started, so the finish plate only tells him to start first.
        other.walk(8);
        assertEquals(Collections.singletonList("Start the parkour first!"), h.said(other.player));
    }

    @Test
    void bestTimeIsReplacedOnlyByALowerOne() throws Exception {
        h.savedArena();
        // alex's stored time of 1 can't be beaten, while bob's 99999999 is beaten by any run.
        h.file("top.yml", "times:", "  alex: 1", "  bob: 99999999");
        h.enable();
        Tester alex = h.join("alex", false);
        Tester bob = h.join("bob", false);
        // alex runs the whole course, blocks 2, 4, 6 and 8, before bob starts his.
        for (Tester t : new Tester[] {alex, bob}) {
            for (int x = 2; x <= 8; x += 2) {
                t.walk(x);
            }
        }
        assertEquals(1, h.yaml("top.yml").getLong("times.alex"));
        assertFalse(h.said(alex.player).stream().anyMatch(m -> m.startsWith("New best time!")));
        assertTrue(h.yaml("top.yml").getLong("times.bob") < 99999999);
        assertTrue(h.said(bob.player).stream().anyMatch(m -> m.startsWith("New best time!")));
    }

    // Job 8

    @Test
    void runItemsReturnResetAndLeave() throws Exception {
        h.savedArena();
        h.enable();
        Tester t = h.join("alex", false);
        t.walk(2);
        t.walk(4);
        // Block 5 lies between the plates, so the return has somewhere to come back from.
        t.walk(5);
        rightClick(t, 3);
        // Slot 3 brings the player back to the middle of checkpoint 1 at block 4.
        assertAt(t, 4.5, 0.5);
        rightClick(t, 4);
        // Slot 4 restarts at the middle of the start plate.
        assertAt(t, 2.5, 0.5);
        assertEquals("Parkour restarted.", h.last(t.player));
        // Walking on from block 3 to 4 shows the restarted run counts checkpoint 1 again.
        t.walk(3);
        t.walk(4);
        assertTrue(h.last(t.player).startsWith("Checkpoint 1"), h.last(t.player));
        rightClick(t, 5);
        // Slot 5 ends the run at the spawn, block 0, and gives the stone back.
        assertAt(t, 0.5, 0.5);
        assertEquals("You have left parkour.", h.last(t.player));
        assertEquals(STONE, t.items());
    }

    // Job 9

    @Test
    void checkpointAndCancelCommands() throws Exception {
        h.savedArena();
        h.enable();
        Tester t = h.join("alex", false);
        t.walk(2);
        t.walk(4);
        t.walk(5);
        h.command(t.player, "checkpoint");
        // The command brings the player back from block 5 to checkpoint 1, as the return item
        // does.
        assertAt(t, 4.5, 0.5);
        h.command(t.player, "cancel");
        assertEquals("You have left parkour.", h.last(t.player));
        assertEquals(STONE, t.items());
        // After cancel the finish plate is refused as outside a run.
        t.walk(8);
        assertEquals("Start the parkour first!", h.last(t.player));

        // Outside a run, checkpoint does nothing and cancel keeps the items gathered since
        t.slots[1] = new ItemStack(Material.DIRT);
        // The player stands at 8.5 from the last walk, so an unchanged position shows no teleport.
        h.command(t.player, "checkpoint");
        assertAt(t, 8.5, 0.5);
        h.command(t.player, "cancel");
        assertEquals(Arrays.asList("STONE", "DIRT"), t.items());
    }

    // Job 10

    @Test
    void runGuards() throws Exception {
        h.savedArena();
        h.enable();
        Tester t = h.join("alex", false);
        t.walk(2);
        // Dropping and moving items in mid-run are both cancelled.
        PlayerDropItemEvent drop = new PlayerDropItemEvent(t.player, mock(Item.class));
        h.fire(drop);
        assertTrue(drop.isCancelled());
        InventoryView view = mock(InventoryView.class);
        // InventoryClickEvent takes its player from the view, so the mock must return the tester.
        when(view.getPlayer()).thenReturn(t.player);
        InventoryClickEvent click = new InventoryClickEvent(view, SlotType.QUICKBAR, 3, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        h.fire(click);
        assertTrue(click.isCancelled());

        // Turning on flight ends the run and gives the stone back.
        h.fire(new PlayerToggleFlightEvent(t.player, true));
        assertEquals("Parkour cancelled, you used fly!", h.last(t.player));
        assertEquals(STONE, t.items());

        // Steps off to block 3 and back onto the start at 2 to begin a new run.
        t.walk(3);
        t.walk(2);
        t.at = new Location(h.world, 5.2, 4, 0.9);
        // Dying off-centre at 5.2, 0.9 in mid-run ends at the spawn middle with the stone back.
        h.fire(new PlayerDeathEvent(t.player, new ArrayList<ItemStack>(), 0, ""));
        assertAt(t, 0.5, 0.5);
        assertEquals(STONE, t.items());

        t.walk(1);
        t.walk(2);
        // Quitting in mid-run also gives the stone back.
        h.fire(new PlayerQuitEvent(t.player, ""));
        assertEquals(STONE, t.items());
    }
}
