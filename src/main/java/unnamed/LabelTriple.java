/*
 * Immutable holder of three strings for LabelSource; the two-argument constructor fills the first
 * one from ByteUtils.generateUuid at construction.
 */
package unnamed;

public class LabelTriple implements LabelSource {

    public final String first;
    public final String second;
    public final String third;

    public LabelTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public LabelTriple(String second, String third) {
        this(ByteUtils.generateUuid(), second, third);
    }

    @Override
    public String getFirst() {
        return this.first;
    }

    @Override
    public String getSecond() {
        return this.second;
    }

    @Override
    public String getThird() {
        return this.third;
    }
}
