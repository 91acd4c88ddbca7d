/*
 * Reads the progression switch and mode from configuration; experimental behaviour applies only
 * when progression is enabled and the mode is experimental.
 */
package divi.powerTrims.goto_;

import divi.powerTrims.case_.TrimConfig;

import java.util.Locale;

public class TrimProgression {
    private final TrimConfig settings;

    public TrimProgression(TrimConfig settings) {
        this.settings = settings;
    }

    public final boolean isEnabled() {
        return this.settings.config.getBoolean("experimental.trim_progression.enabled", false);
    }

    public final boolean isExperimental() {
        if (!this.isEnabled()) {
            return false;
        }

        String mode = this.getMode();
        return "experimental".equals(mode);
    }

    /**
     * An absent mode defaults to experimental, and case is ignored through Locale.ROOT
     * lowercasing.
     */
    private String getMode() {
        return this.settings.config
                .getString("experimental.trim_progression.mode", "experimental")
                .toLowerCase(Locale.ROOT);
    }
}
