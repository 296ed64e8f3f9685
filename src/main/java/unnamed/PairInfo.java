/*
 * Exposes a pair of strings through LabelSource with the fields crossed: getFirst returns second,
 * getThird returns first, and getSecond always returns AppConfig's default value.
 */
package unnamed;

public class PairInfo implements LabelSource {

    public final String first;
    public final String second;

    public PairInfo(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String getFirst() {
        return second;
    }

    @Override
    public String getSecond() {
        return AppConfig.INSTANCE.pairDefaultValue();
    }

    @Override
    public String getThird() {
        return first;
    }
}
