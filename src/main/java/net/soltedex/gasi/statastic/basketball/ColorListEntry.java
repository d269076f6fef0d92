package net.soltedex.gasi.statastic.basketball;

/**
 * A jersey colour: its name as stored with a team, and its ARGB value.
 */
public class ColorListEntry {

    private final long id;
    private final String name;
    private final int col;

    public ColorListEntry(long id, String name, int col) {
        this.id = id;
        this.name = name;
        this.col = col;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCol() {
        return col;
    }
}
