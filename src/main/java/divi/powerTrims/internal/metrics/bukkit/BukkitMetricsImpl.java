package divi.powerTrims.internal.metrics.bukkit;

import divi.powerTrims.internal.metrics.core.ErrorTracker;

import java.util.Optional;

import org.bukkit.plugin.Plugin;

/**
 * Holds the plug-in and its error tracker, and forwards the server's exceptions for this plug-in
 * to the tracker once {@link #ready()} has run.
 */
public final class BukkitMetricsImpl {
    private final Plugin plugin;
    private final ErrorTracker errorTracker;

    /** For that plug-in, reporting to that tracker (may be null). */
    public BukkitMetricsImpl(Plugin plugin, ErrorTracker errorTracker) {
        this.plugin = plugin;
        this.errorTracker = errorTracker;
    }

    /** The plug-in whose errors are tracked. */
    public Plugin plugin() {
        return plugin;
    }

    /** The tracker, if one is set. */
    public Optional<ErrorTracker> getErrorTracker() {
        return Optional.ofNullable(errorTracker);
    }

    /** Registers the listener for the server's exception events. */
    public void ready() {
        plugin.getServer().getPluginManager().registerEvents(new PaperEventListener(this), plugin);
    }
}
