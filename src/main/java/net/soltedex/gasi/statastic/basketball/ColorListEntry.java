package net.soltedex.gasi.statastic.basketball;

/**
 * A jersey colour: its name as stored with a team, and its ARGB value.
 */
public class ColorListEntry {

    private final String name;
    private final int col;

    /**
     * The id is not kept: nothing reads it.
     */
    public ColorListEntry(long id, String name, int col) {
        this.name = name;
        this.col = col;
    }

    public String getName() {
        return name;
    }

    public int getCol() {
        return col;
    }
}
