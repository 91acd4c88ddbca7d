// Stand-in for the Paper server (not the real server): the part of it PowerTrims needs.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The console: java -jar paper-stand-in-1.0.jar <plugin jar>. Loads and enables the plug-in (data
// folder plugins/<name>), lets Steve join, then runs stdin lines while the clock ticks 20 times a
// second. End of input disables the plug-in and exits.
public final class Main {
    private static final String END = "\u0000end";
    private static final long TICK_NANOS = 50_000_000L;

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-stand-in-1.0.jar <plugin jar or classes folder>");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(new File(args[0]), new File("plugins"));
        server.join("Steve");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            lines.add(END);
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime() + TICK_NANOS;
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == END) {
                break;
            }
            if (line != null) {
                server.print("> " + line);
                server.console(line);
            }
            // Ticks that fell due while a line ran are caught up at once.
            while (System.nanoTime() >= nextTick) {
                server.tick(1);
                nextTick += TICK_NANOS;
            }
        }
        server.shutdown();
        System.exit(0);
    }
}
