package divi.powerTrims.else_;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Reflective hook into WorldGuard for the abilities region flag. All
 * WorldGuard access goes through reflection, so every check simply allows
 * when WorldGuard is absent or the flag is unset.
 */
public final class WorldGuardHook {

    /** Region flag checked for abilities; {@code null} disables the region check. */
    public static Object abilityFlag;

    /**
     * Shared by every warnOnce message, so after the first warning all later ones are suppressed
     * for the life of the process.
     */
    private static boolean warned;
    /**
     * Cached after the first successful lookup and reused for all later checks. It is matched
     * against the class of the flag present at that time.
     */
    private static Method testStateMethod;

    /**
     * Whether abilities are permitted for {@code player} at their current
     * location. Returns {@code true} when the player is {@code null},
     * WorldGuard is not enabled, the flag is unset, or the region check allows
     * the player.
     *
     * @param player the player to check, or {@code null}
     * @return {@code true} if abilities may run
     */
    public static boolean isAllowed(final Player player) {
        // The cheap null checks run before the plugin lookup. A null flag also covers the case
        // where an earlier failure cleared it.
        if (player == null || abilityFlag == null || !isWorldGuardEnabled()) {
            return true;
        }
        return testAbilityState(player.getLocation(), player);
    }

    /**
     * Tests the abilities region flag at a location. On any reflection or API
     * error the check defaults to allowed and the flag is cleared.
     *
     * @param location location to test
     * @param player   player to evaluate, or {@code null}
     * @return {@code true} if the flag state allows, or the result is not a boolean
     */
    public static boolean testAbilityState(final Location location, final Player player) {
        try {
            final Object worldGuard = getWorldGuard();
            final Object platform = worldGuard.getClass().getMethod("getPlatform").invoke(worldGuard);
            final Object container = platform.getClass().getMethod("getRegionContainer").invoke(platform);
            final Object query = container.getClass().getMethod("createQuery").invoke(container);
            final Class<?> adapterClass = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            final Object adaptedLocation = adapterClass.getMethod("adapt", Location.class).invoke(null, location);
            // Without a player, null is passed as the subject to testState.
            final Object wgPlayer = player == null ? null
                    : Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin")
                    .getMethod("wrapPlayer", Player.class)
                    .invoke(Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin").getMethod("inst").invoke(null),
                            player);
            // The array's component type is the flag's runtime class, so a StateFlag yields a
            // StateFlag[]. The overload search below must accept that array type.
            final Object flags = Array.newInstance(abilityFlag.getClass(), 1);
            Array.set(flags, 0, abilityFlag);
            final Class<?> queryClass = query.getClass();
            final Class<?> flagsArrayClass = flags.getClass();
            Method testState = testStateMethod;
            if (testState == null) {
                // Find a testState(location, player, flags...) overload accepting our flag array
                for (final Method method : queryClass.getMethods()) {
                    if ("testState".equals(method.getName())
                            && method.getParameterTypes().length == 3
                            && method.getParameterTypes()[2].isArray()
                            && method.getParameterTypes()[2].isAssignableFrom(flagsArrayClass)) {
                        testState = method;
                        testStateMethod = method;
                        break;
                    }
                }
                if (testState == null) {
                    throw new NoSuchMethodException("Could not find compatible RegionQuery#testState method.");
                }
            }
            final Object result = testState.invoke(query, adaptedLocation, wgPlayer, flags);
            // A null or non-Boolean result counts as allowed.
            return !(result instanceof Boolean) || (Boolean) result;
        } catch (ReflectiveOperationException | IllegalArgumentException | LinkageError exception) {
            // Clearing the flag makes isAllowed return true from then on without calling
            // WorldGuard, until the flag is set again.
            abilityFlag = null;
            warnOnce("WorldGuard check failed. Defaulting to allow abilities.", exception);
            return true;
        }
    }

    /**
     * Looks up an already-registered flag with the matching name, used after a
     * registration conflict.
     *
     * @param registry the WorldGuard {@code FlagRegistry}
     * @return the existing {@code StateFlag}, or {@code null}
     */
    public static Object findExistingFlag(final Object registry) {
        try {
            // Looks the flag up by name, so this must match the name used when registering it.
            final Object existing = registry.getClass().getMethod("get", String.class).invoke(registry, "powertrims-abilities");
            if (existing == null) {
                return null;
            }
            final Class<?> stateFlagClass = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag");
            if (stateFlagClass.isInstance(existing)) {
                return existing;
            }
            // Logged directly rather than through warnOnce, so it appears even after an earlier
            // warning.
            Bukkit.getLogger().severe("[PowerTrims] WorldGuard flag 'powertrims-abilities' already exists but is not a StateFlag. Region checks are disabled.");
        } catch (ReflectiveOperationException | LinkageError exception) {
            warnOnce("Failed to inspect existing WorldGuard flag after conflict.", exception);
        }
        return null;
    }

    /**
     * Gets the WorldGuard singleton instance reflectively.
     *
     * @return the WorldGuard instance
     * @throws ReflectiveOperationException if the SDK is unavailable
     */
    public static Object getWorldGuard() throws ReflectiveOperationException {
        return Class.forName("com.sk89q.worldguard.WorldGuard").getMethod("getInstance").invoke(null);
    }

    /**
     * Whether the WorldGuard plugin is currently enabled.
     *
     * @return {@code true} if WorldGuard is enabled
     */
    public static boolean isWorldGuardEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled("WorldGuard");
    }

    /**
     * Unwraps {@link InvocationTargetException}s down to the underlying cause.
     *
     * @param throwable the throwable to unwrap
     * @return the innermost cause
     */
    public static Throwable unwrap(final Throwable throwable) {
        Throwable current = throwable;
        // Nested wrappers are unwrapped too. If a wrapper has no cause, the result is null.
        while (current instanceof InvocationTargetException invocationTargetException) {
            current = invocationTargetException.getCause();
        }
        return current;
    }

    /** Logs {@code message} (with optional cause) at most once per process. */
    public static void warnOnce(final String message, final Throwable throwable) {
        if (warned) {
            return;
        }
        warned = true;
        if (throwable == null) {
            Bukkit.getLogger().warning("[PowerTrims] " + message);
            return;
        }
        // For example: "[PowerTrims] WorldGuard check failed. Defaulting to allow abilities.
        // (NoSuchMethodException: ...)".
        Bukkit.getLogger().warning("[PowerTrims] " + message + " (" + throwable.getClass().getSimpleName() + ": "
                + throwable.getMessage() + ")");
    }
}
