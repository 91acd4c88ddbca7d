package divi.powerTrims.int_;

import divi.powerTrims.PowerTrimss;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Merges text from many callers into one action bar line per player, so separate features do not
 * overwrite each other's messages.
 */
public class ActionBarCoordinator {

    //Action bar slot storage
    //key: player UUID
    //value: Map from slotKey -> SlotValue(text, priority, expiresAt)
    public final Map<UUID, Map<String, SlotValue>> slotsByPlayer = new ConcurrentHashMap<>();

    //Task that refreshes action bars
    public BukkitTask task;

    //Private constructor to enforce getOrCreate() usage
    private ActionBarCoordinator(JavaPlugin plugin) {
        //Repeating sync task to refresh all action bars
        task = new BukkitRunnable() {
            // Counts timer runs so pruning happens every 25 runs, which at 4 ticks per run is
            // every 100 ticks.
            private int tickCounter = 0;
            @Override
            public void run() {
                //Refresh each online player
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Players with no stored slots are skipped inside refreshPlayer, so this loop
                    // sends nothing for them.
                    refreshPlayer(player);
                }

                //Periodically prune entries for players that have left the server
                tickCounter++;
                // Pruning removes the whole per-player map for anyone offline, including slots
                // that have not yet expired.
                if (tickCounter >= 25) {
                    tickCounter = 0;
                    //Remove UUIDs for players no longer online
                    slotsByPlayer.keySet().removeIf(uuid -> Bukkit.getPlayer(uuid) == null);
                }
            }
        }.runTaskTimer(plugin, 0L, 4L);
    }

    /**
     * Obtain the shared ActionBarCoordinator instance for the provided plugin.
     *
     * If a coordinator has been previously registered with the Bukkit
     * ServicesManager, that instance is returned. Otherwise a new coordinator
     * is created for the supplied plugin and registered.
     *
     * @param plugin the plugin requesting a coordinator
     * @return the shared (or new) {@link ActionBarCoordinator} instance for this plugin
     */
    public static ActionBarCoordinator getOrCreate(PowerTrimss plugin) {
        // Look for an existing service provider for ActionBarCoordinator
        RegisteredServiceProvider<ActionBarCoordinator> registration =
                Bukkit.getServicesManager().getRegistration(ActionBarCoordinator.class);

        // If a coordinator is already registered, return it
        if (registration != null) {
            // The registered provider may belong to another plugin; this plugin then starts no
            // timer of its own and shares that one.
            Plugin owner = registration.getPlugin();
            plugin.getLogger().info("Coordinating action bar with " + owner.getName());
            return registration.getProvider();
        }

        // Otherwise, create a new coordinator instance for this plugin
        ActionBarCoordinator coordinator = new ActionBarCoordinator(plugin);

        // Register the newly created coordinator so other plugins can share it
        Bukkit.getServicesManager().register(
                ActionBarCoordinator.class,
                coordinator,
                plugin,
                ServicePriority.Normal
        );
        // Only reached when no coordinator was registered, so the plugin that registers first owns
        // the shared refresh task.
        plugin.getLogger().info("Initialized as master action bar coordinator.");

        return coordinator;
    }

    /**
     * Set (or replace) a slot for a specific player.
     *
     * @param player   target player
     * @param slotKey  unique key for the slot (e.g., "example:status")
     * @param priority higher priority draws first in ordering
     * @param text     content to show on action bar (null/blank clears the slot)
     * @param duration how long the slot is valid (milliseconds); use Long.MAX_VALUE for infinite
     */
    public void setSlot(Player player, String slotKey, int priority, String text, long duration) {
        // A null player or key is ignored silently rather than throwing.
        if (player == null || slotKey == null) return;
        // Blank text counts as a clear, so an empty slot is never stored.
        if (text == null || text.isBlank()) {
            //Clears the slot if empty text is provided
            clearSlot(player, slotKey);
            return;
        }
        //Compute expiry timestamp
        long expiresAt = (duration == Long.MAX_VALUE) ? Long.MAX_VALUE :
                System.currentTimeMillis() + duration;

        // Long.MAX_VALUE is kept as is above because adding it to the current time would overflow
        // to a negative value and the slot would expire at once. A repeated slotKey replaces the
        // earlier entry.
        slotsByPlayer
                .computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>())
                .put(slotKey, new SlotValue(text, priority, expiresAt));
    }

    /**
     * Remove a previously-set slot for a player.
     */
    public void clearSlot(Player player, String slotKey) {
        if (player == null || slotKey == null) return;
        // Clearing never removes the player's map, even when it becomes empty; refreshPlayer drops
        // it on the next run.
        var m = slotsByPlayer.get(player.getUniqueId());
        if (m != null) m.remove(slotKey);
    }

    /**
     * Recompute and send the merged action bar content for a single player
     * This is the heart of coordination: we collect all valid slots, sort them
     * and join them with a separator.
     */
    void refreshPlayer(Player player) {
        String text = null;
        var slots = slotsByPlayer.get(player.getUniqueId());
        // With no stored slots nothing is sent, so a bar set by something else is left alone.
        if (slots == null || slots.isEmpty()) return; //Nothing to send

        //Remove expired entries before rendering
        slots.entrySet().removeIf(e -> System.currentTimeMillis() > e.getValue().expiresAt());

        //If slot was emptied by expiry cleanup, drop the player's map
        if (slots.isEmpty()) {
            // The map is dropped once expiry empties it, so only players with live slots stay
            // stored.
            slotsByPlayer.remove(player.getUniqueId());
            return;
        }

        // If only one slot is active, send it directly
        if (slots.size() == 1) {
            // A single slot skips the sort and the separator.
            SlotValue v = slots.values().iterator().next();
            text = (v.text() != null && !v.text().isBlank()) ? v.text() : "";
        }
        // Otherwise sort in descending priority and render
        else {
            // Higher priority comes first, and equal priorities follow map iteration order. The
            // separator is dark gray, and §r resets the formatting before the next slot.
            text = slots.values().stream()
                    .sorted(Comparator.comparingInt(SlotValue::priority).reversed())
                    .map(SlotValue::text)
                    .filter(textValue -> textValue != null && !textValue.isBlank())
                    .reduce((a, b) -> a + "§8 | §r" + b)
                    .orElse("");
        }

        //Only send non-blank action bar text
        if (!text.isBlank()) {
            // fromLegacyText turns the § colour codes into formatted components.
            player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(text)
            );
        }
    }
}
