package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.goto_.TrimItemKeys;
import divi.powerTrims.goto_.TrimProgression;
import divi.powerTrims.if_.CooldownManager;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrimMixListener;
import divi.powerTrims.if_.TrimSet;
import divi.powerTrims.if_.TrustManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of all trim abilities.
 * Handles the shared pre-cast checks and the offhand trigger.
 */
public abstract class TrimAbility implements Listener {

    protected final JavaPlugin      plugin;
    protected final CooldownManager     checker;
    /** Optional — holds faction/team helpers used by ability logic; null when built with the short constructor. */
    protected final TrustManager relations;
    protected final TrimConfig      config;
    private TrimAbilities castHandler;
    private OffhandToggles  gate;

    /** Full constructor — subclasses that need faction logic pass a non-null relations. */
    protected TrimAbility(JavaPlugin plugin,
                          CooldownManager checker,
                          TrustManager relations,
                          TrimConfig config,
                          TrimAbilities castHandler,
                          OffhandToggles gate) {
        this.plugin      = plugin;
        this.checker     = checker;
        this.relations   = relations;
        this.config      = config;
        this.castHandler = castHandler;
        this.gate        = gate;
    }

    /** Convenience constructor for trims that do not need faction/team logic. */
    protected TrimAbility(JavaPlugin plugin,
                          CooldownManager checker,
                          TrimConfig      config,
                          TrimAbilities castHandler,
                          OffhandToggles gate) {
        this(plugin, checker, null, config, castHandler, gate);
    }

    // ─── Abstract Contract ────────────────────────────────────────────────────

    /**
     * Returns the {@link TrimPattern} this ability belongs to.
     * Used by {@link #canCast(Player)} to verify the player is wearing the right armor.
     */
    public abstract TrimPattern trimPattern();

    /**
     * Returns the name used to look up whether this ability is enabled in the config.
     */
    public abstract String abilityName();

    /** Hook for subclasses; does nothing by default. */
    public void onActivate() {}

    /** Hook for subclasses; does nothing by default. */
    public void onDeactivate() {}

    // ─── Shared Pre-Cast Gate ─────────────────────────────────────────────────

    /**
     * Checks all universal pre-conditions before firing:
     * <ol>
     *   <li>Ability enabled in config</li>
     *   <li>Set awakened and bound to the player when trim progression requires it</li>
     *   <li>Matching mixed pattern and enough food, or the correct armor when mixing is off</li>
     *   <li>Not on cooldown</li>
     *   <li>WorldGuard allows combat in current region</li>
     * </ol>
     */
    protected final boolean canCast(Player player) {
        // The same lowercased name is used for both config lookups here and in onOffhandPress, so
        // both paths read the same entries.
        String name = abilityName().toLowerCase();

        // Both config checks must pass. onOffhandPress repeats the same pair, so an ability that
        // fails either one neither casts nor swallows the swap key.
        if (!config.isTrimEnabled(name))  return false;
        if (!config.isAbilityEnabled(name))  return false;

        // When the plugin is not PowerTrimss, both lookups are null and the awakening block below
        // is skipped entirely.
        TrimProgression trimMode =
                    (plugin instanceof PowerTrimss t)
                        ? t.getTrimProgressionModeResolver()
                        : null;
        TrimItemKeys trimAwakening =
                    (plugin instanceof PowerTrimss t)
                        ? t.getTrimAwakeningManager()
                        : null;
        if (trimMode != null && trimAwakening != null && trimMode.isExperimental()) {
            if (!TrimHelper.hasAwakening(player, trimAwakening)) {
                Messages.sendError(player, "This set is cosmetic only. Awaken it to use abilities.");
                return false;
            }
            // This cast cannot fail, because trimMode is only non-null when the plugin is
            // PowerTrimss. A missing key defaults to true, so binding is enforced.
            boolean bindOnAwaken =
                    ((PowerTrimss) plugin).getConfigManager().config
                            .getBoolean("experimental.trim_progression.awakening.bind_on_awaken", true);
            if (bindOnAwaken && !TrimHelper.isAwakeningBound(player, player.getUniqueId(), trimAwakening)) {
                Messages.sendError(player, "This awakened set belongs to another player.");
                return false;
            }
        }

        // Check Mixing state first — dual pattern gives access to two different abilities
        TrimMixListener mixing = mixingManager();
        // When mixing is present and its flag is on, this branch replaces the worn-pattern check
        // in the else branch.
        if (mixing != null && mixing.enabled) {
            TrimSet mix = mixing.evaluateMix(player);
            // Returns false without sending any message.
            if (!mix.isValid()) {
                return false;
            }

            // When mix.isMixed() is false, no pattern or food check runs, and the cast goes straight
            // on to the cooldown and region checks.
            if (mix.isMixed()) {
                // Ability must match the primary pattern, or the secondary one when both are usable
                boolean matchesPattern = this.trimPattern().equals(mix.primary)
                            || (mix.isDualCore() && this.trimPattern().equals(mix.secondary));
                if (!matchesPattern) {
                    return false;
                }
                // Only the primary pattern may cast in this state
                if (mix.isUtility() && !this.trimPattern().equals(mix.primary)) {
                    return false;
                }

                // Food level cost check for mixing execution
                boolean enoughFood = mix.isPure()
                        || player.getFoodLevel() >= (mix.isDualCore()
                            ? mixing.dualMinFood
                            : mixing.utilityMinFood);
                if (!enoughFood) {
                    // The amount shown comes from config keys, defaulting to 4 for dual-core and 2
                    // for utility-mix, not from the mixing fields compared above.
                    Messages.sendError(player,
                            "Not enough hunger to cast! (Need " + (mix.isDualCore()
                                    ? config.config.getInt("trim_mixing.dual_core.min_food_to_cast", 4)
                                    : config.config.getInt("trim_mixing.utility_mix.min_food_to_cast", 2))
                                    + " food)");
                    return false;
                }
            }
        } else {
            // Normal helmet check — Mixing not active
            if (!TrimHelper.hasTrimPattern(player, trimPattern())) return false;
        }

        // A true result blocks the cast.
        if (checker.isOnCooldown(player, trimPattern())) {
            return false;
        }

        // The region check runs only when a plugin named WorldGuard is installed; without it, the
        // region is not checked.
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null
                && !WorldGuardHook.isAllowed(player)) {
            Messages.sendError(player, "You cannot use this ability in the current region.");
            return false;
        }

        return true;
    }

    // ─── Offhand Indicator ────────────────────────────────────────────────────

    /**
     * Universal offhand trigger — added here so no per-class handler is needed.
     * <ul>
     *   <li>Sneaking + offhand press → ability of the worn pattern.</li>
     *   <li>Two mixed patterns: sneaking → primary pattern, not sneaking → secondary pattern.</li>
     * </ul>
     */
    @EventHandler
    public void onOffhandPress(PlayerSwapHandItemsEvent event) {
        // Every ability registers this same handler, and the first one that matches cancels the
        // event. Later abilities then return here, so one press casts at most one ability.
        if (event.isCancelled()) return;
        String name = abilityName().toLowerCase();
        if (!config.isTrimEnabled(name) || !config.isAbilityEnabled(name)) return;
        // A refused gate returns without cancelling, so the normal hand swap goes ahead.
        if (!gate.isOffhandAllowed(event.getPlayer().getUniqueId())) return;

        Player player = event.getPlayer();
        TrimMixListener mixing = mixingManager();
        if (mixing != null && mixing.enabled) {
            TrimSet mix = mixing.evaluateMix(player);
            // With a dual pattern this branch always returns. If no pattern matched, the event
            // stays uncancelled and the sneaking fallback below is not reached.
            if (mix.isDualCore()) {
                if (player.isSneaking()) {
                    if (this.trimPattern().equals(mix.primary)) {
                        event.setCancelled(true);
                        castHandler.activate(player, mix.primary);
                    }
                } else {
                    if (this.trimPattern().equals(mix.secondary)) {
                        event.setCancelled(true);
                        castHandler.activate(player, mix.secondary);
                    }
                }
                return;
            }
        }

        // Without a dual pattern, an unsneaking press does nothing here and the swap proceeds.
        if (player.isSneaking()) {
            TrimPattern active = (mixing != null && mixing.enabled)
                    ? mixing.evaluateMix(player).primary
                    : TrimHelper.getActivePattern(player);
            if (this.trimPattern().equals(active)) {
                event.setCancelled(true);
                castHandler.activate(player, active);
            }
        }
    }

    /**
     * Null when the plugin is not PowerTrimss; callers treat that the same as mixing being off.
     */
    private TrimMixListener mixingManager() {
        return (plugin instanceof PowerTrimss t) ? t.getMixingManager() : null;
    }

    protected final boolean checkAccess(Player player) {
        return (plugin instanceof PowerTrimss t)
                ? TrimHelper.canUsePattern(t, player, trimPattern())
                : TrimHelper.hasTrimPattern(player, trimPattern());
    }
}
