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

    public BukkitMetricsImpl(Plugin plugin, ErrorTracker errorTracker) {
        this.plugin = plugin;
        this.errorTracker = errorTracker;
    }

    public Plugin plugin() {
        return plugin;
    }

    public Optional<ErrorTracker> getErrorTracker() {
        return Optional.ofNullable(errorTracker);
    }

    /** Registers the listener for the server's exception events. */
    public void ready() {
        plugin.getServer().getPluginManager().registerEvents(new PaperEventListener(this), plugin);
    }
}
