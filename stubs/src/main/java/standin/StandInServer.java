// Stand-in for a Bukkit server with Vault, not the real thing: one world, players and the plug-in
// driven by console lines (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, World, ConsoleCommandSender {
    private final PrintStream out;
    private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
    private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
    private final Map<String, StandInBlock> blocks = new HashMap<String, StandInBlock>();
    private final List<Object[]> handlers = new ArrayList<Object[]>();
    private final List<Task> tasks = new ArrayList<Task>();
    private final Set<String> defaultPermissions = new HashSet<String>();
    private final JavaPlugin plugin;
    private final Thread mainThread = Thread.currentThread();
    private Economy economy;
    private boolean enabled;
    private long tick;

    static class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        final boolean async;
        long due;

        Task(Runnable runnable, long due, long period, boolean async) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
            this.async = async;
        }
    }

    public StandInServer(File folder, PrintStream out, String... args) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        List<String> flags = Arrays.asList(args);
        if (!flags.contains("--no-vault")) {
            plugins.put("Vault", () -> "Vault");
            if (!flags.contains("--no-economy")) economy = new StandInEconomy();
        }
        Map<String, Object> description;
        try (InputStream yml = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(yml);
        }
        Object permissions = description.get("permissions");
        if (permissions instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) permissions).entrySet()) {
                // Only nodes whose default is true count here; Bukkit also expands permission
                // children and handles other defaults such as op.
                if (e.getValue() instanceof Map && "true".equals(String.valueOf(((Map<?, ?>) e.getValue()).get("default")))) {
                    defaultPermissions.add(e.getKey().toString());
                }
            }
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (Handler old : logger.getHandlers()) logger.removeHandler(old);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }

            public void flush() {
            }

            public void close() {
            }
        });
        Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, File.class, Map.class, Logger.class);
        init.setAccessible(true);
        init.invoke(plugin, this, new File(folder, "plugins" + File.separator + name), description, logger);
        plugins.put(name, plugin);
        enabled = true;
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("server"), new PrintStream(System.out, true, "UTF-8"), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) server.run(line);
        server.run("stop");
    }

    void print(String line) {
        out.println(line);
    }

    boolean grantsByDefault(String node) { return defaultPermissions.contains(node); }

    public Economy economy() { return economy; }

    StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) players.put(name, player = new StandInPlayer(this, name));
        return player;
    }

    private StandInBlock block(String[] w, int from) {
        return (StandInBlock) getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** Runs one console line: a player's action, a tick, a look at the world, or stop. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
            case "join": {
                StandInPlayer p = player(w[1]);
                p.online = true;
                p.joins++;
                fire(new PlayerJoinEvent(p));
                break;
            }
            case "quit":
                if (!player(w[1]).online) break;
                fire(new PlayerQuitEvent(player(w[1])));
                player(w[1]).online = false;
                break;
            case "op":
                player(w[1]).op = true;
                break;
            case "perm":
                player(w[1]).permissions.add(w[2]);
                break;
            case "place":
                place(w[1], block(w, 2), Material.valueOf(w[5]));
                break;
            case "sign": {
                StandInBlock b = block(w, 2);
                place(w[1], b, Material.WALL_SIGN);
                String[] lines = Arrays.copyOf(line.trim().split("\\s+", 6)[5].split("\\|", -1), 4);
                for (int i = 0; i < 4; i++) if (lines[i] == null) lines[i] = "";
                SignChangeEvent event = new SignChangeEvent(b, player(w[1]), lines);
                fire(event);
                // The lines are written even when the event is cancelled, whereas Bukkit keeps the
                // sign's old text then.
                if (b.isSign()) b.writeLines(event.getLines());
                break;
            }
            case "break": {
                StandInBlock b = block(w, 2);
                BlockBreakEvent event = new BlockBreakEvent(b, player(w[1]));
                fire(event);
                if (!event.isCancelled()) b.breakNaturally();
                break;
            }
            case "click": {
                StandInBlock b = block(w, 2);
                PlayerInteractEvent event = new PlayerInteractEvent(player(w[1]), Action.RIGHT_CLICK_BLOCK, b);
                fire(event);
                if (!event.isCancelled() && b.getType() == Material.CHEST) fire(new InventoryOpenEvent(b.inventory()));
                break;
            }
            case "put":
                block(w, 1).inventory().addItem(new ItemStack(Material.valueOf(w[4]), Integer.parseInt(w[5])));
                break;
            case "chat": {
                String[] parts = line.trim().split("\\s+", 3);
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(w[1]), parts.length > 2 ? parts[2] : "");
                // Nothing is delivered after the event; Bukkit then sends the formatted message to
                // the recipients unless the event is cancelled.
                offMainThread(() -> fire(event));
                break;
            }
            case "move": {
                StandInPlayer p = player(w[1]);
                double x = Double.parseDouble(w[2]), y = Double.parseDouble(w[3]), z = Double.parseDouble(w[4]);
                fire(new PlayerMoveEvent(p, p.getLocation(), new Location(this, x, y, z)));
                // The player moves even if the event is cancelled or its destination is changed;
                // Bukkit sends a cancelled move back to the start.
                p.x = x;
                p.y = y;
                p.z = z;
                break;
            }
            case "cmd": {
                PluginCommand command = plugin.getCommand(w[2]);
                if (!enabled || command == null) print("Unknown command: /" + w[2]);
                else command.execute(player(w[1]), w[2], Arrays.copyOfRange(w, 3, w.length));
                break;
            }
            case "tick":
                for (long n = Long.parseLong(w[1]); n > 0; n--) tick();
                break;
            case "show": {
                StandInPlayer p = player(w[1]);
                print(p.getName() + " has " + (economy == null ? "no economy" : economy.format(economy.getBalance(p.getName()))) + ", inventory " + p.getInventory());
                break;
            }
            case "look":
                print(block(w, 1).toString());
                break;
            case "stop":
                disablePlugin(plugin);
                break;
            case "":
                break;
            default:
                print("Unknown line: " + line);
            }
            runDueTasks();
        } catch (RuntimeException e) {
            print("Bad line '" + line + "': " + e);
        }
    }

    private void place(String player, StandInBlock b, Material type) {
        // The block is set before the event and stays if the event is cancelled; Bukkit undoes a
        // cancelled placement.
        b.setType(type);
        fire(new BlockPlaceEvent(b, player(player)));
    }

    private void tick() {
        tick++;
        runDueTasks();
    }

    /** Tasks due by now run on the main thread, asynchronous ones on a thread of their own. */
    private void runDueTasks() {
        for (Task task : new ArrayList<Task>(tasks)) {
            if (!enabled || task.due > tick) continue;
            if (task.async) offMainThread(task.runnable);
            else task.runnable.run();
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
        }
    }

    public BukkitTask schedule(Runnable runnable, long delay, long period, boolean async) {
        // A delay of 0 makes the task due in the current tick, so it can run before any tick
        // passes; Bukkit runs it on the next tick.
        Task task = new Task(runnable, tick + Math.max(0, delay), period, async);
        tasks.add(task);
        return task;
    }

    /** Runs the work on another thread, as a real server runs chat and asynchronous tasks, and waits for it. */
    private void offMainThread(Runnable work) {
        RuntimeException[] thrown = new RuntimeException[1];
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (thrown[0] != null) throw thrown[0];
    }

    private void fire(Object event) {
        for (Object[] handler : new ArrayList<Object[]>(handlers)) {
            Method method = (Method) handler[1];
            // Handlers run in registration order, ignoring priority and ignoreCancelled, both of
            // which Bukkit honors.
            if (!enabled || !method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException e) {
                print("Could not pass event " + event.getClass().getSimpleName() + " to " + plugin.getName());
                e.getCause().printStackTrace(out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // Server

    public PluginManager getPluginManager() { return this; }

    public ServicesManager getServicesManager() { return this; }

    public int broadcastMessage(String message) {
        // Every online player gets the message; Bukkit sends it only to holders of
        // bukkit.broadcast.user.
        print(message);
        int count = 0;
        for (StandInPlayer p : players.values()) {
            if (p.online) {
                p.sendMessage(message);
                count++;
            }
        }
        return count;
    }

    public Player getPlayer(String name) {
        // Exact names only; Bukkit also matches an online player whose name starts with the given
        // text, ignoring case.
        StandInPlayer player = players.get(name);
        return player != null && player.online ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name);
        return player != null ? player : new StandInPlayer(this, name);
    }

    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    // PluginManager

    public void disablePlugin(Plugin plugin) {
        if (plugin != this.plugin || !enabled) return;
        // Listeners and tasks stay registered and are skipped through enabled; Bukkit unregisters
        // the listeners and cancels the tasks.
        enabled = false;
        this.plugin.onDisable();
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found; Bukkit also registers non-public handler methods declared
        // in the listener class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    // ServicesManager

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return economy != null && service == Economy.class ? new RegisteredServiceProvider<T>(service.cast(economy)) : null;
    }

    // World

    public Block getBlockAt(int x, int y, int z) {
        String key = x + "," + y + "," + z;
        StandInBlock block = blocks.get(key);
        if (block == null) blocks.put(key, block = new StandInBlock(this, x, y, z));
        return block;
    }

    public Item dropItem(Location location, ItemStack item) {
        ((StandInBlock) location.getBlock()).dropped.add(item);
        return new Item() {
        };
    }

    // ConsoleCommandSender

    public String getName() { return "CONSOLE"; }

    public void sendMessage(String message) { print(message); }

    public boolean hasPermission(String name) { return true; }
}
