package divi.powerTrims.internal.metrics.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Keeps each distinct error once, as the MurmurHash3 of its JSON report, and logs it the first
 * time it is seen. Nothing is sent anywhere.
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
        JsonArray stack = new JsonArray();
        for (StackTraceElement element : error.getStackTrace()) {
            stack.add(element.toString());
        }
        report.add("stack", stack);
        String hash = MurmurHash3.hash(report);
        if (errors.add(hash)) {
            logger.warning("Tracked error " + hash + ": " + error);
        }
    }
}
