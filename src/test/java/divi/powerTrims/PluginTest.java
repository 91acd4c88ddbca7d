package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the built plug-in in the stand-in server as the console does (plugin.yml, onLoad,
 * onEnable, Steve joins) and runs console lines against it.
 */
abstract class PluginTest {
    @TempDir
    File dir;
    StandInServer server;

    @BeforeEach
    void start() {
        server = StandInServer.start(new File("target/classes"), new File(dir, "plugins"), builtIns());
        server.join("Steve");
    }

    /** The stand-in's built-in plug-ins to start before PowerTrims (none by default). */
    String[] builtIns() {
        return new String[0];
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** Runs the console lines and returns what they printed. */
    List<String> run(String... lines) {
        int from = server.output().size();
        for (String line : lines) {
            server.console(line);
        }
        return new ArrayList<>(server.output().subList(from, server.output().size()));
    }

    File dataFolder() {
        return new File(dir, "plugins/PowerTrims");
    }

    /** How many lines contain the text. */
    static long count(List<String> out, String part) {
        return out.stream().filter(l -> l.contains(part)).count();
    }

    /** Spawns a zombie the given distance ahead and returns its id. */
    int zombie(int distance) {
        String line = run("spawn ZOMBIE " + distance).get(0);
        return Integer.parseInt(line.substring("[spawn] #".length(), line.indexOf(' ', "[spawn] #".length())));
    }

    /** Replaces the first match of regex in the config file (there must be one), then reloads from the console. */
    void editConfig(String file, String regex, String replacement) throws IOException {
        Path path = dataFolder().toPath().resolve("config/" + file);
        String text = Files.readString(path);
        String edited = text.replaceFirst(regex, replacement);
        assertNotEquals(text, edited, regex);
        Files.writeString(path, edited);
        run("console /pt reload");
    }
}
