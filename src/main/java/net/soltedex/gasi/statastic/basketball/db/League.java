/*
 * Holds one league row, filled by LeagueDataSource. Equality and hash use only the id, so a league
 * whose name or player count was edited still matches its stored copy in sets and maps.
 */
package net.soltedex.gasi.statastic.basketball.db;

/**
 * A league that teams can belong to. Two leagues are equal when they have the same id.
 */
public class League {

    private long id;
    private String name;
    private int defaultNrOfPlayersOnField;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDefaultNrOfPlayersOnField() {
        return defaultNrOfPlayersOnField;
    }

    public void setDefaultNrOfPlayersOnField(int defaultNrOfPlayersOnField) {
        this.defaultNrOfPlayersOnField = defaultNrOfPlayersOnField;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false. Two unsaved leagues, both still
        // at id 0, compare equal.
        return o instanceof League && ((League) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
