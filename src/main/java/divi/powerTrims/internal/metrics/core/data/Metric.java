package divi.powerTrims.internal.metrics.core.data;

import com.google.gson.JsonElement;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * Represents data that can be collected and reported as a metric.
 *
 * @param <T> internal type used to represent the data.
 */
public interface Metric<T> {

  /**
   * Returns this metric's ID.
   *
   * @return this metric's ID.
   */
  public @SourceId String getId();

  /**
   * Computes the metric data.
   *
   * @return an optional containing the metric data, or an empty optional if data
   *         should not be
   *         reported for this cycle.
   * @throws Exception if the metric data cannot be computed.
   */
  public Optional<T> compute() throws Exception;

  /**
   * Computes and parses the metric data into a {@link JsonElement}.
   *
   * @return an optional containing the metric data, or an empty optional if data
   *         should not be
   *         reported for this cycle.
   * @throws Exception if the metric data cannot be computed.
   */
  public Optional<JsonElement> getData() throws Exception;

  /**
   * Creates a new {@link Metric} from a {@code String[]}.
   *
   * @param id           Identification of this probe.
   * @param valueFetcher probe that provides the metric data.
   * @return the created {@link Metric}.
   */
  public static Metric<String[]> stringArray(@SourceId String id, Callable<String[]> valueFetcher) throws IllegalArgumentException {
    // The String, Boolean and Number array factories all build an ArrayMetric. getData() sorts
    // each element by its runtime type, not by which factory built the metric.
    return new ArrayMetric<>(id, valueFetcher);
  }

  /**
   * Creates a new {@link Metric} from a {@code Boolean[]}.
   *
   * @param id           Identification of this probe.
   * @param valueFetcher probe that provides the metric data.
   * @return the created {@link Metric}.
   */
  public static Metric<Boolean[]> booleanArray(@SourceId String id, Callable<Boolean[]> valueFetcher) throws IllegalArgumentException {
    // This is the same implementation as stringArray. Any rejection of the id or fetcher comes
    // from the SimpleMetric constructor, not from this factory.
    return new ArrayMetric<>(id, valueFetcher);
  }

  /**
   * Creates a new {@link Metric} from a {@code Number[]}.
   *
   * @param id           Identification of this probe.
   * @param valueFetcher probe that provides the metric data.
   * @return the created {@link Metric}.
   */
  public static Metric<Number[]> numberArray(@SourceId String id, Callable<Number[]> valueFetcher) throws IllegalArgumentException {
    // Through array covariance, the fetcher may return any subtype array such as Integer[] or
    // Double[]. The elements still keep their Number type.
    return new ArrayMetric<>(id, valueFetcher);
  }

  /**
   * Creates a new {@link Metric} from a Boolean.
   *
   * @param id           Identification of this probe.
   * @param valueFetcher probe that provides the metric data.
   * @return the created {@link Metric}.
   */
  public static Metric<Boolean> bool(@SourceId String id, Callable<Boolean> valueFetcher) throws IllegalArgumentException {
    // Single values go through SingleValueMetric, which wraps the one value directly and builds no
    // array.
    return new SingleValueMetric<>(id, valueFetcher);
  }

  /**
   * Creates a new {@link Metric} from a {@code String}.
   *
   * @param id           Identification of this probe.
   * @param valueFetcher probe that provides the metric data.
   * @return the created {@link Metric}.
   */
  public static Metric<String> string(@SourceId String id, Callable<String> valueFetcher) throws IllegalArgumentException {
    // A String value falls to the toString() branch of getData(), while Boolean and Number values
    // keep their own type.
    return new SingleValueMetric<>(id, valueFetcher);
  }

  /**
   * Creates a new {@link Metric} from a {@code Number}.
   *
   * @param id           Identification of this probe.
   * @param valueFetcher probe that provides the metric data.
   * @return the created {@link Metric}.
   */
  public static Metric<Number> number(@SourceId String id, Callable<Number> valueFetcher) throws IllegalArgumentException {
    return new SingleValueMetric<>(id, valueFetcher);
  }

}
