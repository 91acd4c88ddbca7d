/*
 * Exercises the plug-in from outside: its public API, its trim-equip event, the anti-cheat
 * movement windows that Steve's Wild ultimate opens on Alex, and error tracking. api reaches
 * PowerTrimsAPI by reflection through the plug-in's own class loader, so results are compared by
 * their toString text or read through further reflective calls. Each test drives the server with
 * console lines through run, puts armour on with wear, then checks what the API returns or what
 * was printed. Order matters: armour is worn and a tick is run before the set is queried, and
 * slamAlex turns on debug output before the slam so the window phases are printed.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** The public API, its equip event, the anti-cheat movement windows and error tracking. */
class ApiTest extends PluginTest {

    /** A second plug-in, to blame for an exception. */
    public static class Other extends JavaPlugin {
    }

    /**
     * Wraps the message in a ServerPluginException that blames the given plug-in, so the exception
     * listener can tell its own errors from another plug-in's.
     */
    private void throwFrom(Plugin plugin, String message) {
        server.getPluginManager().callEvent(new ServerExceptionEvent(
                new ServerPluginException("Could not pass event", new IllegalStateException(message), plugin)));
    }

    /** Calls the registered PowerTrimsAPI as another plug-in would, through the plug-in's own classes. */
    private Object api(String method, Object... args) throws Exception {
        // Loading through the plug-in's class loader reaches the class whose static instance the
        // running plug-in set up.
        Class<?> type = server.getPluginManager().getPlugin("PowerTrims").getClass().getClassLoader()
                .loadClass("divi.powerTrims.api.PowerTrimsAPI");
        // getInstance is static, so invoke takes null as its receiver.
        Object api = type.getMethod("getInstance").invoke(null);
        // Matches by name alone and the first match wins, so the arguments must suit that method
        // or invoke throws.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(method)) {
                return m.invoke(api, args);
            }
        }
        // Reached only when no public method has that name.
        throw new NoSuchMethodException(method);
    }

    /** Puts on those pieces with the trim, all in one tick. */
    private void wear(String trim, String... pieces) {
        // Every piece is given and equipped before the single tick, so the plug-in sees the whole
        // change at once.
        for (String piece : pieces) {
            run("give NETHERITE_" + piece + " 1 " + trim + " diamond", "equip");
        }
        run("tick 1");
    }

    /** The worn set's mix state, as the API reports it. */
    private String mix(Player player) throws Exception {
        Object set = api("getEquippedTrimSet", player);
        // String.valueOf turns the mixState enum into its name, such as "PURE" or "DUAL_CORE".
        return String.valueOf(set.getClass().getMethod("mixState").invoke(set));
    }

    @Test
    void anotherPluginReadsLoadoutTrimsCooldownsTrustAndUltimates() throws Exception {
        Player steve = server.currentPlayer();
        TrimPattern dune = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft("dune"));
        wear("dune", "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS");
        // Four Dune pieces give primaryCount=4 and no secondary trim, hence PURE.
        assertEquals("TrimSetInfo[primaryTrim=minecraft:dune, secondaryTrim=null, primaryCount=4, secondaryCount=0, mixState=PURE]",
                api("getEquippedTrimSet", steve).toString());
        String info = "TrimInfo[pattern=minecraft:dune, displayName=Dune, enabled=true, abilityEnabled=true, hasUltimate=false, cooldownMs=40000]";
        assertEquals(info, api("getEquippedTrim", steve).toString());
        // The same TrimInfo comes back whether it is read from the worn set or looked up by
        // pattern.
        assertEquals(info, api("getTrimInfo", dune).toString());
        // Coast's cast reads its cooldown under the key its lore names, and so does the API.
        assertTrue(api("getTrimInfo", Registry.TRIM_PATTERN.get(NamespacedKey.minecraft("coast"))).toString().endsWith("cooldownMs=30000]"));
        assertEquals(List.of(true, true, true, true, "Dune"), List.of(api("hasFullTrimSet", steve, dune), api("isTrimEnabled", dune),
                api("isAbilityEnabled", dune), ((Collection<?>) api("getAllRegisteredTrims")).contains(dune), api("getTrimDisplayName", dune)));

        // Sneak and swap cast Dune; the tick lets the cast run before Steve stands up.
        run("sneak", "swap", "tick 1", "unsneak");
        assertEquals(true, api("isOnCooldown", steve, dune));
        long remaining = (Long) api("getRemainingCooldown", steve, dune);
        // The cooldown is 40000 ms, so anything above 30000 means less than 10 s have passed since
        // the cast.
        assertTrue(remaining > 30000 && remaining <= 40000, String.valueOf(remaining));
        Object cooldown = api("getCooldownInfo", steve, dune);
        assertTrue(cooldown.toString().matches("CooldownInfo\\[trim=minecraft:dune, onCooldown=true, remainingMillis=\\d+, totalMillis=40000]"));
        double progress = (Double) cooldown.getClass().getMethod("getProgress").invoke(cooldown);
        // Below 0.25 matches that bound: 10000 ms used out of 40000 is a quarter.
        assertTrue(progress >= 0 && progress < 0.25, String.valueOf(progress));

        wear("wild", "BOOTS");
        // Wild boots leave three Dune pieces, enough for hasTrimPieces at 3; with mixing off a 3+1
        // set is INVALID.
        assertEquals(List.of(true, false, "INVALID"), List.of(api("hasTrimPieces", steve, dune, 3), api("isMixingEnabled"), mix(steve)));
        editConfig("experimental/mixing.yml", "enabled: false", "enabled: true");
        // Once mixing is on, the same 3+1 set reads UTILITY, and 2+2 below reads DUAL_CORE.
        assertEquals("UTILITY", mix(steve));
        wear("wild", "LEGGINGS");
        assertEquals(List.of(true, "DUAL_CORE"), List.of(api("isMixingEnabled"), mix(steve)));

        UUID alex = server.join("Alex").getUniqueId();
        run("/pt trust Alex");
        assertEquals(List.of(true, Set.of(alex)), List.of(api("isTrusted", steve.getUniqueId(), alex), api("getTrustedPlayers", steve.getUniqueId())));

        run(RitualTest.upgraded("wild"));
        assertEquals(List.of(true, true, false), List.of(api("hasUpgradedArmor", steve, TrimPattern.WILD),
                api("hasUltimate", TrimPattern.WILD), api("isUltimateActive", steve)));
        assertEquals("UltimateInfo[trimPattern=minecraft:wild, active=false, available=true]", api("getUltimateInfo", steve).toString());
        // The same lines slamAlex uses to set off the Wild ultimate.
        run("sneak", "slot 0", "hurt 3", "tick 25");
        assertEquals(true, api("isUltimateActive", steve));
        assertEquals("UltimateInfo[trimPattern=minecraft:wild, active=true, available=true]", api("getUltimateInfo", steve).toString());
    }

    @Test
    void trimEquipEventCarriesTheSetsBeforeAndAfterOnlyWhenTheSetChanges() {
        List<String> events = new ArrayList<>();
        // Registered under PowerTrims for any PlayerEvent and filtered by event name; the getters
        // are read by reflection.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(PlayerEvent event) throws Exception {
                if (event.getEventName().equals("TrimEquipEvent")) {
                    events.add(event.getClass().getMethod("getPreviousSet").invoke(event) + " -> "
                            + event.getClass().getMethod("getNewSet").invoke(event));
                }
            }
        }, server.getPluginManager().getPlugin("PowerTrims"));
        wear("dune", "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS");
        // Four pieces put on in one tick raise a single event, from the empty INVALID set to the
        // PURE set.
        assertEquals(List.of("TrimSetInfo[primaryTrim=null, secondaryTrim=null, primaryCount=0, secondaryCount=0, mixState=INVALID] -> "
                + "TrimSetInfo[primaryTrim=minecraft:dune, secondaryTrim=null, primaryCount=4, secondaryCount=0, mixState=PURE]"), events);
        events.clear();
        wear("dune", "HELMET");
        // Re-equipping a Dune helmet leaves the set as it was, so no event is raised.
        assertEquals(List.of(), events);
    }

    /** With anti-cheat debug lines on, Steve's Wild ultimate slams Alex into the air; returns what that printed. */
    private List<String> slamAlex() throws Exception {
        editConfig("general.yml", "debug: false", "debug: true");
        // Leaves the console acting as Steve, who casts the slam.
        run("player Alex", "player Steve");
        run(RitualTest.upgraded("wild"));
        return run("sneak", "slot 0", "hurt 3", "tick 25", "slot 6", "tick 2");
    }

    @Test
    void ultimateSlamOpensAMovementWindowThatEndsOnLanding() throws Exception {
        List<String> out = slamAlex();
        Player alex = server.getPlayer("Alex");
        assertTrue(out.stream().anyMatch(l -> l.contains("phase=start player=Alex ability=wild_ult_slam movement=VERTICAL_BOOST")), out.toString());
        // While the window is open Alex may fly and is off the ground; landing ends it and takes
        // flight away.
        assertTrue(alex.getAllowFlight() && !alex.isOnGround());
        out = run("tick 200");
        assertTrue(out.stream().anyMatch(l -> l.contains("phase=landed player=Alex")), out.toString());
        assertFalse(alex.getAllowFlight());
    }

    @Test
    void aPlayerWhoLeavesDuringTheWindowLeavesWithoutFlight() throws Exception {
        slamAlex();
        Player alex = server.getPlayer("Alex");
        List<String> out = run("player Alex", "quit");
        assertTrue(out.stream().anyMatch(l -> l.contains("phase=offline player=Alex")), out.toString());
        // Quitting mid-window logs the offline phase and still removes the flight the window
        // granted.
        assertFalse(alex.getAllowFlight());
    }

    @Test
    void aPlayerAllowedToFlyBeforeTheWindowKeepsFlight() throws Exception {
        server.join("Alex").setAllowFlight(true);
        slamAlex();
        run("tick 200");
        // Flight Alex had before the slam is still there after landing.
        assertTrue(server.getPlayer("Alex").getAllowFlight());
    }

    @Test
    void eachBrokenRecipeIsTrackedOnceWhereverItIsLoadedFrom() throws Exception {
        // Broken before start; the two errors differ only in the bad value.
        Files.writeString(dataFolder().toPath().resolve("config/recipes.yml"),
                "ward:\n  custom_dupe:\n    enabled: true\n    shaped: false\n    ingredients: E=EMERALD:x\n"
                        + "eye:\n  custom_dupe:\n    enabled: true\n    shaped: false\n    ingredients: E=EMERALD:y\n");
        // The restart loads the broken file during enable.
        server.shutdown();
        start();
        List<String> out = new ArrayList<>(server.output());
        // Three loads (enable, console reload, Steve's reload as op) with two bad recipes each
        // make 6 failures, but each distinct error is tracked only once, so 2.
        out.addAll(run("console /pt reload", "op", "/pt reload"));
        assertEquals(6, count(out, "Failed to register custom dupe recipe"), out.toString());
        assertEquals(2, count(out, "Tracked error"), out.toString());
    }

    @Test
    void serverExceptionsAreTrackedForThisPluginOnly() {
        // Loads a second plug-in from a minimal plugin.yml given inline.
        JavaPlugin other = server.load(Other.class, "name: Other\nversion: '1'\nmain: " + Other.class.getName() + "\n");
        server.enable(other);
        // Remembers where the output stands so that only lines printed by these throws are
        // checked.
        int from = server.output().size();
        throwFrom(other, "not ours");
        throwFrom(server.getPluginManager().getPlugin("PowerTrims"), "ours");
        throwFrom(server.getPluginManager().getPlugin("PowerTrims"), "ours");
        List<String> out = server.output().subList(from, server.output().size());
        // The text after the last ": " is the message; "ours" is thrown twice but tracked once,
        // and "not ours" is not tracked at all.
        assertEquals(List.of("ours"), out.stream().filter(l -> l.contains("Tracked error"))
                .map(l -> l.substring(l.lastIndexOf(": ") + 2)).toList(), out.toString());
    }
}
