// Stand-in of a Spigot server (not Minecraft): loads one plugin jar through its plugin.yml, calls its listeners,
// runs its timers tick by tick and its commands, over two stand-in worlds. Its console reads lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private record Registered(Listener listener, Method method) {}

    private static final class Timer implements BukkitTask {
        private final Runnable task;
        private final long period;
        private long next;

        private Timer(Runnable task, long next, long period) {
            this.task = task;
            this.next = next;
            this.period = period;
        }
    }

    private final File folder;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final List<Registered> listeners = new ArrayList<>();
    private final List<Timer> timers = new ArrayList<>();
    private final Set<String> loadedChunks = new HashSet<>();
    private final List<String> output = new ArrayList<>();
    private final StandInEntity.Admin player;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print(message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private JavaPlugin plugin;
    private Map<?, ?> commands = Map.of();
    private long currentTick;

    /** A server whose working directory is the given folder; the plugin's data folder is plugins/name/ in it. */
    public StandInServer(File folder) {
        this.folder = folder;
        // Only these two worlds exist; a Spigot server with default settings also loads
        // world_the_end.
        worlds.put("world", new StandInWorld("world", World.Environment.NORMAL));
        worlds.put("world_nether", new StandInWorld("world_nether", World.Environment.NETHER));
        player = new StandInEntity.Admin(this, worlds.get("world").getSpawnLocation());
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar bukkit-standin.jar <plugin jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."));
        System.out.print(server.load(new File(args[0])));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            System.out.print(server.run(line));
        }
        System.out.print(server.stop());
    }

    /** Reads plugin.yml from the jar (or classes folder), makes the plugin's data folder and enables the plugin. */
    public String load(File pluginFile) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml in " + pluginFile);
            description = new Yaml().load(in);
        }
        // Bukkit refuses a plugin.yml that lacks name, version or main; here nothing is checked,
        // and a missing name becomes the text null.
        String name = String.valueOf(description.get("name"));
        if (description.get("commands") instanceof Map<?, ?> map) commands = map;
        File dataFolder = new File(folder, "plugins/" + name);
        dataFolder.mkdirs();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin = JavaPluginLoader.load(this, loader, String.valueOf(description.get("main")), dataFolder, logger);
        plugin.onEnable();
        print("Enabled " + name);
        return drain();
    }

    /** Disables the plugin and drops its listeners and timers, as a server does at stop. */
    public String stop() {
        plugin.onDisable();
        listeners.clear();
        timers.clear();
        return drain();
    }

    /** Carries out one console line and gives back what it printed. */
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "console" -> dispatch(console, line.trim().substring("console".length()).trim());
                case "perm" -> player.permitted = words[1].equals("on");
                case "tp" -> player.location = new Location(world(words[1]), number(words[2]), number(words[3]), number(words[4]));
                case "chunks" -> loadChunks(world(words[1]), (int) number(words[2]), (int) number(words[3]), (int) number(words[4]), (int) number(words[5]));
                case "tick" -> tick(words.length > 1 ? (int) number(words[1]) : 1);
                case "setblock" -> block(words, 1).setType(Material.valueOf(words[4].toUpperCase()));
                case "count" -> count(words);
                case "open" -> open(block(words, 1));
                case "step" -> callEvent(new PlayerInteractEvent(Action.PHYSICAL, block(words, 1)));
                case "break" -> {
                    callEvent(new BlockBreakEvent(block(words, 1)));
                    // The block becomes air even when a listener cancelled the event, whereas a
                    // Spigot server keeps a block whose break was cancelled.
                    block(words, 1).setType(Material.AIR);
                }
                case "entities" -> worlds.values().forEach(world -> world.getEntities().forEach(entity -> print(entity.toString())));
                case "difficulty" -> world(words[1]).setDifficulty(Difficulty.valueOf(words[2].toUpperCase()));
                default -> {
                    if (words[0].startsWith("/")) dispatch(player, line.trim().substring(1));
                    else if (!words[0].isEmpty()) print("Unknown line: " + line);
                }
            }
        } catch (RuntimeException ex) {
            print("Error: " + ex);
        }
        return drain();
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        String label = words[0].toLowerCase();
        // Aliases and the command's permission in plugin.yml are ignored here: a Spigot server
        // also matches aliases and, before onCommand, refuses a sender that lacks that permission.
        if (!(commands.get(label) instanceof Map<?, ?> command)) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))
                && command.get("usage") != null) {
            sender.sendMessage(command.get("usage").toString().replace("<command>", label));
        }
    }

    private void loadChunks(StandInWorld world, int x1, int z1, int x2, int z2) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                boolean isNew = loadedChunks.add(world.getName() + ";" + x + ";" + z);
                callEvent(new ChunkLoadEvent(new StandInWorld.Column(world, x, z), isNew));
            }
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Timer timer : new ArrayList<>(timers)) {
                if (currentTick < timer.next) continue;
                timer.next += timer.period;
                timer.task.run();
            }
        }
    }

    private void count(String[] words) {
        Block from = block(words, 1);
        Block to = block(words, 4);
        Map<Material, Integer> counts = new TreeMap<>();
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    counts.merge(from.getWorld().getBlockAt(x, y, z).getType(), 1, Integer::sum);
                }
            }
        }
        counts.forEach((material, amount) -> print(material + " " + amount));
    }

    private void open(Block block) {
        if (!(block.getState() instanceof InventoryHolder holder)) {
            print("No container at " + block.getLocation());
            return;
        }
        Inventory inventory = holder.getInventory();
        callEvent(new InventoryOpenEvent(inventory));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) print("slot " + slot + ": " + inventory.getItem(slot));
        }
        print("(" + block.getType() + " at " + block.getLocation() + ")");
    }

    private Block block(String[] words, int from) {
        return player.getWorld().getBlockAt((int) number(words[from]), (int) number(words[from + 1]), (int) number(words[from + 2]));
    }

    private StandInWorld world(String name) {
        StandInWorld world = worlds.get(name);
        if (world == null) throw new IllegalArgumentException("No world " + name);
        return world;
    }

    private static double number(String text) { return Double.parseDouble(text); }

    void print(String message) { output.add(message.replaceAll("\u00a7.", "")); }

    private String drain() {
        StringBuilder text = new StringBuilder();
        output.forEach(line -> text.append(line).append('\n'));
        output.clear();
        return text.toString();
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    /**
     * Names must match exactly here; a Spigot server finds worlds by name regardless of case.
     */
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public BlockData createBlockData(String data) { return StandInBlock.Data.parse(data); }
    /**
     * Fixed at 16, the spawn-protection default, whereas a Spigot server reads the value from
     * server.properties.
     */
    @Override public int getSpawnRadius() { return 16; }

    @Override
    public Entity getEntity(UUID id) {
        for (StandInWorld world : worlds.values()) {
            for (Entity entity : world.getEntities()) if (entity.getUniqueId().equals(id)) return entity;
        }
        return null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public handler methods are found here; Bukkit also registers the non-public ones
        // the listener class declares.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new Registered(listener, method));
            }
        }
        listeners.sort(Comparator.comparing(registered -> registered.method.getAnnotation(EventHandler.class).priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Registered registered : listeners) {
            if (!registered.method.getParameterTypes()[0].isInstance(event)) continue;
            if (event instanceof Cancellable cancellable && cancellable.isCancelled()
                    && registered.method.getAnnotation(EventHandler.class).ignoreCancelled()) continue;
            try {
                registered.method.invoke(registered.listener, event);
            } catch (InvocationTargetException ex) {
                print("Could not pass " + event.getClass().getSimpleName() + " to " + registered.method.getName() + ": " + ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        // Timers here cannot be cancelled and run until stop, whereas Bukkit's BukkitTask offers
        // cancel.
        Timer timer = new Timer(task, currentTick + Math.max(1, delay), Math.max(1, period));
        timers.add(timer);
        return timer;
    }
}
