package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** The public API, its equip event, the anti-cheat movement windows and error tracking. */
class ApiTest extends PluginTest {

    /** A second plug-in, to blame for an exception. */
    public static class Other extends JavaPlugin {
    }

    private static long count(List<String> out, String part) {
        return out.stream().filter(l -> l.contains(part)).count();
    }

    private void throwFrom(Plugin plugin, String message) {
        server.getPluginManager().callEvent(new ServerExceptionEvent(
                new ServerPluginException("Could not pass event", new IllegalStateException(message), plugin)));
    }

    @Test
    void ultimateSlamOpensAMovementWindowThatEndsOnLanding() throws Exception {
        Path general = dataFolder().toPath().resolve("config/general.yml");
        Files.writeString(general, Files.readString(general).replace("debug: false", "debug: true"));
        run("console /pt reload", "player Alex", "player Steve");
        run(RitualTest.upgraded("wild"));
        Player alex = server.getPlayer("Alex");
        List<String> out = run("sneak", "slot 0", "hurt 3", "tick 25", "slot 6", "tick 2");
        assertTrue(out.stream().anyMatch(l -> l.contains("phase=start player=Alex ability=wild_ult_slam movement=VERTICAL_BOOST")), out.toString());
        assertTrue(alex.getAllowFlight() && !alex.isOnGround());
        out = run("tick 200");
        assertTrue(out.stream().anyMatch(l -> l.contains("phase=landed player=Alex")), out.toString());
        assertFalse(alex.getAllowFlight());
    }

    @Test
    void brokenRecipeIsTrackedOnceAcrossReloads() throws Exception {
        Path recipes = dataFolder().toPath().resolve("config/recipes.yml");
        Files.writeString(recipes, Files.readString(recipes).replaceFirst(
                "enabled: false\n    shaped: true\n    yield_amount: 2\n    shape: \"DTD,DBD,DDD\"",
                "enabled: true\n    shaped: true\n    yield_amount: 2\n    shape: \"\""));
        List<String> out = run("console /pt reload", "console /pt reload");
        assertEquals(2, count(out, "Failed to register custom dupe recipe for sentry: Shape string is empty"), out.toString());
        assertEquals(1, count(out, "Tracked error"), out.toString());
    }

    @Test
    void serverExceptionsAreTrackedForThisPluginOnly() {
        JavaPlugin other = server.load(Other.class, "name: Other\nversion: '1'\nmain: " + Other.class.getName() + "\n");
        server.enable(other);
        int from = server.output().size();
        throwFrom(other, "not ours");
        throwFrom(server.getPluginManager().getPlugin("PowerTrims"), "ours");
        throwFrom(server.getPluginManager().getPlugin("PowerTrims"), "ours");
        List<String> out = server.output().subList(from, server.output().size());
        assertEquals(List.of("ours"), out.stream().filter(l -> l.contains("Tracked error"))
                .map(l -> l.substring(l.lastIndexOf(": ") + 2)).toList(), out.toString());
    }
}
