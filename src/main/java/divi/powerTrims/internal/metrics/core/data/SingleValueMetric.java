package divi.powerTrims.internal.metrics.core.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * A {@link SimpleMetric} holding a single value.
 */
final class SingleValueMetric<T> extends SimpleMetric<T> {

	/**
	 * Creates a new {@code SingleValueMetric}.
	 * 
	 * @param id           Identification of this probe.
	 * @param valueFetcher probe that provides the metric data.
	 * @throws IllegalArgumentException if the arguments are rejected.
	 */
	public SingleValueMetric(@SourceId String id, final Callable<T> valueFetcher) throws IllegalArgumentException {
		super(id, valueFetcher);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ArrayMetric
	 */
	@Override
	public final Optional<JsonElement> getData() throws Exception {
		// An empty result from compute() passes through unchanged. The type checks use the value's
		// runtime class, and anything that is neither Boolean nor Number is wrapped as its
		// toString() text.
		return this.compute().map((value) -> {
			if (value instanceof Boolean) {
				return new JsonPrimitive((Boolean) value);
			} else if (value instanceof Number) {
				return new JsonPrimitive((Number) value);
			} else {
				return new JsonPrimitive(value.toString());
			}
		});
	}
}
