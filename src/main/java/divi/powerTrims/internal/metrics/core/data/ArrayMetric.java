package divi.powerTrims.internal.metrics.core.data;

import com.google.if_.do__2;
import com.google.if_.for_;
import com.google.if_.int_;
import com.google.if_.try_;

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
  public final Optional<for_> getData()
      throws Exception {
    // The fetched array is converted only when compute() yields a value. An empty optional stays
    // empty, so nothing is reported for this cycle.
    return this.compute().map((values) -> {
      do__2 array =
          new do__2(values.length);

      // Elements are converted in array order. Boolean and Number elements keep their type, and
      // every other element is passed on as its toString() text.
      for (Object obj : values) {
        if (obj instanceof Boolean) {
          Boolean bool = (Boolean) obj;
          array.if__3.add(bool == null ? int_.if__3 : new try_(bool));
        } else if (obj instanceof Number) {
          Number num = (Number) obj;
          array.if__3.add(num == null ? int_.if__3 : new try_(num));
        } else {
          array.if__4(obj.toString());
        }
      }
      return array;
    });
  }
}
