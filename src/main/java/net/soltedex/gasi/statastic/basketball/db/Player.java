/*
 * Mutable holder of one player row, filled by PlayerDataSource.cursorToPlayer and written back by
 * updatePlayer. A new Player starts available today, not active, not archived, and with the
 * undefined image id.
 */
package net.soltedex.gasi.statastic.basketball.db;

/**
 * A player of one team. Active means on court; available today means he can be substituted in.
 */
public class Player {

    private long id;
    private long team_id;
    private String name;
    /**
     * Kept as text. Player lists sort it by its integer value.
     */
    private String jersey_nr;
    private boolean active;
    /**
     * Defaults to true. The database stores it as the text ACTIVE_STRING_VALUE or
     * INACTIVE_STRING_VALUE, not as 0 or 1.
     */
    private boolean availableToday = true;
    /**
     * Archived players are dropped from the Active and Inactive lists of PlayerDataSource.
     */
    private boolean archived;
    /**
     * Of the two image URIs, only imageLocalUri is passed on to PlayerListEntry.
     */
    private String imageLocalUri;
    private String imagePublicUri;
    /**
     * Starts at the undefined image id, so a new player has no picture until one is set.
     */
    private long imageId = MySQLiteHelper.META_PLAYER_UNDEFINED_IMAGE_ID;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTeam_id() {
        return team_id;
    }

    public void setTeam_id(long team_id) {
        this.team_id = team_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJersey_nr() {
        return jersey_nr;
    }

    public void setJersey_nr(String jersey_nr) {
        this.jersey_nr = jersey_nr;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAvailableToday() {
        return availableToday;
    }

    public void setAvailableToday(boolean availableToday) {
        this.availableToday = availableToday;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getImageLocalUri() {
        return imageLocalUri;
    }

    public void setImageLocalUri(String imageLocalUri) {
        this.imageLocalUri = imageLocalUri;
    }

    public String getImagePublicUri() {
        return imagePublicUri;
    }

    public void setImagePublicUri(String imagePublicUri) {
        this.imagePublicUri = imagePublicUri;
    }

    /**
     * META_PLAYER_UNDEFINED_IMAGE_ID when the player has no image.
     */
    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }
}
