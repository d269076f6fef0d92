/*
 * Defines and evolves the app's SQLite schema for teams, players, games, events, seasons, leagues,
 * event-button assignments, images and statistics columns, and exposes the table and column names
 * other code uses to query it. SQLiteOpenHelper calls onCreate for a new file and onUpgrade for an
 * older one; onCreate hands off to onUpgrade starting from version 0, so fresh installs and
 * upgrades run the same migration steps. onUpgrade walks every version number between the stored
 * and target versions in ascending order and runs the matching step where one exists. Later steps
 * assume the tables and seed rows of earlier ones, so the order matters. Two static helpers open
 * the database briefly to report its file and stored version.
 */
package net.soltedex.gasi.statastic.basketball.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Owns the database name and target version, and runs the ordered migration steps against the open
 * database. The Context it is built with supplies localized seed strings and a resource integer
 * that the steps write into rows and column defaults.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Physical table names. TABLE_IMAGE further down maps to the table called "logo", not "image".
     */
    public static final String TABLE_TEAM = "team";
    public static final String TABLE_PLAYER = "player";
    public static final String TABLE_GAME = "game";
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_SEASON = "season";
    public static final String TABLE_EVENTBUTTON_ASSIGNMENT = "eventbutton_assignment";
    /**
     * Button id and enum-name columns of the button table created in version 98; seed rows pair
     * ids such as "eventbutton_0" with EventType name() values.
     */
    public static final String COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID = "buttonid";
    public static final String COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME = "eventtype_name";
    /**
     * Primary key column shared by every table; each create statement declares it as integer
     * primary key autoincrement.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Several constants across tables resolve to the same column text ("name", "creation_date",
     * "is_archived", "league_id", "team_id", "default_nr_players_on_field"); which table a query
     * targets decides what they mean.
     */
    public static final String COLUMN_TEAM_NAME = "name";
    public static final String COLUMN_TEAM_PRIMARY_COLOR = "primary_color";
    public static final String COLUMN_TEAM_SECONDARY_COLOR = "secondary_color";
    public static final String COLUMN_TEAM_LOGO_LOCAL_URI = "logo_local_uri";
    public static final String COLUMN_TEAM_LOGO_PUBLIC_URI = "logo_public_uri";
    public static final String COLUMN_TEAM_LOGO_ID = "logo_id";
    public static final String COLUMN_TEAM_IS_ARCHIVED = "is_archived";
    public static final String COLUMN_TEAM_COACH_NAME = "coach_name";
    public static final String COLUMN_TEAM_ASSISTANT_COACH_NAME = "assistant_coach_name";
    /**
     * Defaults to UNDEF_CAPTAIN_ID for teams that existed before version 159.
     */
    public static final String COLUMN_TEAM_CAPTAIN_PLAYER_ID = "captain_player_id";
    public static final String COLUMN_PLAYER_JERSEY_NR = "jersey_number";
    public static final String COLUMN_PLAYER_NAME = "name";
    public static final String COLUMN_PLAYER_IMAGE_LOCAL_URI = "image_local_uri";
    public static final String COLUMN_PLAYER_IMAGE_PUBLIC_URI = "image_public_uri";
    public static final String COLUMN_PLAYER_IMAGE_ID = "image_id";
    public static final String COLUMN_PLAYER_TEAM_ID = "team_id";
    /**
     * Stored as integer 1 or 0 by the version 1 seed rows, unlike COLUMN_PLAYER_AVAILABLE_TODAY,
     * which is text.
     */
    public static final String COLUMN_PLAYER_ACTIVE = "active";
    public static final String COLUMN_PLAYER_IS_ARCHIVED = "is_archived";
    /**
     * Text column defaulting to ACTIVE_STRING_VALUE ("1"), added in version 157.
     */
    public static final String COLUMN_PLAYER_AVAILABLE_TODAY = "available_today";
    public static final String COLUMN_GAME_DEFAULT_NR_OF_PLAYERS_ON_FIELD = "default_nr_players_on_field";
    public static final String COLUMN_GAME_CREATION_DATE = "creation_date";
    public static final String COLUMN_GAME_HOME_TEAM_ID = "home_team_id";
    /**
     * Filled from the home team id for games that existed before version 117; later rows that omit
     * it keep the default -2.
     */
    public static final String COLUMN_GAME_MY_TEAM_ID = "my_team_id";
    /**
     * The constant is named "away" but the physical column is "opponent_team_id";
     * COLUMN_GAME_SCORE_AWAY likewise maps to "score_opponent".
     */
    public static final String COLUMN_GAME_AWAY_TEAM_ID = "opponent_team_id";
    public static final String COLUMN_GAME_SCORE_HOME = "score_home";
    public static final String COLUMN_GAME_SCORE_AWAY = "score_opponent";
    public static final String COLUMN_GAME_CONTRACTOR = "contractor";
    public static final String COLUMN_GAME_LOCATION = "location";
    public static final String COLUMN_GAME_QUARTER_COUNT = "quarter_count";
    public static final String COLUMN_GAME_QUARTER_DURATION_SECONDS = "quarter_duration_seconds";
    public static final String COLUMN_GAME_OVERTIME_PERIOD_COUNT = "overtime_period_count";
    public static final String COLUMN_GAME_OVERTIME_PERIOD_DURATION_SECONDS = "overtime_period_duration_seconds";
    public static final String COLUMN_GAME_QUARTER_TIME_PASSED_SECONDS = "quarter_time_passed_seconds";
    public static final String COLUMN_GAME_CURRENT_QUARTER_INDEX = "current_quarter_index";
    /**
     * Holds the text 'true' by default rather than an integer, while COLUMN_GAME_IS_ARCHIVED holds
     * integer 0.
     */
    public static final String COLUMN_GAME_IS_OPEN = "is_open";
    public static final String COLUMN_GAME_IS_ARCHIVED = "is_archived";
    /**
     * Text column defaulting to '0 : 0' for games that existed before version 6.
     */
    public static final String COLUMN_GAME_SCORES_PER_PERIOD = "scores_per_period";
    public static final String COLUMN_GAME_FIREBASE_DOC_ID = "firebase_doc_id";
    public static final String COLUMN_GAME_INCLUDE_IN_SAISON_STATS = "include_game_in_saison_stats";
    public static final String COLUMN_GAME_PERIOD_AND_TIME_FORMATTED = "period_and_time_formatted";
    /**
     * These four columns, and the two event CSV columns below, are plain text with no default, so
     * rows older than versions 243 and 244 read them as NULL.
     */
    public static final String COLUMN_GAME_STARTING_HOME_PLAYER_IDS_CSV = "starting_home_player_ids_csv";
    public static final String COLUMN_GAME_CLOSING_HOME_PLAYER_IDS_CSV = "closing_home_player_ids_csv";
    public static final String COLUMN_GAME_STARTING_AWAY_PLAYER_IDS_CSV = "starting_away_player_ids_csv";
    public static final String COLUMN_GAME_CLOSING_AWAY_PLAYER_IDS_CSV = "closing_away_player_ids_csv";
    public static final String COLUMN_EVENT_GAME_ID = "game_id";
    public static final String COLUMN_EVENT_CREATION_TIME_SECONDS = "creation_time_seconds";
    public static final String COLUMN_EVENT_QUARTER_INDEX = "quarter_index";
    public static final String COLUMN_EVENT_SCORE = "score";
    public static final String COLUMN_EVENT_PLAYER_ID = "player_id";
    public static final String COLUMN_EVENT_TYPE = "type";
    /**
     * Declared with type name "long", which has no "INT" in it, so SQLite gives it NUMERIC
     * affinity; whole numbers are still stored as integers.
     */
    public static final String COLUMN_EVENT_RELATED_EVENT_ID = "related_event_id";
    public static final String COLUMN_EVENT_RELATIVE_COURT_POSITION_X = "relative_position_x";
    public static final String COLUMN_EVENT_RELATIVE_COURT_POSITION_Y = "relative_position_y";
    public static final String COLUMN_EVENT_ACTIVE_HOME_PLAYER_IDS_CSV = "active_home_player_ids_csv";
    public static final String COLUMN_EVENT_ACTIVE_AWAY_PLAYER_IDS_CSV = "active_away_player_ids_csv";
    /**
     * Table name is "logo"; it has only an id and a BLOB column, created in version 194.
     */
    public static final String TABLE_IMAGE = "logo";
    public static final String COLUMN_IMAGE_BITMAP = "bitmap";
    public static final String COLUMN_SEASON_CREATION_DATE = "creation_date";
    public static final String COLUMN_SEASON_DATE_FROM = "date_from";
    public static final String COLUMN_SEASON_DATE_TO = "date_to";
    /**
     * Text column; the schema puts no structure on how several team ids are packed into it.
     */
    public static final String COLUMN_SEASON_TEAM_IDS = "team_ids";
    public static final String COLUMN_SEASON_NAME = "name";
    public static final String COLUMN_SEASON_LEAGUE_ID = "league_id";
    public static final String TABLE_LEAGUE = "league";
    /**
     * Join table between teams and leagues; one row per pairing, with no uniqueness constraint on
     * the pair.
     */
    public static final String TABLE_TEAM_2_LEAGUE = "team_2_league";
    public static final String COLUMN_LEAGUE_NAME = "league_name";
    public static final String COLUMN_LEAGUE_CREATION_DATE = "creation_date";
    public static final String COLUMN_LEAGUE_DEFAULT_NR_OF_PLAYERS_ON_FIELD = "default_nr_players_on_field";
    public static final String COLUMN_TEAM_2_LEAGUE_LEAGUE_ID = "league_id";
    public static final String COLUMN_TEAM_2_LEAGUE_TEAM_ID = "team_id";
    /**
     * Holds one row per statistics column identifier with an order index; version 205 seeds
     * indices 0 through 34.
     */
    public static final String TABLE_STATISTICS_COLUMN = "statistics_column";
    public static final String COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME = "identifier_name";
    public static final String COLUMN_STATISTICS_COLUMN_ORDER_INDEX = "order_index";

    /**
     * Id of the seeded default away team and of the team the seeded away players belong to;
     * version 4 colours that row, and version 117 adds more players to it.
     */
    public static int AWAYTEAM_DEFAULT_ID = -1;
    /**
     * Column default for the team captain, written as the quoted text '-1000'; the integer
     * column's affinity stores it as the number -1000.
     */
    public static final int UNDEF_CAPTAIN_ID = -1000;
    /**
     * The text flag values for text columns such as available_today; version 157 uses
     * ACTIVE_STRING_VALUE as that column's default.
     */
    public static final String ACTIVE_STRING_VALUE = "1";
    public static final String INACTIVE_STRING_VALUE = "0";

    /**
     * Both equal -1, matching the column defaults for logo_id (version 194) and image_id (version
     * 206), so rows without an image compare equal to these constants.
     */
    public final static long META_TEAM_UNDEFINED_IMAGE_ID = -1;
    public final static long META_PLAYER_UNDEFINED_IMAGE_ID = -1;
    /**
     * File name handed to SQLiteOpenHelper; getDbFile also joins it into its fallback paths.
     */
    private static final String DATABASE_NAME = "statastic.db";
    /**
     * Target schema version. The highest step in onUpgrade is 244, so raising this above 244
     * without adding a step changes only the stored version number.
     */
    private static final int DATABASE_VERSION = 259;
    private static final String TAG = MySQLiteHelper.class.getCanonicalName();
    /**
     * Used by migration steps for localized seed text and the players-on-field resource, and
     * returned by getContext.
     */
    private final Context context;

    /**
     * The null factory argument makes SQLiteOpenHelper use its default cursor factory; nothing is
     * opened until a get...Database call.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Returns the database file, trying three candidate paths in order and returning the first
     * readable one. If none is readable it logs all three and still returns the third path, so
     * callers should not assume the result exists.
     */
    public static File getDbFile(Context ctx) {
        MySQLiteHelper helper = new MySQLiteHelper(ctx);
        // Opening runs onCreate or onUpgrade if needed, so the file at db.getPath() exists by the
        // time the first candidate is checked.
        SQLiteDatabase db = helper.getReadableDatabase();
        File openedDbFile = new File(db.getPath());
        // The connection is closed before the file is checked, so callers get a file that no
        // connection opened here still holds.
        helper.close();
        if (openedDbFile.canRead()) {
            return openedDbFile;
        }
        // Second candidate: the standard per-app database location resolved by the Context.
        File contextDbFile = ctx.getDatabasePath(DATABASE_NAME);
        if (contextDbFile.canRead()) {
            return contextDbFile;
        }
        File data = Environment.getDataDirectory();
        // Third candidate built by hand as <data dir>/data/<package name>/databases/statastic.db.
        File dataDirDbFile = new File(data, "/data/" + ctx.getPackageName() + "/databases/" + DATABASE_NAME);
        if (dataDirDbFile.canRead()) {
            return dataDirDbFile;
        }
        Log.d(TAG, "f1: " + openedDbFile.getAbsolutePath() + "\n"
                + "f2: " + contextDbFile.getAbsolutePath()
                + "\n" + "f3: " + dataDirDbFile.getAbsolutePath());
        // Reached only when all three candidates are unreadable; the returned path may not exist.
        return dataDirDbFile;
    }

    /**
     * Opens the database just long enough to read its stored user_version. Because opening runs
     * any pending onCreate or onUpgrade first, the value returned is the version after those
     * migrations.
     */
    public static int getDbVersion(Context ctx) {
        MySQLiteHelper helper = new MySQLiteHelper(ctx);
        SQLiteDatabase db = helper.getReadableDatabase();
        int version = db.getVersion();
        helper.close();
        return version;
    }

    /**
     * Builds a new database by replaying every migration from version 0, so a fresh install ends
     * up with the same tables, seed rows and defaults as a device upgraded step by step.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        onUpgrade(database, 0, DATABASE_VERSION);
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws. Here
     * the call only logs, the newer schema stays unchanged, and the helper then records the lower
     * version number.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "Not downgrading database from version " + oldVersion + " to " + newVersion + ".");
    }

    /**
     * Applies each migration step whose version lies in (oldVersion, newVersion], one at a time in
     * ascending order. Example: stored version 240 and target 259 run steps 241, 243 and 244;
     * numbers without a step, such as 242 or 245 to 259, do nothing. Any exception from execSQL
     * propagates to the caller that opened the database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
        If you add an upgrade require it to:
        1. set the database version with DATABASE_VERSION
        2. add a method called upgradeToVersionX
        3. add if condition in onUpgrade() in the for loop
         */
        Log.d(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + "!");

        // Stops when oldVersion is already at or above newVersion. onCreate passes 0, so this
        // never blocks a fresh install.
        if (oldVersion + 1 > newVersion) {
            Log.d(MySQLiteHelper.class.getName(),
                    "Schema is up to date!");
            return;
        }
        // Steps use independent ifs, not else-ifs, but each i matches at most one step, so every
        // step runs at most once per call.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            // Each step runs against the schema left by all lower steps; for example, step 4
            // colours the team row that step 1 inserted, and step 117 renames player -1 from step
            // 1.
            if (i == 1) {
                upgradeToVersion1(db);
            }
            if (i == 2) {
                upgradeToVersion2(db);
            }
            if (i == 3) {
                upgradeToVersion3(db);
            }
            if (i == 4) {
                upgradeToVersion4(db);
            }
            if (i == 5) {
                upgradeToVersion5(db);
            }
            if (i == 6) {
                upgradeToVersion6(db);
            }
            // Version numbers jump (6 to 65, 72 to 98, and so on); versions in between have no
            // schema change.
            if (i == 65) {
                upgradeToVersion65(db);
            }
            if (i == 68) {
                upgradeToVersion68(db);
            }
            if (i == 72) {
                upgradeToVersion72(db);
            }
            if (i == 98) {
                upgradeToVersion98(db);
            }
            if (i == 111) {
                updateToVersion111(db);
            }
            if (i == 113) {
                updateToVersion113(db);
            }
            if (i == 114) {
                updateToVersion114(db);
            }
            if (i == 117) {
                updateToVersion117(db);
            }
            if (i == 119) {
                updateToVersion119(db);
            }
            if (i == 120) {
                updateToVersion120(db);
            }
            if (i == 121) {
                updateToVersion121(db);
            }
            if (i == 157) {
                updateToVersion157(db);
            }
            if (i == 159) {
                updateToVersion159(db);
            }
            if (i == 160) {
                updateToVersion160(db);
            }
            if (i == 163) {
                updateToVersion163(db);
            }
            if (i == 174) {
                updateToVersion174(db);
            }
            if (i == 190) {
                updateToVersion190(db);
            }
            if (i == 191) {
                updateToVersion191(db);
            }
            if (i == 194) {
                updateToVersion194(db);
            }
            if (i == 198) {
                updateToVersion198(db);
            }
            if (i == 204) {
                upgradeToVersion204(db);
            }
            if (i == 205) {
                upgradeToVersion205(db);
            }
            if (i == 206) {
                upgradeToVersion206(db);
            }
            if (i == 229) {
                upgradeToVersion229(db);
            }
            if (i == 230) {
                upgradeToVersion230(db);
            }
            if (i == 234) {
                upgradeToVersion234(db);
            }
            if (i == 235) {
                upgradeToVersion235(db);
            }
            if (i == 241) {
                upgradeToVersion241(db);
            }
            if (i == 243) {
                upgradeToVersion243(db);
            }
            if (i == 244) {
                upgradeToVersion244(db);
            }
        }
    }


    /**
     * Creates the first two tables and seeds a default away team (id AWAYTEAM_DEFAULT_ID, -1) and
     * home team (id 0), one away player and six home players. Team and player names come from the
     * Context's string resources in the current locale when the step runs.
     */
    private void upgradeToVersion1(SQLiteDatabase database) {

        // execute statements, that should be executed when updating from version 0 to version 1
        database.execSQL("create table " + TABLE_TEAM + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_TEAM_NAME + " text not null);");

        // Player-to-team linkage is only an integer column; no foreign key is declared, so the
        // schema does not check that team_id exists.
        database.execSQL("create table " + TABLE_PLAYER + "(" + COLUMN_ID
                + " integer primary key autoincrement, " + COLUMN_PLAYER_TEAM_ID
                + " integer not null,"
                + COLUMN_PLAYER_NAME + " text not null,"
                + COLUMN_PLAYER_JERSEY_NR + " text not null,"
                + COLUMN_PLAYER_ACTIVE + " integer not null);");

        // Explicit ids are inserted into autoincrement keys; generated ids for later rows continue
        // above the largest id stored here.
        String[] createStatements = new String[]
                {
                        "insert into " + TABLE_TEAM + " (" + COLUMN_ID + ", " + COLUMN_TEAM_NAME + ") "
                                + "values (" + AWAYTEAM_DEFAULT_ID + ", '" + context.getString(R.string.text_away_team_default) + "');",
                        "insert into " + TABLE_TEAM + " (" + COLUMN_ID + ", " + COLUMN_TEAM_NAME + ") "
                                + "values (0, '" + context.getString(R.string.text_home_team_default) + "');",
                };

        for (String sql : createStatements) {
            database.execSQL(sql);
        }

        // Home players get this base name plus a suffix letter a to f, jersey numbers 4 to 9, and
        // the last one (id 5) is stored inactive (active = 0).
        String playerDefaultName = context.getString(R.string.text_player_default_name);
        // The first row gives player id -1 to the away team with jersey 'X'; ids 0 to 5 go to home
        // team 0.
        String[] createPlayerStatements = new String[]
                {
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + (-1) + ", " + AWAYTEAM_DEFAULT_ID + ", '" + context.getString(R.string.text_away_player_default_name) + "', 'X', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + 0 + ", " + 0 + ", '" + playerDefaultName + "a', '4', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + 1 + ", " + 0 + ", '" + playerDefaultName + "b', '5', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + 2 + ", " + 0 + ", '" + playerDefaultName + "c', '6', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + 3 + ", " + 0 + ", '" + playerDefaultName + "d', '7', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + 4 + ", " + 0 + ", '" + playerDefaultName + "e', '8', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + 5 + ", " + 0 + ", '" + playerDefaultName + "f', '9', 0);",
                };

        for (String sql : createPlayerStatements) {
            database.execSQL(sql);
        }
    }

    /**
     * Creates the game and event tables. An event references its game and player only through
     * integer columns; score is the only nullable column.
     */
    private void upgradeToVersion2(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 1 to version 2

        database.execSQL("create table " + TABLE_GAME + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_GAME_HOME_TEAM_ID + " integer not null,"
                + COLUMN_GAME_AWAY_TEAM_ID + " integer not null,"
                + COLUMN_GAME_CREATION_DATE + " text not null,"
                + COLUMN_GAME_QUARTER_COUNT + " integer not null,"
                + COLUMN_GAME_QUARTER_DURATION_SECONDS + " integer not null,"
                + COLUMN_GAME_QUARTER_TIME_PASSED_SECONDS + " integer not null,"
                + COLUMN_GAME_CURRENT_QUARTER_INDEX + " integer not null);");

        // The event type is stored as text, and score may be NULL for events that carry no points.
        database.execSQL("create table " + TABLE_EVENT + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_EVENT_GAME_ID + " integer not null, "
                + COLUMN_EVENT_PLAYER_ID + " integer not null, "
                + COLUMN_EVENT_TYPE + " text not null, "
                + COLUMN_EVENT_CREATION_TIME_SECONDS + " integer not null, "
                + COLUMN_EVENT_QUARTER_INDEX + " integer not null, "
                + COLUMN_EVENT_SCORE + " integer "
                + ");");

    }

    /**
     * Adds home and opponent scores. SQLite needs a non-null default to add a NOT NULL column, so
     * existing games get 0 : 0.
     */
    private void upgradeToVersion3(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 2 to version 3

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_SCORE_HOME + " integer default 0 not null");
        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_SCORE_AWAY + " integer default 0 not null");

    }

    /**
     * Adds team colours with defaults white and orange for every existing team, then sets the
     * seeded away team's secondary colour to blue so the two default teams differ.
     */
    private void upgradeToVersion4(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 3 to version 4

        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_PRIMARY_COLOR + " text default 'white' not null");
        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_SECONDARY_COLOR + " text default 'orange' not null");

        // Matches only the row with id AWAYTEAM_DEFAULT_ID; if step 1 had not inserted it, the
        // update changes nothing.
        database.execSQL("update " + TABLE_TEAM + " set " + COLUMN_TEAM_SECONDARY_COLOR + " = 'blue' where " + COLUMN_ID + " = " + AWAYTEAM_DEFAULT_ID);

    }

    /**
     * Adds the open flag as text defaulting to 'true', so every game that existed before this step
     * counts as open.
     */
    private void upgradeToVersion5(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 4 to version 5

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_IS_OPEN + " text default 'true' not null");

    }

    /**
     * Adds per-period scores as text defaulting to '0 : 0' for existing games.
     */
    private void upgradeToVersion6(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 5 to version 6

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_SCORES_PER_PERIOD + " text default '0 : 0' not null");

    }

    /**
     * Rewrites every game's creation_date as its first ten characters, a space and its last five
     * characters. SQLite's substr with start 0 counts the position before the first character, so
     * substr(x, 0, 11) yields ten characters; for a 19-character value the result has 16
     * characters. Values shorter than ten characters come out with overlapping pieces.
     */
    private void upgradeToVersion65(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 6 to version 65

        String update = "update " + TABLE_GAME + " set " + COLUMN_GAME_CREATION_DATE + " = substr(" + COLUMN_GAME_CREATION_DATE + ", 0, 11) || ' ' || substr(" + COLUMN_GAME_CREATION_DATE + ", -5)";
        // Logs the exact SQL before running it.
        Log.d("MySQLHelper", update);
        database.execSQL(update);

    }

    /**
     * Creates the season table; date_to, team_ids and name may be NULL, while date_from and
     * creation_date are required.
     */
    private void upgradeToVersion68(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 65 to version 68

        database.execSQL("create table " + TABLE_SEASON + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_SEASON_DATE_FROM + " text not null,"
                + COLUMN_SEASON_DATE_TO + " text,"
                + COLUMN_SEASON_CREATION_DATE + " text not null,"
                + COLUMN_SEASON_TEAM_IDS + " text,"
                + COLUMN_SEASON_NAME + " text"
                + ");");

    }

    /**
     * Adds nullable court coordinates to events, so events that existed before this step have NULL
     * positions. It also switches on position recording for the Score3 event type in the app
     * settings, which happens on fresh installs as well because onCreate replays this step.
     */
    private void upgradeToVersion72(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 68 to version 72

        database.execSQL("alter table " + TABLE_EVENT + " add column " + COLUMN_EVENT_RELATIVE_COURT_POSITION_X + " real");
        database.execSQL("alter table " + TABLE_EVENT + " add column " + COLUMN_EVENT_RELATIVE_COURT_POSITION_Y + " real");
        // Uses getContext(), which returns the same Context the other steps read from the field.
        Settings.setRecordCourtPositionForEvent(getContext(), EventType.Score3, true);

    }

    /**
     * Creates the button-to-event table and seeds buttons eventbutton_0 to eventbutton_13 with one
     * EventType each. Rows store the enum constant's name(), so renaming a constant would leave
     * stored rows naming a constant that no longer exists.
     */
    private void upgradeToVersion98(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 72 to version 98

        database.execSQL("create table " + TABLE_EVENTBUTTON_ASSIGNMENT + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + " text,"
                + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + " text"
                + ");");

        // Fourteen rows, button ids 0 to 13; steps in version 204 continue the numbering at 14.
        String[] createStatements = new String[]
                {
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_0', '" + EventType.Score3.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_1', '" + EventType.Score2.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_2', '" + EventType.Score1.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_3', '" + EventType.Attempt3.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_4', '" + EventType.Attempt2.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_5', '" + EventType.Attempt1.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_6', '" + EventType.OffensiveRebound.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_7', '" + EventType.DefensiveRebound.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_8', '" + EventType.Assist.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_9', '" + EventType.Block.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_10', '" + EventType.Steal.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_11', '" + EventType.TurnOver.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_12', '" + EventType.Foul.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_13', '" + EventType.Awesome.name() + "');",
                };

        for (String sql : createStatements) {
            database.execSQL(sql);
        }

    }

    /**
     * Adds a nullable document id column to games; existing games read NULL.
     */
    private void updateToVersion111(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 98 to version 111

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_FIREBASE_DOC_ID + " text");

    }

    /**
     * Adds a nullable local logo URI to teams; version 114 adds the public URI separately.
     */
    private void updateToVersion113(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 111 to version 113

        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_LOGO_LOCAL_URI + " text");

    }

    private void updateToVersion114(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 113 to version 114

        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_LOGO_PUBLIC_URI + " text");

    }

    /**
     * Adds my_team_id and sets it to the home team for every existing game, then reshapes the
     * seeded away team's players.
     */
    private void updateToVersion117(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 114 to version 117

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_MY_TEAM_ID + " integer default -2");
        // The -2 default works as a marker: only rows that just received the default are
        // overwritten. Example: a game with home_team_id 0 gets my_team_id 0. Rows inserted later
        // that omit my_team_id keep -2, because this update runs only once.
        database.execSQL("update " + TABLE_GAME + " set " + COLUMN_GAME_MY_TEAM_ID + " = " + COLUMN_GAME_HOME_TEAM_ID + " where " + COLUMN_GAME_MY_TEAM_ID + " = -2");

        // Localized again at the time this step runs, so the names may differ from those written
        // in step 1 if the locale changed in between.
        String playerDefaultName = context.getString(R.string.text_player_default_name);
        // Renames away player -1 to the base name plus "4" with jersey 4, then inserts away
        // players -2 to -6 with suffixes a to e and jerseys 5 to 9; -6 is inactive. Afterwards the
        // away team has six players, ids -1 to -6, like the six home players 0 to 5.
        String[] createPlayerStatements = new String[]
                {
                        "update " + TABLE_PLAYER + " set " + COLUMN_PLAYER_NAME + " = '" + playerDefaultName + "4', " + COLUMN_PLAYER_JERSEY_NR + " = '4'  where " + COLUMN_ID + " = -1",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + (-2) + ", " + AWAYTEAM_DEFAULT_ID + ", '" + playerDefaultName + "a', '5', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + (-3) + ", " + AWAYTEAM_DEFAULT_ID + ", '" + playerDefaultName + "b', '6', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + (-4) + ", " + AWAYTEAM_DEFAULT_ID + ", '" + playerDefaultName + "c', '7', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + (-5) + ", " + AWAYTEAM_DEFAULT_ID + ", '" + playerDefaultName + "d', '8', 1);",
                        "insert into " + TABLE_PLAYER + " (" + COLUMN_ID + ", " + COLUMN_PLAYER_TEAM_ID + ", " + COLUMN_PLAYER_NAME + ", " + COLUMN_PLAYER_JERSEY_NR + ", " + COLUMN_PLAYER_ACTIVE + ") "
                                + "values (" + (-6) + ", " + AWAYTEAM_DEFAULT_ID + ", '" + playerDefaultName + "e', '9', 0);",
                };

        for (String sql : createPlayerStatements) {
            database.execSQL(sql);
        }

    }

    /**
     * Adds overtime period count and duration, both defaulting to 0, so existing games have no
     * overtime.
     */
    private void updateToVersion119(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 117 to version 119

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_OVERTIME_PERIOD_COUNT + " integer default 0");
        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_OVERTIME_PERIOD_DURATION_SECONDS + " integer default 0");

    }

    /**
     * Adds a text flag defaulting to 'true', so every existing game is included in season
     * statistics.
     */
    private void updateToVersion120(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 119 to version 120

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_INCLUDE_IN_SAISON_STATS + " text default 'true' not null");

    }

    /**
     * Adds a nullable text column; existing games read NULL until something writes it.
     */
    private void updateToVersion121(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 120 to version 121

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_PERIOD_AND_TIME_FORMATTED + " text");

    }

    /**
     * Adds available_today as text defaulting to "1" and NOT NULL, so every existing player starts
     * available.
     */
    private void updateToVersion157(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 121 to version 157

        database.execSQL("alter table " + TABLE_PLAYER + " add column " + COLUMN_PLAYER_AVAILABLE_TODAY + " text default '" + ACTIVE_STRING_VALUE + "' not null");

    }

    /**
     * Adds captain and coach fields to teams; the NOT NULL constraints are allowed only because
     * each column has a default.
     */
    private void updateToVersion159(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 157 to version 159

        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_CAPTAIN_PLAYER_ID + " integer default '" + UNDEF_CAPTAIN_ID + "' not null");
        // Both coach names default to the empty string rather than NULL.
        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_COACH_NAME + " text default '' not null");
        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_ASSISTANT_COACH_NAME + " text default '' not null");

    }

    /**
     * Adds contractor text with default ''; unlike the coach columns it is not NOT NULL, so later
     * inserts may still store NULL.
     */
    private void updateToVersion160(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 159 to version 160

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_CONTRACTOR + " text default ''");

    }

    /**
     * Adds location text with default '', nullable like contractor.
     */
    private void updateToVersion163(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 160 to version 163

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_LOCATION + " text default ''");

    }

    /**
     * Strips one leading '<' and one trailing '>' from player names. Example: "<Ann>" (length 5)
     * first becomes substr from position 2 for 4 characters, "Ann>", then substr from position 1
     * for 3 characters, "Ann".
     */
    private void updateToVersion174(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 163 to version 174

        database.execSQL("update " + TABLE_PLAYER + " set " + COLUMN_PLAYER_NAME + " = substr(" + COLUMN_PLAYER_NAME + ", 2, length(" + COLUMN_PLAYER_NAME + ")-1)"
                + " where substr(" + COLUMN_PLAYER_NAME + ", 1, 1) = '<'");
        // Runs after the first update, so it measures the already shortened name; a name that was
        // just "<" became empty and no longer matches here.
        database.execSQL("update " + TABLE_PLAYER + " set " + COLUMN_PLAYER_NAME + " = substr(" + COLUMN_PLAYER_NAME + ", 1, length(" + COLUMN_PLAYER_NAME + ")-1)"
                + " where substr(" + COLUMN_PLAYER_NAME + ", -1, 1) = '>'");

    }

    /**
     * Creates the league table and the team-to-league join table; neither has foreign keys or a
     * unique pair constraint.
     */
    private void updateToVersion190(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 174 to version 190

        database.execSQL("create table " + TABLE_LEAGUE + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_LEAGUE_NAME + " text not null,"
                + COLUMN_LEAGUE_CREATION_DATE + " text not null"
                + ");");

        database.execSQL("create table " + TABLE_TEAM_2_LEAGUE + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_TEAM_2_LEAGUE_TEAM_ID + " integer not null,"
                + COLUMN_TEAM_2_LEAGUE_LEAGUE_ID + " integer not null"
                + ");");

    }

    /**
     * Adds league_id to seasons with default -200, so existing seasons point to no league id
     * stored in the league table, whose generated ids start at 1.
     */
    private void updateToVersion191(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 190 to version 191

        database.execSQL("alter table " + TABLE_SEASON + " add column " + COLUMN_SEASON_LEAGUE_ID + " integer default -200");

    }

    /**
     * Adds the team logo reference defaulting to -1 (META_TEAM_UNDEFINED_IMAGE_ID) and creates the
     * "logo" table that holds image bytes in a BLOB.
     */
    private void updateToVersion194(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 191 to version 194

        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_LOGO_ID + " integer default -1");

        database.execSQL("create table " + TABLE_IMAGE + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_IMAGE_BITMAP + " BLOB);");

    }

    /**
     * Adds a nullable related-event reference; existing events read NULL.
     */
    private void updateToVersion198(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 194 to version 198

        database.execSQL("alter table " + TABLE_EVENT + " add column " + COLUMN_EVENT_RELATED_EVENT_ID + " long");

    }

    /**
     * Seeds three more buttons, eventbutton_14 to eventbutton_16, each mapped to
     * EventType.NoEvent, continuing the numbering from version 98.
     */
    private void upgradeToVersion204(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 198 to version 204

        String[] createStatements = new String[]
                {
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_14', '" + EventType.NoEvent.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_15', '" + EventType.NoEvent.name() + "');",
                        "insert into " + TABLE_EVENTBUTTON_ASSIGNMENT + " (" + COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + ", " + COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME + ") "
                                + "values ('eventbutton_16', '" + EventType.NoEvent.name() + "');",
                };

        for (String sql : createStatements) {
            database.execSQL(sql);
        }

    }

    /**
     * Creates the statistics column table and seeds 35 rows with order indices 0 to 34.
     */
    private void upgradeToVersion205(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 204 to version 205

        database.execSQL("create table " + TABLE_STATISTICS_COLUMN + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + " text,"
                + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + " integer);");

        // Each identifier is joined into the SQL by string concatenation, so the stored text is
        // its toString() value, and code reading these rows has to map that text back. The
        // order_index values give the default column sequence, starting with PlayerOrTeamName at 0
        // and ending with GamesPlayed at 34.
        String[] createStatements = new String[]
                {
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.PlayerOrTeamName + "', 0);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.TimePlayed + "', 1);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score + "', 2);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.TotalRebound + "', 3);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Assist + "', 4);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Steal + "', 5);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.TurnOver + "', 6);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.TurnOverForced + "', 7);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.TurnOverFundamental + "', 8);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Block + "', 9);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.FieldGoalMade + "', 10);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.FieldGoalAttempt + "', 11);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.FieldGoalRelative + "', 12);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score3Made + "', 13);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score3Attempt + "', 14);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score3Relative + "', 15);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score2Made + "', 16);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score2Attempt + "', 17);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score2Relative + "', 18);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score1Made + "', 19);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score1Attempt + "', 20);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Score1Relative + "', 21);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.OffensiveRebound + "', 22);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.DefensiveRebound + "', 23);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.DoubleDribbling + "', 24);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Traveling + "', 25);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Foul + "', 26);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.FoulTechnical + "', 27);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.FoulUnsportsmanlike + "', 28);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.FoulReceived + "', 29);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.Awesome + "', 30);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.NbaEfficiency + "', 31);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.PerformanceIndexRating + "', 32);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.PlusMinusIndex + "', 33);",
                        "insert into " + TABLE_STATISTICS_COLUMN + " (" + COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + ", " + COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ") "
                                + "values ('" + ColumnIdentifier.GamesPlayed + "', 34);",
                };

        for (String sql : createStatements) {
            database.execSQL(sql);
        }

    }

    /**
     * Adds player image columns mirroring the team logo columns: two nullable URIs and an image
     * id.
     */
    private void upgradeToVersion206(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 205 to version 206

        database.execSQL("alter table " + TABLE_PLAYER + " add column " + COLUMN_PLAYER_IMAGE_LOCAL_URI + " text");
        database.execSQL("alter table " + TABLE_PLAYER + " add column " + COLUMN_PLAYER_IMAGE_PUBLIC_URI + " text");
        // Defaults to -1, equal to META_PLAYER_UNDEFINED_IMAGE_ID, so existing players have no
        // image.
        database.execSQL("alter table " + TABLE_PLAYER + " add column " + COLUMN_PLAYER_IMAGE_ID + " integer default -1");

    }

    /**
     * The default is read from the integer resource when this step runs and written into the
     * schema as a literal, so changing the resource later does not change this column's default on
     * existing installs.
     */
    private void upgradeToVersion229(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 206 to version 229

        database.execSQL("alter table " + TABLE_LEAGUE + " add column " + COLUMN_LEAGUE_DEFAULT_NR_OF_PLAYERS_ON_FIELD + " integer default " + context.getResources().getInteger(R.integer.number_of_players_on_field));

    }

    /**
     * Same pattern for games: existing games receive the resource value at migration time as their
     * players-on-field count.
     */
    private void upgradeToVersion230(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 229 to version 230

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_DEFAULT_NR_OF_PLAYERS_ON_FIELD + " integer default " + context.getResources().getInteger(R.integer.number_of_players_on_field));

    }

    /**
     * Adds an integer archive flag for games, defaulting to 0 (not archived).
     */
    private void upgradeToVersion234(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 230 to version 234

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_IS_ARCHIVED + " integer default 0");

    }

    /**
     * Adds the same integer archive flag for teams, defaulting to 0.
     */
    private void upgradeToVersion235(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 234 to version 235

        database.execSQL("alter table " + TABLE_TEAM + " add column " + COLUMN_TEAM_IS_ARCHIVED + " integer default 0");

    }

    /**
     * Adds the same integer archive flag for players, defaulting to 0.
     */
    private void upgradeToVersion241(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 235 to version 241

        database.execSQL("alter table " + TABLE_PLAYER + " add column " + COLUMN_PLAYER_IS_ARCHIVED + " integer default 0");

    }

    /**
     * Adds two nullable text columns to events for the home and away player ids that were on
     * court, as CSV; events recorded earlier read NULL.
     */
    private void upgradeToVersion243(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 241 to version 243

        database.execSQL("alter table " + TABLE_EVENT + " add column " + COLUMN_EVENT_ACTIVE_HOME_PLAYER_IDS_CSV + " text");
        database.execSQL("alter table " + TABLE_EVENT + " add column " + COLUMN_EVENT_ACTIVE_AWAY_PLAYER_IDS_CSV + " text");

    }

    /**
     * Adds four nullable CSV columns to games for the starting and closing home and away player
     * ids; games recorded earlier read NULL in all four.
     */
    private void upgradeToVersion244(SQLiteDatabase database) {
        // execute statements, that should be executed when updating from version 243 to version 244

        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_STARTING_HOME_PLAYER_IDS_CSV + " text");
        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_CLOSING_HOME_PLAYER_IDS_CSV + " text");
        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_STARTING_AWAY_PLAYER_IDS_CSV + " text");
        database.execSQL("alter table " + TABLE_GAME + " add column " + COLUMN_GAME_CLOSING_AWAY_PLAYER_IDS_CSV + " text");

    }

    /**
     * Returns the Context passed to the constructor; step 72 reads it through this method.
     */
    public Context getContext() {
        return context;
    }
}
