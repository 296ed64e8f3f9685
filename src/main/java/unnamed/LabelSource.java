/*
 * Exposes three string values through separate getters.
 */
package unnamed;

public interface LabelSource {
    String getFirst();

    String getSecond();

    String getThird();
}
