// Stand-in for the Paper server (not the real server): the part of it PowerTrims needs.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerException;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

// The stand-in server: plug-ins, event dispatch, commands, services, the tick clock, recipes,
// the players and the one world "world", and the output sink every line goes through.
public class StandInServer implements Server {
    private final File pluginsDir;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = new StandInLogger(this, "");
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInServices services = new StandInServices();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<PluginClassLoader> classLoaders = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final List<Runnable> tickHooks = new ArrayList<>();
    private final List<StandInPlayer> players = new ArrayList<>();
    private final Map<String, StandInPlayer> leftPlayers = new HashMap<>();
    private final CommandSender console = new ConsoleSender(this);
    private final StandInWorld world;
    private StandInPlayer current;

    // A server with no plug-ins yet; their data folders go under pluginsDir. It becomes Bukkit's server.
    public StandInServer(File pluginsDir) {
        this.pluginsDir = pluginsDir;
        Bukkit.setServer(this);
        this.world = new StandInWorld(this, "world");
        StandInRecipes.registerVanilla(this);
    }

    // Loads the plug-in in that jar or classes folder, enables it, and returns the server. Built-in
    // plug-ins named (only "WorldGuard") are loaded before it.
    public static StandInServer start(File pluginJarOrClassesDir, File pluginsDir, String... builtIns) {
        StandInServer server = new StandInServer(pluginsDir);
        for (String name : builtIns) {
            if (!name.equals("WorldGuard")) {
                throw new IllegalArgumentException("No built-in plug-in " + name + " (there is: WorldGuard)");
            }
            server.load(com.sk89q.worldguard.bukkit.WorldGuardPlugin.class,
                    "name: WorldGuard\nversion: 7.0-stand-in\nmain: com.sk89q.worldguard.bukkit.WorldGuardPlugin\n");
        }
        server.load(pluginJarOrClassesDir);
        server.enablePlugins();
        return server;
    }

    // Prints the line and keeps it in output().
    public void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    // Every line printed so far.
    public List<String> output() {
        return output;
    }

    void printThrowable(Throwable thrown) {
        StringWriter text = new StringWriter();
        thrown.printStackTrace(new PrintWriter(text));
        boolean skipping = false;
        boolean pluginFrame = false;
        for (String line : text.toString().split("\\R")) {
            // Below the first stand-in frame that calls a plug-in frame, the frames are left out.
            String trimmed = line.strip();
            if (trimmed.startsWith("at ")) {
                if (skipping) {
                    continue;
                }
                boolean standIn = trimmed.startsWith("at standin.");
                if (standIn && pluginFrame) {
                    skipping = true;
                    print("  \t...");
                    continue;
                }
                pluginFrame |= !standIn && !trimmed.startsWith("at java.") && !trimmed.startsWith("at jdk.");
            } else {
                skipping = false;
                pluginFrame = false;
            }
            print("  " + line);
        }
    }

    // Reads plugin.yml from the jar or folder, makes the main class with its own class loader and calls onLoad.
    public JavaPlugin load(File jarOrDir) {
        try {
            Map<String, Object> yaml = readPluginYml(jarOrDir);
            PluginClassLoader loader = new PluginClassLoader(jarOrDir, StandInServer.class.getClassLoader(), this);
            classLoaders.add(loader);
            Class<? extends JavaPlugin> main = Class.forName(String.valueOf(yaml.get("main")), true, loader).asSubclass(JavaPlugin.class);
            return load(main, yaml, jarOrDir, loader);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load plugin " + jarOrDir, e);
        }
    }

    // Loads a plug-in whose classes are on the server's own class path, from its plugin.yml text.
    public JavaPlugin load(Class<? extends JavaPlugin> main, String pluginYml) {
        try {
            return load(main, parse(pluginYml), null, main.getClassLoader());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load plugin " + main, e);
        }
    }

    private JavaPlugin load(Class<? extends JavaPlugin> main, Map<String, Object> yaml, File file, ClassLoader loader)
            throws ReflectiveOperationException {
        // A missing name or version key becomes the text "null" here, where the real server
        // refuses such a plugin.yml with InvalidDescriptionException.
        String name = String.valueOf(yaml.get("name"));
        PluginDescriptionFile description = new PluginDescriptionFile(name, String.valueOf(yaml.get("version")));
        PluginContext context = new PluginContext(this, description, file, new File(pluginsDir, name), loader);
        // Only softdepend is read, and depend and loadbefore entries are ignored; the real server
        // loads hard dependencies first and refuses a plug-in whose hard dependency is missing.
        if (yaml.get("softdepend") instanceof List<?> softDepend) {
            softDepend.forEach(other -> context.softDepend.add(String.valueOf(other)));
        }
        JavaPlugin plugin = context.instantiate(main);
        pluginManager.plugins.put(name, context);
        registerCommands(plugin, yaml.get("commands"));
        if (yaml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, value) -> permissionDefaults.put(String.valueOf(node),
                    value instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : "op"));
        }
        logger.info("[" + name + "] Loading " + description.getFullName());
        plugin.onLoad();
        return plugin;
    }

    private static Map<String, Object> readPluginYml(File jarOrDir) throws IOException {
        if (jarOrDir.isDirectory()) {
            return parse(Files.readString(new File(jarOrDir, "plugin.yml").toPath()));
        }
        try (JarFile jar = new JarFile(jarOrDir)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                throw new IOException("No plugin.yml in " + jarOrDir);
            }
            try (InputStream in = jar.getInputStream(entry)) {
                return parse(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(String yaml) {
        return (Map<String, Object>) new Yaml(new SafeConstructor(new LoaderOptions())).load(yaml);
    }

    private void registerCommands(JavaPlugin plugin, Object declared) {
        if (!(declared instanceof Map<?, ?> map)) {
            return;
        }
        map.forEach((key, value) -> {
            String name = String.valueOf(key).toLowerCase();
            Map<?, ?> attributes = value instanceof Map<?, ?> m ? m : Map.of();
            PluginCommand command = new PluginCommand(plugin, string(attributes.get("usage")),
                    string(attributes.get("permission")), string(attributes.get("permission-message")));
            commands.putIfAbsent(name, command);
            commands.put(plugin.getName().toLowerCase() + ":" + name, command);
            Object aliases = attributes.get("aliases");
            for (Object alias : aliases instanceof List<?> list ? list : aliases != null ? List.of(aliases) : List.of()) {
                commands.putIfAbsent(String.valueOf(alias).toLowerCase(), command);
            }
        });
    }

    private static String string(Object value) {
        return value != null ? String.valueOf(value) : null;
    }

    // Enables every loaded plug-in, each after the loaded plug-ins it soft-depends on.
    public void enablePlugins() {
        for (JavaPlugin plugin : pluginManager.plugins()) {
            for (String other : pluginManager.plugins.get(plugin.getName()).softDepend) {
                if (pluginManager.getPlugin(other) != null) {
                    enable(pluginManager.getPlugin(other));
                }
            }
            enable(plugin);
        }
    }

    /**
     * No PluginEnableEvent follows onEnable here, and disable fires no PluginDisableEvent, unlike
     * Bukkit.
     */
    public void enable(Plugin plugin) {
        PluginContext context = pluginManager.plugins.get(plugin.getName());
        if (context.enabled) {
            return;
        }
        logger.info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        context.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            logger.severe("Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)");
            printThrowable(t);
            disable(plugin);
        }
    }

    // Calls onDisable, then drops the plug-in's tasks, services and event handlers.
    public void disable(Plugin plugin) {
        PluginContext context = pluginManager.plugins.get(plugin.getName());
        if (!context.enabled) {
            return;
        }
        logger.info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        context.enabled = false;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            logger.severe("Error occurred while disabling " + plugin.getDescription().getFullName());
            printThrowable(t);
        }
        scheduler.cancelTasks(plugin);
        services.unregisterAll(plugin);
        pluginManager.unregisterAll(plugin);
    }

    public void shutdown() {
        List<JavaPlugin> loaded = pluginManager.plugins();
        Collections.reverse(loaded);
        loaded.forEach(this::disable);
        for (PluginClassLoader loader : classLoaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // nothing is left to read from it
            }
        }
    }

    List<PluginClassLoader> classLoaders() {
        return classLoaders;
    }

    // The command with that name or alias ("pt", "powertrims:pt"), or null.
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    // Whether a permission holder without explicit grants has the node: by its plugin.yml default
    // (true, false, op, not op); undeclared nodes belong to operators.
    public boolean permissionDefault(String node, boolean op) {
        // Unlike Bukkit's PermissionDefault, "!admin" and "notadmin" fall to the default branch
        // and count as op instead of not op, and an unknown value counts as op rather than being
        // refused.
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op", "not_op", "isnotop", "!operator", "notoperator" -> !op;
            default -> op;
        };
    }

    public void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        try {
            command.execute(sender, label, args);
        } catch (Throwable t) {
            String message = "Unhandled exception executing command '" + label + "' in plugin "
                    + command.getPlugin().getDescription().getFullName();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            logger.severe(message);
            printThrowable(t);
            pluginManager.callEvent(new ServerExceptionEvent(new ServerException(message, t)));
        }
    }

    // The completions for a partial command line (without the slash): command names, then the command's own.
    public List<String> tabComplete(CommandSender sender, String partialLine) {
        String[] parts = partialLine.split(" ", -1);
        List<String> completions = new ArrayList<>();
        if (parts.length == 1) {
            for (String name : commands.keySet()) {
                if (name.startsWith(parts[0].toLowerCase()) && (name.indexOf(':') < 0 || parts[0].indexOf(':') >= 0)) {
                    completions.add("/" + name);
                }
            }
            return completions;
        }
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || !command.getPlugin().isEnabled()) {
            return completions;
        }
        return command.tabComplete(sender, parts[0].toLowerCase(), java.util.Arrays.copyOfRange(parts, 1, parts.length));
    }

    // Runs one console line: "/command" (the current player), "console /command", "tab /partial",
    // "tick N", "player NAME", "quit", "kick", "op", "deop"; any other line goes to Actions.
    public void console(String line) {
        line = line.stripLeading();
        if (line.isBlank()) {
            return;
        }
        String verb = line.split(" ", 2)[0];
        String rest = line.substring(verb.length()).strip();
        try {
            if (line.startsWith("/")) {
                if (player() != null) {
                    dispatch(current, line.substring(1));
                }
            } else if (verb.equals("console") && rest.startsWith("/")) {
                dispatch(console, rest.substring(1));
            } else if (verb.equals("tab") && rest.startsWith("/")) {
                if (player() != null) {
                    List<String> completions = tabComplete(current, line.substring(line.indexOf('/') + 1));
                    print("Completions: " + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
                }
            } else if (verb.equals("tick")) {
                tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            } else if (verb.equals("player") && !rest.isEmpty()) {
                current = join(rest);
                print("Now playing as " + current.getName());
            } else if (verb.equals("quit")) {
                if (player() != null) {
                    quit(current);
                }
            } else if (verb.equals("kick")) {
                if (player() != null) {
                    kick(current);
                }
            } else if (verb.equals("op") || verb.equals("deop")) {
                if (player() != null) {
                    current.setOp(verb.equals("op"));
                    print(current.getName() + (verb.equals("op") ? " is now an operator" : " is no longer an operator"));
                }
            } else if (player() != null && !Actions.run(this, current, line)) {
                print("Unknown console line: " + verb);
            }
        } catch (RuntimeException e) {
            print("Console line failed: " + line);
            printThrowable(e);
        }
    }

    private StandInPlayer player() {
        if (current == null) {
            print("No player is online here; use: player <name>");
        }
        return current;
    }

    public StandInPlayer currentPlayer() {
        return current;
    }

    // Runs n ticks: each runs the due tasks, then the tick hooks.
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            for (Runnable hook : new ArrayList<>(tickHooks)) {
                hook.run();
            }
        }
    }

    // Runs the hook once every tick, after the scheduler's tasks.
    public void onTick(Runnable hook) {
        tickHooks.add(hook);
    }

    public long currentTick() {
        return scheduler.currentTick();
    }

    // The online player with that name, or one who joins (PlayerJoinEvent): a player who left comes back as they left,
    // as a real server keeps a player's data; the first one becomes the current player.
    public StandInPlayer join(String name) {
        // Only PlayerJoinEvent is fired; a real server fires the pre-login events and
        // PlayerLoginEvent before it, so listeners for those never run here.
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        StandInPlayer player = leftPlayers.remove(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            player = new StandInPlayer(this, name, world);
        } else {
            player.rejoin();
        }
        players.add(player);
        if (current == null) {
            current = player;
        }
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) {
            print(event.getJoinMessage());
        }
        return player;
    }

    // The player is kicked (PlayerKickEvent) and, unless a plug-in cancels that, leaves (PlayerQuitEvent).
    public void kick(StandInPlayer player) {
        PlayerKickEvent event = new PlayerKickEvent(player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            quit(player);
        }
    }

    public void quit(StandInPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        pluginManager.callEvent(event);
        players.remove(player);
        player.leave();
        leftPlayers.put(player.getName().toLowerCase(Locale.ROOT), player);
        if (current == player) {
            current = null;
        }
        if (event.getQuitMessage() != null) {
            print(event.getQuitMessage());
        }
    }

    public StandInWorld world() {
        return world;
    }

    public List<Recipe> recipes() {
        return recipes;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return services;
    }

    /**
     * This is a snapshot, so players who join or leave afterwards don't show in it, whereas the
     * real server returns a live read-only view.
     */
    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    /**
     * When no name matches exactly, this takes the first online player in join order whose name
     * starts with the text; Bukkit takes the one whose name length is closest, so with Alexander
     * then Alex2 online, "al" gives Alexander here and Alex2 there.
     */
    @Override
    public Player getPlayer(String name) {
        Player found = null;
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
            if (found == null && player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return StandInInventory.create(owner, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return StandInInventory.create(owner, type, title);
    }

    @Override
    public BlockData createBlockData(Material material, Consumer<? super BlockData> consumer) {
        BlockData data = material.createBlockData();
        if (consumer != null) {
            consumer.accept(data);
        }
        return data;
    }

    // Adds the recipe; a recipe whose key is taken already is refused, as on a real server.
    @Override
    public boolean addRecipe(Recipe recipe) {
        if (recipe instanceof Keyed keyed) {
            for (Recipe existing : recipes) {
                if (existing instanceof Keyed other && other.getKey().equals(keyed.getKey())) {
                    throw new IllegalStateException("Duplicate recipe ignored with ID " + keyed.getKey());
                }
            }
        }
        return recipes.add(recipe);
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.removeIf(recipe -> recipe instanceof Keyed keyed && keyed.getKey().equals(key));
    }
}
