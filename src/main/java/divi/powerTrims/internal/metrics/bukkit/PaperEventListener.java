package divi.powerTrims.internal.metrics.bukkit;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Listener for Paper-specific server events used by the metrics subsystem.
 *
 * This record registers a handler that observes server exceptions and forwards
 * relevant plugin exceptions to the configured ErrorTracker.
 */
record PaperEventListener(BukkitMetricsImpl metrics) implements Listener {

    /**
     * Handle Paper ServerExceptionEvent and forward plugin-originated errors.
     *
     * If the exception is a ServerPluginException for the plugin associated
     * with this metrics instance, extract the cause (or the exception itself)
     * and pass it to the ErrorTracker.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onServerException(ServerExceptionEvent event) {
        // At MONITOR priority this handler only observes and never changes the event.
        var exception = event.getException();
        //Ignore non-plugin exceptions
        if (exception instanceof ServerPluginException pluginException) {
            //Ignore exceptions that belong to other plugins
            if (!pluginException.getResponsiblePlugin().equals(this.metrics.plugin())) {
                // Exceptions raised by other plugins are never recorded here.
                return;
            }
            //Prefer the cause (if present) to provide a clearer stack
            var cause = pluginException.getCause();
            // If no ErrorTracker is present, the exception is not recorded.
            metrics
                    .getErrorTracker()
                    .ifPresent(errorTracker -> {
                        // The wrapped cause, when present, is recorded in place of the wrapper.
                        errorTracker.trackError(cause != null ? cause : pluginException);
                    });
        }
    }
}
