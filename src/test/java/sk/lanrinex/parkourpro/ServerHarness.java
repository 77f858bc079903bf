/*
 * Builds a Bukkit server around a real SimplePluginManager and command map, so the packaged
 * plug-in jar is loaded and its listeners and commands run as they would on a server. The server,
 * one world, players, blocks and armor stands are Mockito mocks whose answers come from shared
 * maps: plates decides block types, stands holds spawned holograms, messages holds the chat each
 * sender got. The static server is made and installed once; each harness resets its mock and stubs
 * it again, so stubs never leak between tests. A test writes files, then calls enable, join and
 * walk, fire or command, and reads said, yaml and stands.
 */
package sk.lanrinex.parkourpro;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.scaffold.MethodGraph;
import net.bytebuddy.implementation.FixedValue;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Loads the built ParkourPro.jar into a real SimplePluginManager, as the server does. Only what the
 * host owns is mocked: the server, one flat world whose blocks at y=4 are the plates, players with
 * their inventories, and the armor stands of the holograms.
 */
class ServerHarness {

    /**
     * The players online. Server holds getOnlinePlayers twice, also in its old Player[] form, which
     * a mock can't tell apart, so the server is a class that answers that call from this list and
     * hands every other call to the mock.
     */
    static final List<Player> ONLINE = new ArrayList<>();
    /**
     * RETURNS_MOCKS makes calls nobody stubbed return mocks rather than null, so the plug-in can
     * use most server methods without setup.
     */
    static final Server MOCK = mock(Server.class, RETURNS_MOCKS);
    static final Server SERVER;
    static {
        try {
            // Every method is forwarded to MOCK by reflection; the later getOnlinePlayers rule,
            // matched on its Collection return type, takes precedence for that one method and
            // returns ONLINE itself.
            SERVER = new ByteBuddy().with(MethodGraph.Compiler.Default.forJVMHierarchy()).subclass(Server.class)
                    .method(ElementMatchers.any()).intercept(InvocationHandlerAdapter.of((proxy, method, args) -> method.invoke(MOCK, args)))
                    .method(ElementMatchers.named("getOnlinePlayers").and(ElementMatchers.returns(Collection.class))).intercept(FixedValue.value(ONLINE))
                    .make().load(Server.class.getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A static initializer can't throw checked exceptions, so reflection failures are
            // wrapped.
            throw new IllegalStateException(e);
        }
        // Stubbed before setServer, since Bukkit logs through the server's logger when a server is
        // set; setServer takes only one server, so this runs once per class load.
        when(MOCK.getLogger()).thenReturn(Logger.getLogger("server"));
        Bukkit.setServer(SERVER);
    }

    final File dataFolder;
    final ConsoleCommandSender console = mock(ConsoleCommandSender.class);
    final World world = mock(World.class);
    /** Plate materials by block x at y=4, z=0 */
    final Map<Integer, Material> plates = new HashMap<>();
    /** The stands in the world by UUID, as spawned */
    final Map<UUID, ArmorStand> stands = new HashMap<>();
    /**
     * The chat each recorded sender got, stripped of colours, one list per sender.
     */
    final Map<CommandSender, List<String>> messages = new HashMap<>();
    private final SimpleCommandMap commandMap = new SimpleCommandMap(SERVER);
    private final SimplePluginManager pluginManager = new SimplePluginManager(SERVER, commandMap);
    private final File jar;
    Plugin plugin;

    ServerHarness() throws IOException {
        // Clears the stubs of the previous harness, which is why the logger is stubbed again right
        // after.
        reset(MOCK);
        when(MOCK.getLogger()).thenReturn(Logger.getLogger("server"));
        // The real item factory lets ItemStack metas and display names work for Tester.items.
        when(MOCK.getItemFactory()).thenReturn(CraftItemFactory.instance());
        when(MOCK.getConsoleSender()).thenReturn(console);
        when(MOCK.getPluginManager()).thenReturn(pluginManager);
        // Answers from the command map, where enabling the plug-in registers its commands.
        when(MOCK.getPluginCommand(anyString())).thenAnswer(i -> commandMap.getCommand(i.getArgument(0)));
        when(MOCK.getWorld("world")).thenReturn(world);
        ONLINE.clear();
        record(console);
        // Without a registered loader, loadPlugin can't read the jar.
        pluginManager.registerInterface(JavaPluginLoader.class);

        File dir = Files.createTempDirectory("parkour").toFile();
        jar = new File(dir, "ParkourPro.jar");
        // Needs a packaged build at target/ParkourPro.jar; each harness gets its own temp copy and
        // data folder.
        Files.copy(Paths.get("target", "ParkourPro.jar"), jar.toPath());
        dataFolder = new File(dir, "ParkourPro");

        when(world.getName()).thenReturn("world");
        when(world.getBlockAt(any(Location.class))).thenAnswer(i -> block(i.getArgument(0)));
        when(world.spawnEntity(any(Location.class), any(EntityType.class))).thenAnswer(i -> spawn(i.getArgument(0)));
        Chunk chunk = mock(Chunk.class);
        when(world.getChunkAt(any(Location.class))).thenReturn(chunk);
        // Entities are built anew from stands on each call, so a chunk listing always shows the
        // current map.
        when(chunk.getEntities()).thenAnswer(i -> stands.entrySet().stream().map(this::loadedStand).toArray(Entity[]::new));
    }

    /** Writes a file of the data folder before the plug-in is enabled */
    void file(String name, String... lines) throws IOException {
        // The data folder does not exist before the first enable, so it is created here.
        dataFolder.mkdirs();
        Files.write(new File(dataFolder, name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(new File(dataFolder, name));
    }

    /** An arena a1 along z=0: spawn at x=0, gold start at 2, iron checkpoints at 4 and 6, gold finish at 8 */
    void savedArena() throws IOException {
        file("arenas.yml", "arenas:", "  a1:", "    spawn: world:0:4:0:90.0:0.0", "    start: world:2:4:0:0.0:0.0",
                "    finish: world:8:4:0:0.0:0.0", "    checkpoints:", "      '1': world:4:4:0:0.0:0.0", "      '2': world:6:4:0:0.0:0.0");
        plates();
    }

    void plates() {
        plates.put(2, Material.GOLD_PLATE);
        plates.put(4, Material.IRON_PLATE);
        plates.put(6, Material.IRON_PLATE);
        plates.put(8, Material.GOLD_PLATE);
    }

    void enable() throws Exception {
        plugin = pluginManager.loadPlugin(jar);
        pluginManager.enablePlugin(plugin);
    }

    void disable() {
        pluginManager.disablePlugin(plugin);
    }

    void fire(Event event) {
        pluginManager.callEvent(event);
    }

    boolean command(CommandSender sender, String... args) {
        // Runs through the PluginCommand the plug-in registered, under the label parkour.
        PluginCommand command = SERVER.getPluginCommand("parkour");
        return command.execute(sender, "parkour", args);
    }

    /** Every message the sender got, without colours */
    List<String> said(CommandSender sender) {
        // Returns the live list, so tests can clear it; it is null for a sender never recorded.
        return messages.get(sender);
    }

    String last(CommandSender sender) {
        List<String> said = said(sender);
        // null when the sender got nothing yet.
        return said.isEmpty() ? null : said.get(said.size() - 1);
    }

    /** A player who joined, holding one stone */
    Tester join(String name, boolean admin) {
        Tester t = new Tester(name, admin);
        // The stone is in place before the join event, so the plug-in sees it in the inventory.
        t.slots[0] = new ItemStack(Material.STONE);
        fire(new PlayerJoinEvent(t.player, ""));
        return t;
    }

    private void record(CommandSender sender) {
        List<String> said = new ArrayList<>();
        messages.put(sender, said);
        // Only sendMessage(String) is recorded here; spigot component messages are added by
        // Tester.
        doAnswer(i -> said.add(ChatColor.stripColor(i.getArgument(0)))).when(sender).sendMessage(anyString());
    }

    private Block block(Location loc) {
        Block block = mock(Block.class);
        // The block location has whole coordinates, e.g. a point at 2.3, 4, 0.8 gives block 2, 4,
        // 0, which is GOLD_PLATE once plates is set.
        when(block.getLocation()).thenAnswer(i -> new Location(world, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
        // Only y=4 and z=0 can hold a plate; every other block is AIR.
        Material plate = loc.getBlockY() == 4 && loc.getBlockZ() == 0 ? plates.get(loc.getBlockX()) : null;
        when(block.getType()).thenReturn(plate == null ? Material.AIR : plate);
        return block;
    }

    /** The stand as spawned: once its chunk has been unloaded it is stale, and removing it does nothing */
    private ArmorStand spawn(Location loc) {
        ArmorStand stand = mock(ArmorStand.class);
        UUID uuid = UUID.randomUUID();
        // A one-element array so the setCustomName answer can change the name the getter returns.
        String[] name = {""};
        when(stand.getUniqueId()).thenReturn(uuid);
        // A copy, so a caller changing it can't move the stand.
        when(stand.getLocation()).thenAnswer(i -> loc.clone());
        doAnswer(i -> name[0] = i.getArgument(0)).when(stand).setCustomName(anyString());
        when(stand.getCustomName()).thenAnswer(i -> name[0]);
        stands.put(uuid, stand);
        return stand;
    }

    /** The stand as its chunk holds it now */
    private Entity loadedStand(Map.Entry<UUID, ArmorStand> spawned) {
        // Name and location are taken when the chunk is listed, so a later rename of the spawned
        // mock is not seen.
        String name = spawned.getValue().getCustomName();
        Location loc = spawned.getValue().getLocation();
        ArmorStand stand = mock(ArmorStand.class);
        when(stand.getUniqueId()).thenReturn(spawned.getKey());
        when(stand.getCustomName()).thenReturn(name);
        when(stand.getLocation()).thenReturn(loc);
        // Only this copy's remove drops the map entry; remove on the spawned mock does nothing.
        doAnswer(i -> stands.remove(spawned.getKey())).when(stand).remove();
        return stand;
    }

    /** The stands' texts without colours, as text@x,z */
    List<String> holograms() {
        List<String> holograms = new ArrayList<>();
        for (ArmorStand stand : stands.values()) {
            holograms.add(ChatColor.stripColor(stand.getCustomName()) + "@" + stand.getLocation().getX() + "," + stand.getLocation().getZ());
        }
        return holograms;
    }

    /** A player, at first on the middle of block (0, 4, 0), with its inventory */
    class Tester {
        final Player player = mock(Player.class);
        /**
         * 36 slots; getContents and setContents work on this array.
         */
        final ItemStack[] slots = new ItemStack[36];
        Location at = new Location(world, 0.5, 4, 0.5);
        int held;

        Tester(String name, boolean admin) {
            PlayerInventory inventory = mock(PlayerInventory.class);
            when(player.getName()).thenReturn(name);
            when(player.hasPermission("parkour.admin")).thenReturn(admin);
            // A copy, so the plug-in changing it can't move the tester; only teleport and walk
            // change at.
            when(player.getLocation()).thenAnswer(i -> at.clone());
            when(player.teleport(any(Location.class))).thenAnswer(i -> {
                // Stores the given Location itself, so assertAt sees the exact values sent.
                at = i.getArgument(0);
                return true;
            });
            when(player.getInventory()).thenReturn(inventory);
            when(player.getItemInHand()).thenAnswer(i -> slots[held]);
            Player.Spigot spigot = mock(Player.Spigot.class);
            when(player.spigot()).thenReturn(spigot);
            record(player);
            // Component messages go into the same list as plain text, so said shows both kinds in
            // order.
            doAnswer(i -> said(player).add(ChatColor.stripColor(((BaseComponent) i.getArgument(0)).toPlainText()))).when(spigot).sendMessage(any(BaseComponent.class));

            // Every inventory call is answered from slots, so items() always reflects what the
            // plug-in set.
            when(inventory.getContents()).thenAnswer(i -> slots.clone());
            doAnswer(i -> copy(i.getArgument(0))).when(inventory).setContents(any(ItemStack[].class));
            doAnswer(i -> copy(new ItemStack[slots.length])).when(inventory).clear();
            doAnswer(i -> slots[(int) i.getArgument(0)] = i.getArgument(1)).when(inventory).setItem(anyInt(), any());
            doAnswer(i -> held = i.getArgument(0)).when(inventory).setHeldItemSlot(anyInt());
        }

        private Object copy(ItemStack[] contents) {
            // Copies 36 entries, so a shorter array throws; clear passes a new array of nulls.
            System.arraycopy(contents, 0, slots, 0, slots.length);
            return null;
        }

        /** Walks onto block (x, 4, 0) */
        void walk(int x) {
            // at is replaced, never changed in place, so from still holds the old position.
            Location from = at;
            at = new Location(world, x + 0.5, 4, 0.5);
            fire(new PlayerMoveEvent(player, from, at));
        }

        /** The display names of the items, or the types of unnamed ones */
        List<String> items() {
            List<String> items = new ArrayList<>();
            for (ItemStack item : slots) {
                if (item != null) {
                    // Null slots are skipped; a named item gives its stripped display name, any
                    // other item its type, e.g. STONE.
                    items.add(item.getItemMeta().hasDisplayName() ? ChatColor.stripColor(item.getItemMeta().getDisplayName()) : item.getType().name());
                }
            }
            return items;
        }
    }
}
