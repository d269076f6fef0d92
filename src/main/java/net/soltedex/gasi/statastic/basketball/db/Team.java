/*
 * Holds the values of one team row. TeamDataSource.cursorToTeam sets all eleven fields from the
 * columns, and updateTeam writes every field except the id back. The initial values below
 * therefore apply only to a Team built in code; one read from the database carries whatever the
 * row holds.
 */
package net.soltedex.gasi.statastic.basketball.db;

/**
 * A team with its jersey colours (colour names such as "white"), logo, captain and coaches. Two
 * teams are equal when they have the same id.
 */
public class Team {

    private long id;
    private String name;
    private String primaryColor = "white";
    private String secondaryColor = "orange";
    private String logoLocalUri;
    private String logoPublicUri;
    private long logoId = MySQLiteHelper.META_TEAM_UNDEFINED_IMAGE_ID;
    private long captainPlayerId = MySQLiteHelper.UNDEF_CAPTAIN_ID;
    /**
     * A Team built in code starts with empty strings here, not null; a row read from the database
     * replaces them with whatever the coach columns hold.
     */
    private String coachName = "";
    private String assistantCoachName = "";
    /**
     * TeamDataSource stores this flag as the integer 1 or 0 and reads any non-zero value back as
     * true.
     */
    private boolean archived;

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

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public String getLogoLocalUri() {
        return logoLocalUri;
    }

    public void setLogoLocalUri(String logoLocalUri) {
        this.logoLocalUri = logoLocalUri;
    }

    public String getLogoPublicUri() {
        return logoPublicUri;
    }

    public void setLogoPublicUri(String logoPublicUri) {
        this.logoPublicUri = logoPublicUri;
    }

    public long getLogoId() {
        return logoId;
    }

    public void setLogoId(long logoId) {
        this.logoId = logoId;
    }

    /**
     * UNDEF_CAPTAIN_ID when no captain is chosen.
     */
    public long getCaptainPlayerId() {
        return captainPlayerId;
    }

    public void setCaptainPlayerId(long captainPlayerId) {
        this.captainPlayerId = captainPlayerId;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public String getAssistantCoachName() {
        return assistantCoachName;
    }

    public void setAssistantCoachName(String assistantCoachName) {
        this.assistantCoachName = assistantCoachName;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only. Two Team objects with different names but the same id are equal, and
        // so are two teams never stored, since both ids are still 0.
        return o instanceof Team && ((Team) o).id == id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, because equal ids give equal hashes; HashSet and HashMap lookups
        // rely on that.
        return Long.hashCode(id);
    }
}
