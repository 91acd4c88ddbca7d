package divi.powerTrims.else_.if_;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * GrimAC integration. Detects at construction whether GrimAC is enabled;
 * both hooks currently do nothing, whether or not it is present.
 */
public final class GrimAcBridge implements AntiCheatBridge {

    private final boolean grimActive;

    public GrimAcBridge(final JavaPlugin plugin) {
        // Accepts either plugin name. The result is fixed at construction, so Grim being enabled
        // later is not noticed.
        grimActive = plugin.getServer().getPluginManager().isPluginEnabled("GrimAC")
                || plugin.getServer().getPluginManager().isPluginEnabled("Grim");
    }

    /** {@inheritDoc} Currently a no-op. */
    @Override
    public void suspendChecks() {
        if (!grimActive) {
            return;
        }
    }

    /** {@inheritDoc} Currently a no-op. */
    @Override
    public void resumeChecks() {
        if (!grimActive) {
            return;
        }
    }
}
