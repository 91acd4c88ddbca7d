/*
 * Holds a metric id checked at construction and a fetcher that supplies the value, which compute
 * calls anew each time; subclasses only add the JSON conversion.
 */
package divi.powerTrims.internal.metrics.core.data;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * A metric whose value comes from a fetcher; subclasses turn the value into JSON.
 */
abstract class SimpleMetric<T> implements Metric<T> {
    private final String id;
    private final Callable<T> fetcher;

    SimpleMetric(@SourceId String id, Callable<T> fetcher) throws IllegalArgumentException {
        // matches needs the whole id to fit, so "player_count" passes but "Players" throws.
        if (!id.matches(SourceId.PATTERN)) {
            throw new IllegalArgumentException("Invalid metric id: " + id);
        }
        this.id = id;
        this.fetcher = fetcher;
    }

    @Override
    public Optional<T> compute() throws Exception {
        // A null from the fetcher becomes an empty Optional; its exceptions pass through.
        return Optional.ofNullable(fetcher.call());
    }

    @Override
    public @SourceId String getId() {
        return id;
    }
}
