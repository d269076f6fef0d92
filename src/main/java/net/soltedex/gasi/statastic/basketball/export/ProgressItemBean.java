package net.soltedex.gasi.statastic.basketball.export;

/**
 * One bar of a ranking: a player and his value. Sorting puts the highest value first.
 */
public class ProgressItemBean implements Comparable<ProgressItemBean> {

    private final double value;
    private final String playername;

    public ProgressItemBean(Double value, String playername) {
        this.value = value == null ? 0 : value;
        this.playername = playername;
    }

    public double getValue() {
        return value;
    }

    public String getPlayername() {
        return playername;
    }

    @Override
    public int compareTo(ProgressItemBean other) {
        return Double.compare(other.value, value);
    }
}
