// Stand-in for the Paper server (not the real server): the part of it PowerTrims needs.
package standin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

// A logger that prints through the server's output: "[PowerTrims] text", "[WARNING] [PowerTrims] text".
final class StandInLogger extends Logger {
    private static final SimpleFormatter FORMATTER = new SimpleFormatter();
    private final StandInServer server;
    private final String prefix;

    StandInLogger(StandInServer server, String prefix) {
        super(prefix.trim(), null);
        this.server = server;
        this.prefix = prefix;
        setUseParentHandlers(false);
        setLevel(Level.ALL);
    }

    @Override
    public void log(LogRecord record) {
        String level = record.getLevel() == Level.INFO ? "" : "[" + record.getLevel().getName() + "] ";
        server.print(level + prefix + FORMATTER.formatMessage(record));
        if (record.getThrown() != null) {
            server.printThrowable(record.getThrown());
        }
    }
}
