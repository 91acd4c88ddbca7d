package divi.powerTrims.internal.metrics.core.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * A {@link SimpleMetric} holding an array of values.
 */
final class ArrayMetric<T> extends SimpleMetric<T[]> {

  /**
   * Creates a new {@code ArrayMetric}.
   *
   * @param id           Identification of this probe.
   * @param valueFetcher probe that provides the metric data.
   * @throws IllegalArgumentException if the arguments are rejected.
   */
  public ArrayMetric(@SourceId String id, Callable<T[]> valueFetcher)
      throws IllegalArgumentException {
    super(id, valueFetcher);
  }

  /**
   * {@inheritDoc}
   *
   * @see SingleValueMetric
   */
  @Override
  public final Optional<JsonElement> getData()
      throws Exception {
    // The fetched array is converted only when compute() yields a value. An empty optional stays
    // empty, so nothing is reported for this cycle.
    return this.compute().map((values) -> {
      JsonArray array =
          new JsonArray(values.length);

      // Elements are converted in array order. Boolean and Number elements keep their type, a null
      // element becomes JSON null, and every other element is passed on as its toString() text.
      for (Object obj : values) {
        if (obj instanceof Boolean) {
          Boolean bool = (Boolean) obj;
          array.add(bool == null ? JsonNull.INSTANCE : new JsonPrimitive(bool));
        } else if (obj instanceof Number) {
          Number num = (Number) obj;
          array.add(num == null ? JsonNull.INSTANCE : new JsonPrimitive(num));
        } else {
          array.add(obj == null ? JsonNull.INSTANCE : new JsonPrimitive(obj.toString()));
        }
      }
      return array;
    });
  }
}
