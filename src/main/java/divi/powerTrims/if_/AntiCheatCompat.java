/*
 * Wraps ability-driven movement (launches, vertical boosts, flight windows and teleports) in a
 * per-player protection session that may grant flight or turn off gravity, zeroes fall distance,
 * and asks an anticheat bridge to suspend checks. Each public entry point goes through start,
 * which creates or extends the player's session in the shared sessions map and starts one per-tick
 * watcher for it. The watcher, cleanup or Handle.close then calls finish, which removes the
 * session, restores the recorded flight and gravity state and resumes checks.
 */
package divi.powerTrims.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.else_.if_.AbilityType;
import divi.powerTrims.else_.if_.AntiCheatBridge;
import divi.powerTrims.else_.if_.GrimAcBridge;
import divi.powerTrims.else_.if_.NoAntiCheatBridge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public final class AntiCheatCompat {

    /**
     * At most one session per UUID; a start while a session is live reuses and extends that
     * session instead of replacing it.
     */
    static final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    /**
     * One bridge per plugin name, chosen on first use by computeIfAbsent, so the Grim check runs
     * once and its result is kept for later calls.
     */
    private static final Map<String, AntiCheatBridge> handlers = new ConcurrentHashMap<>();

    public static Handle launchVelocity(JavaPlugin plugin, Player player, Vector velocity,
                                        String reason, int protectionTicks) {
        // A null player or any NaN or infinite component returns an untracked handle and applies
        // no velocity.
        if (player == null || !FiniteChecks.isFinite(velocity)) {
            return Handle.none();
        }

        // The session starts before the velocity is set, so checks are suspended and fall distance
        // is cleared before the motion begins; landingRequired lets the watcher end the window on
        // touchdown.
        Handle handle = start(plugin, player, reason, protectionTicks, true, false, AbilityType.DASH, true);
        // Velocity is still applied when start declines to track (compatibility disabled, creative
        // or spectator); only the protection is skipped.
        player.setFallDistance(0.0F);
        player.setVelocity(velocity);
        return handle;
    }

    public static Handle verticalBoost(JavaPlugin plugin, Player player, double vy,
                                       String reason, int protectionTicks) {
        if (player == null || !Double.isFinite(vy)) {
            return Handle.none();
        }
        Handle handle = start(plugin, player, reason, protectionTicks, true, false, AbilityType.VERTICAL_BOOST, true);
        player.setFallDistance(0.0F);
        // Horizontal components are zero, so any existing sideways motion is replaced, not added
        // to.
        player.setVelocity(new Vector(0.0, vy, 0.0));
        return handle;
    }

    public static Handle flightWindow(JavaPlugin plugin, Player player, String reason,
                                      int protectionTicks, boolean disableGravity) {
        // No velocity is applied here; the window ends on timeout or on landing after the player
        // has left the ground.
        return start(plugin, player, reason, protectionTicks, true, disableGravity, AbilityType.FLIGHT_WINDOW, true);
    }

    public static boolean teleport(JavaPlugin plugin, Player player, Location location, String reason) {
        if (player == null || !FiniteChecks.isFinite(location)) {
            return false;
        }

        // When compatibility is off the teleport still happens, just without a session;
        // strict_mode decides whether flight is granted, and the returned handle is discarded, so
        // the session ends by timeout, landing from an earlier window, or cleanup.
        if (isEnabled(plugin)) {
            // Clamped to at least 1 tick; the default of 4 ticks gives a 200 ms window.
            int settleTicks = Math.max(1, config(plugin).getInt("anticheat.compatibility.teleport_settle_ticks", 4));
            start(plugin, player, reason, settleTicks,
                    config(plugin).getBoolean("anticheat.compatibility.strict_mode", false),
                    false, AbilityType.TELEPORT, false);
        }

        player.setFallDistance(0.0F);
        boolean teleported = player.teleport(location);
        if (teleported) {
            // Fall distance is cleared again after a successful teleport because the move itself
            // can change it.
            player.setFallDistance(0.0F);
        }
        return teleported;
    }

    public static void cleanup(Player player, String reason) {
        if (player == null) {
            return;
        }
        // The reason is passed to finish as the logged phase; with no live session this does
        // nothing.
        finish(player.getUniqueId(), false, reason == null || reason.isBlank() ? "manual_cleanup" : reason);
    }

    public static void startLegacyFlight(JavaPlugin plugin, Player player) {
        // 100 ticks is a 5000 ms window, with gravity left on.
        flightWindow(plugin, player, "legacy", 100, false);
    }

    private static Handle start(JavaPlugin plugin, Player player, String reason,
                                int protectionTicks, boolean enableFlight, boolean disableGravity,
                                AbilityType movement, boolean landingRequired) {
        if (player == null || !player.isOnline()) {
            return Handle.none();
        }
        if (!isEnabled(plugin) || isCreativeOrSpectator(player)) {
            return Handle.none();
        }

        // Zero or negative input becomes 1 tick, for example 0 gives a 50 ms window.
        int ticks = Math.max(1, protectionTicks);
        String actualReason = reasonOrDefault(reason);
        UUID uuid = player.getUniqueId();
        // Ticks are converted to wall-clock time at 50 ms each, so 20 ticks expire 1000 ms from
        // now regardless of server lag.
        long newExpiry = System.currentTimeMillis() + ((long) ticks * 50L);

        // The before-state snapshot is taken only when the session is created, so overlapping
        // starts restore the state from before the first one.
        Session session = sessions.computeIfAbsent(uuid, ignored -> new Session(plugin, player));
        session.reason = actualReason;
        session.movement = movement;
        // Once any start asks for landing, later starts such as a teleport cannot turn it off.
        session.landingRequired = session.landingRequired || landingRequired;
        // Expiry only moves later: an existing expiry 1000 ms away stays when a new 200 ms window
        // is started.
        session.expiresAt = Math.max(session.expiresAt, newExpiry);

        // The flag records that this code changed flight, so finish only restores what it altered.
        if (enableFlight && !player.getAllowFlight()) {
            player.setAllowFlight(true);
            session.flightGranted = true;
        }
        if (disableGravity && player.hasGravity()) {
            player.setGravity(false);
            session.gravityChanged = true;
        }

        player.setFallDistance(0.0F);

        // An extended session keeps its existing watcher; only a new session gets one.
        if (session.task == null) {
            scheduleWatcher(session);
        }
        // Called on every start, including extensions, whereas finish calls resumeChecks once per
        // session.
        handlerFor(plugin).suspendChecks();
        log(plugin, "start", player, actualReason, movement, ticks, false);
        return new Handle(uuid, actualReason, true);
    }

    // Ticks every tick until the session times out or, if landing is required,
    // the player touches the ground again after having left it.
    private static void scheduleWatcher(Session session) {
        session.task = new BukkitRunnable() {
            @Override
            public void run() {
                Session current = sessions.get(session.uuid);
                // Stops a watcher whose session has been finished or replaced by a newer one for
                // the same UUID.
                if (current == null || current != session) {
                    cancel();
                    return;
                }

                Player player = Bukkit.getPlayer(session.uuid);
                if (player == null || !player.isOnline()) {
                    finish(session.uuid, false, "offline");
                    cancel();
                    return;
                }

                // Latched once the player is airborne, so a launch that begins on the ground does
                // not count as landed on the first tick.
                if (!current.leftGround && !player.isOnGround()) {
                    current.leftGround = true;
                }
                // Reset every tick so the eventual landing accumulates no fall damage.
                player.setFallDistance(0.0F);

                boolean expired = System.currentTimeMillis() >= current.expiresAt;
                boolean landed = current.landingRequired && current.leftGround && player.isOnGround();
                if (expired || landed) {
                    // When both conditions hold in the same tick, the phase is logged as timeout.
                    finish(current.uuid, expired, expired ? "timeout" : "landed");
                    cancel();
                }
            }
        }.runTaskTimer(session.plugin, 1L, 1L);
    }

    static void finish(UUID uuid, boolean timedOut, String phase) {
        // Removing first makes repeat calls no-ops, for example when both a quit and a kick are
        // handled.
        Session session = sessions.remove(uuid);
        if (session == null) {
            return;
        }

        if (session.task != null) {
            session.task.cancel();
            session.task = null;
        }

        Player player = Bukkit.getPlayer(uuid);
        // For an offline player the session is dropped without restoring state or notifying the
        // handler. A player who leaves is finished by the leave listener while still online.
        if (player == null || !player.isOnline()) {
            return;
        }

        if (session.gravityChanged) {
            player.setGravity(session.gravityBefore);
        }
        // Creative and spectator modes are left alone here, so their own flight settings are not
        // overwritten on restore.
        if (session.flightGranted && !isCreativeOrSpectator(player)) {
            player.setAllowFlight(session.allowFlightBefore);
            // Flying is switched off only if the player was not flying when the session began.
            if (!session.flyingBefore && player.isFlying()) {
                player.setFlying(false);
            }
        }
        player.setFallDistance(0.0F);

        AntiCheatBridge handler = handlerFor(session.plugin);
        handler.resumeChecks();
        log(session.plugin, phase, player, session.reason, session.movement, 0, timedOut);
    }

    private static boolean isEnabled(JavaPlugin plugin) {
        return config(plugin).getBoolean("anticheat.compatibility.enabled", true);
    }

    private static boolean isDebug(JavaPlugin plugin) {
        return config(plugin).getBoolean("anticheat.compatibility.debug", false);
    }

    /**
     * Prefers the PowerTrimss config manager's configuration when present, otherwise Bukkit's
     * plugin config; settings are re-read on each call.
     */
    private static FileConfiguration config(JavaPlugin plugin) {
        TrimConfig manager = null;
        if (plugin instanceof PowerTrimss powerTrims) {
            manager = powerTrims.getConfigManager();
        }
        return manager != null ? manager.config : plugin.getConfig();
    }

    private static boolean isCreativeOrSpectator(Player player) {
        return player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR;
    }

    private static String reasonOrDefault(String reason) {
        return reason == null || reason.isBlank() ? "unknown" : reason;
    }

    private static AntiCheatBridge handlerFor(JavaPlugin plugin) {
        return handlers.computeIfAbsent(plugin.getName(), ignored -> {
            if (plugin.getServer().getPluginManager().isPluginEnabled("GrimAC")
                    || plugin.getServer().getPluginManager().isPluginEnabled("Grim")) {
                return new GrimAcBridge(plugin);
            }
            return new NoAntiCheatBridge();
        });
    }

    private static void log(JavaPlugin plugin, String phase, Player player, String reason,
                            AbilityType movement, int windowTicks, boolean timedOut) {
        // Finish logs a window of 0 ticks; start logs the clamped tick count.
        if (!isDebug(plugin)) {
            return;
        }
        plugin.getLogger().info("[PowerTrims][AntiCheat] phase=" + phase
                + " player=" + player.getName()
                + " ability=" + reason
                + " movement=" + movement
                + " window_ticks=" + windowTicks
                + " timed_out=" + timedOut);
    }

    /**
     * Lets callers end a session with try-with-resources; closing an untracked handle does
     * nothing.
     */
    public static final class Handle implements AutoCloseable {

        private final UUID uuid;
        private final String reason;
        private final boolean tracked;

        Handle(UUID uuid, String reason, boolean tracked) {
            this.uuid = uuid;
            this.reason = reason;
            this.tracked = tracked;
        }

        static Handle none() {
            return new Handle(null, "unknown", false);
        }

        @Override
        public void close() {
            if (!tracked || uuid == null) {
                return;
            }
            // An offline player goes to finish with manual_close, which drops the session without
            // restoring state.
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                cleanup(player, reason);
            } else {
                finish(uuid, false, "manual_close");
            }
        }
    }

    /**
     * Holds the pre-session flight and gravity state, plus flags for which of them this code
     * changed.
     */
    static final class Session {
        final JavaPlugin plugin;
        final UUID uuid;
        final boolean allowFlightBefore;
        final boolean flyingBefore;
        final boolean gravityBefore;
        boolean flightGranted;
        boolean gravityChanged;
        boolean landingRequired;
        boolean leftGround;
        long expiresAt;
        String reason;
        AbilityType movement;
        BukkitTask task;

        Session(JavaPlugin plugin, Player player) {
            this.plugin = plugin;
            this.uuid = player.getUniqueId();
            this.allowFlightBefore = player.getAllowFlight();
            this.flyingBefore = player.isFlying();
            this.gravityBefore = player.hasGravity();
            this.reason = "unknown";
            // These defaults are overwritten by start right after creation.
            this.movement = AbilityType.FLIGHT_WINDOW;
        }
    }
}
