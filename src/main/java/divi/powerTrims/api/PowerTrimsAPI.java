package divi.powerTrims.api;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Public API interface for Power Trims.
 *
 * <p>Usage:
 * <pre>
 * {@code
 * PowerTrimsAPI api = PowerTrimsAPI.getInstance();
 * if (api != null) {
 *     TrimInfo trim = api.getEquippedTrim(player);
 *     if (trim != null) {
 *         player.sendMessage("You have: " + trim.displayName());
 *     }
 * }
 * }
 * </pre>
 *
 */
public interface PowerTrimsAPI {

    /**
     * Gets the API instance.
     *
     * @return API instance, or null if no provider is registered
     */
    static PowerTrimsAPI getInstance() {
        // The provider is looked up on every call rather than cached, so callers always get the
        // current registration.
        RegisteredServiceProvider<PowerTrimsAPI> rsp =
                Bukkit.getServicesManager().getRegistration(PowerTrimsAPI.class);
        // Null when no provider is registered, so callers must null-check as the usage example
        // above does.
        return rsp != null ? rsp.getProvider() : null;
    }

    // ==================== Version Info ====================

    /**
     * Gets the Power Trims plugin version.
     *
     * @return Plugin version string
     */
    String getPluginVersion();

    // ==================== Player Trim Queries ====================

    /**
     * Gets the trim a player currently has active.
     *
     * @param player The player to check
     * @return TrimInfo for the player's trim, or null if none
     */
    TrimInfo getEquippedTrim(Player player);

    /**
     * Gets full trim set information for a player.
     *
     * <p>Returns information about the player's armor loadout including:
     * <ul>
     *   <li>Primary and secondary trim types</li>
     *   <li>Piece counts for each trim</li>
     *   <li>Mix state (PURE, UTILITY, DUAL_CORE, or INVALID)</li>
     * </ul>
     *
     * @param player The player to check
     * @return TrimSetInfo with detailed armor information
     */
    TrimSetInfo getEquippedTrimSet(Player player);

    /**
     * Checks if a player has a full set matching the given trim.
     *
     * @param player The player to check
     * @param trim   The trim pattern to check for
     * @return true if player has a full set of this trim
     */
    boolean hasFullTrimSet(Player player, TrimPattern trim);

    /**
     * Checks how many matching trim pieces a player has.
     *
     * @param player The player to check
     * @param trim   The trim pattern to check for
     * @param count  Minimum count to check (e.g., 2 for "at least 2 pieces")
     * @return true if player has at least 'count' matching pieces
     */
    boolean hasTrimPieces(Player player, TrimPattern trim, int count);

    /**
     * Checks if player's equipped armor has been upgraded.
     *
     * @param player The player to check
     * @param trim   The trim pattern to check for
     * @return true if the equipped armor is upgraded
     */
    boolean hasUpgradedArmor(Player player, TrimPattern trim);

    // ==================== Trim Definitions ====================

    /**
     * Gets all registered trims in the system.
     *
     * @return collection of all registered TrimPattern values
     */
    Collection<TrimPattern> getAllRegisteredTrims();

    /**
     * Gets the display name for a trim.
     *
     * @param trim The trim pattern
     * @return Display name from the registry, or key name if no registry is available
     */
    String getTrimDisplayName(TrimPattern trim);

    /**
     * Gets comprehensive information about a trim pattern.
     *
     * @param trim The trim pattern
     * @return TrimInfo with full details, or null if trim not registered
     */
    TrimInfo getTrimInfo(TrimPattern trim);

    /**
     * Checks if a trim is enabled in config
     *
     * @param trim The trim pattern to check
     * @return true if trim is enabled
     */
    boolean isTrimEnabled(TrimPattern trim);

    /**
     * Checks if a trim's ability is enabled in config
     *
     * @param trim The trim pattern to check
     * @return true if ability is enabled
     */
    boolean isAbilityEnabled(TrimPattern trim);

    /**
     * Checks if mixing (combining different trims) is enabled.
     *
     * @return true if mixing is enabled
     */
    boolean isMixingEnabled();

    // ==================== Cooldowns ====================

    /**
     * Checks if a player is on cooldown for a specific trim ability.
     *
     * @param player The player to check
     * @param trim   The trim pattern
     * @return true if on cooldown
     */
    boolean isOnCooldown(Player player, TrimPattern trim);

    /**
     * Gets detailed cooldown information for a player's trim ability.
     *
     * @param player The player to check
     * @param trim   The trim pattern
     * @return CooldownInfo with remaining time and progress
     */
    CooldownInfo getCooldownInfo(Player player, TrimPattern trim);

    /**
     * Gets remaining cooldown time in milliseconds.
     *
     * @param player The player to check
     * @param trim   The trim pattern
     * @return remaining milliseconds, or 0 if not on cooldown
     */
    long getRemainingCooldown(Player player, TrimPattern trim);

    // ==================== Trust System ====================

    /**
     * Checks if two players are trusted.
     *
     * @param player1 First player UUID
     * @param player2 Second player UUID
     * @return true if the players are trusted
     */
    boolean isTrusted(UUID player1, UUID player2);

    /**
     * Gets all players trusted by a player.
     *
     * @param player The player UUID
     * @return Unmodifiable set of trusted players' UUIDs
     */
    Set<UUID> getTrustedPlayers(UUID player);

    // ==================== Ultimate Abilities ====================

    /**
     * Checks if an ultimate ability is registered for a trim.
     *
     * <p>Only Silence, Wild, and Coast have ultimates.
     *
     * @param trim The trim pattern
     * @return true if an ultimate exists for this trim
     */
    boolean hasUltimate(TrimPattern trim);

    /**
     * Checks if player is currently in ultimate mode.
     *
     * <p>Checks all ultimate types (Silence, Wild, Coast).
     *
     * @param player The player to check
     * @return true if in ultimate mode (any type)
     */
    boolean isUltimateActive(Player player);

    /**
     * Gets ultimate information for a player.
     *
     * <p>Checks if player is in active ultimate mode or has available ultimate.
     *
     * @param player The player to check
     * @return UltimateInfo with status details
     */
    UltimateInfo getUltimateInfo(Player player);
}
