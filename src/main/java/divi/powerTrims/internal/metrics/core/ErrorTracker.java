package divi.powerTrims.internal.metrics.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Keeps each distinct error once, as the MurmurHash3 of its JSON report (type, message and the
 * stack up to where it was caught), and logs it the first time it is seen. Nothing is sent anywhere.
 */
public final class ErrorTracker {
    private final Logger logger;
    private final Set<String> errors = ConcurrentHashMap.newKeySet();

    /** Logs new errors to that logger. */
    public ErrorTracker(Logger logger) {
        this.logger = logger;
    }

    /** Keeps the error unless an equal report was seen already, and logs it the first time. */
    public void trackError(Throwable error) {
        JsonObject report = new JsonObject();
        report.addProperty("error", error.getClass().getName());
        report.addProperty("message", String.valueOf(error.getMessage()));
        // The frames the error shares with this call's own stack are its callers, which differ from
        // one call of the same failing code to the next; they are left out.
        StackTraceElement[] trace = error.getStackTrace();
        StackTraceElement[] here = new Throwable().getStackTrace();
        int end = trace.length;
        for (int h = here.length - 1; end > 0 && h >= 0 && trace[end - 1].equals(here[h]); h--) {
            end--;
        }
        JsonArray stack = new JsonArray();
        for (int i = 0; i < end; i++) {
            stack.add(trace[i].toString());
        }
        report.add("stack", stack);
        String hash = MurmurHash3.hash(report);
        if (errors.add(hash)) {
            logger.warning("Tracked error " + hash + ": " + error);
        }
    }
}
