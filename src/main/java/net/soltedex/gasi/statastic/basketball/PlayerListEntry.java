package net.soltedex.gasi.statastic.basketball;

import androidx.annotation.NonNull;

/**
 * A player as the game screens show him: name, jersey, whether he is on court, and his fouls in
 * the game. Two entries are equal when they stand for the same player.
 */
public class PlayerListEntry implements Comparable<PlayerListEntry> {

    private final long player_id;
    private final String playername;
    private final String jerseyNr;
    private final boolean active;
    private final String imageLocalUri;
    private final int foulCount;
    private final int specialFoulCount;
    private boolean inSubstitutionMode;
    private boolean activeAfterSubstitution;

    public PlayerListEntry(long player_id, String playername, String jerseyNr, boolean active, String imageLocalUri, int foulCount, int specialFoulCount) {
        this.player_id = player_id;
        this.playername = playername;
        this.jerseyNr = jerseyNr;
        this.active = active;
        this.imageLocalUri = imageLocalUri;
        this.foulCount = foulCount;
        this.specialFoulCount = specialFoulCount;
        this.activeAfterSubstitution = active;
    }

    public long getPlayer_id() {
        return player_id;
    }

    public String getPlayername() {
        return playername;
    }

    public String getJerseyNr() {
        return jerseyNr;
    }

    public boolean isActive() {
        return active;
    }

    public String getImageLocalUri() {
        return imageLocalUri;
    }

    /**
     * All personal fouls of the player in the game.
     */
    public int getFoulCount() {
        return foulCount;
    }

    /**
     * Technical, unsportsmanlike and disqualifying fouls of the player in the game.
     */
    public int getSpecialFoulCount() {
        return specialFoulCount;
    }

    public boolean isInSubstitutionMode() {
        return inSubstitutionMode;
    }

    public void setInSubstitutionMode(boolean inSubstitutionMode) {
        this.inSubstitutionMode = inSubstitutionMode;
    }

    public boolean isActiveAfterSubstitution() {
        return activeAfterSubstitution;
    }

    public void setActiveAfterSubstitution(boolean activeAfterSubstitution) {
        this.activeAfterSubstitution = activeAfterSubstitution;
    }

    /**
     * 0 only for the same player; any entry comes after null.
     */
    @Override
    public int compareTo(PlayerListEntry other) {
        if (other == null) {
            return 1;
        }
        return Long.compare(player_id, other.player_id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerListEntry && ((PlayerListEntry) o).player_id == player_id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(player_id);
    }

    @NonNull
    @Override
    public String toString() {
        return playername + " #" + jerseyNr + " (" + player_id + ")";
    }
}
