/*
 * Copies a game's live state to Firestore as one document in "game", with "player" and "event"
 * subcollections under it. The Firestore document id is stored on the Game object through
 * setFirestoreGameDocId. updateGame makes it when it is empty, and addEvent, deleteEvent and
 * updatePlayers only log and return without it, so updateGame must run first. Every write is
 * asynchronous and its result is only logged. The one exception is a failed game update, which
 * creates a new game document with a new id.
 */
package net.soltedex.gasi.statastic.basketball.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.Team;

/*

1) -> Every time the Game gets initialized, a new game gets created in firebase

2) -> Every time the players get updated, all players for this game get deleted and then re-created
  (id, jersey nr., name, active, foul count, special foul count, home player flag)

3) -> Every time the Game gets updated (score, period, time, open/paused state etc.), the game document gets updated;
  if that fails, the game entry gets re-created

4) -> Every new event gets transferred to firestore as a new entry
*/

public class HelperFirestore {
    private static final String TAG = HelperFirestore.class.getCanonicalName();
    /**
     * addEvent, deleteEvent, deletePlayer, insertPlayer and updatePlayers use the literals "game",
     * "event" and "player" with the same values. Changing a constant alone would split the data.
     */
    static final String COLLECTION_GAME = "game";
    static final String COLLECTION_PLAYER = "player";
    static final String COLLECTION_EVENT = "event";
    /**
     * Field names in the game document. Both initGame and updateGame write them, so a renamed key
     * leaves the old field in existing documents.
     */
    static final String KEY_GAME_HOMETEAM_NAME = "homeTeamName";
    static final String KEY_GAME_AWAYTEAM_NAME = "opponentTeamName";
    static final String KEY_GAME_SCORE_HOME = "scoreHome";
    static final String KEY_GAME_SCORE_AWAY = "scoreOpponent";
    static final String KEY_GAME_PERIOD = "period";
    static final String KEY_GAME_PERIOD_TIME_LEFT_SECONDS = "periodTimeLeftSeconds";
    static final String KEY_GAME_PERIOD_TIME_PASSED_SECONDS = "periodTimePassedSeconds";
    static final String KEY_GAME_IS_GAME_OPEN = "isGameOpen";
    static final String KEY_GAME_IS_PAUSED = "isGamePaused";
    static final String KEY_GAME_CREATION_DATE_FORMATTED = "creationDateFormatted";
    static final String KEY_GAME_FIRST_EVENT_DATE_FORMATTED = "firstEventDateFormatted";
    static final String KEY_GAME_HOMETEAM_LOGO_URI = "homeTeamLogoUri";
    static final String KEY_GAME_AWAYTEAM_LOGO_URI = "opponentTeamLogoUri";
    static final String KEY_GAME_JERSEY_COLOR_MAIN_HOME = "jerseyColorMainHome";
    static final String KEY_GAME_JERSEY_COLOR_MAIN_AWAY = "jerseyColorMainAway";
    static final String KEY_GAME_JERSEY_COLOR_OVERLAY_HOME = "jerseyColorOverlayHome";
    static final String KEY_GAME_JERSEY_COLOR_OVERLAY_AWAY = "jerseyColorOverlayAway";

    /**
     * Player and event keys can share values such as "id" and "playername" because they live in
     * separate subcollections.
     */
    static final String KEY_PLAYER_ID = "id";
    static final String KEY_PLAYER_JERSEY_NR = "jerseyNr";
    static final String KEY_PLAYER_NAME = "playername";
    static final String KEY_PLAYER_ACTIVE = "active";
    static final String KEY_PLAYER_FOUL_COUNT = "foulCount";
    static final String KEY_PLAYER_IS_HOMEPLAYER = "isHomePlayer";
    static final String KEY_PLAYER_SPECIAL_FOUL_COUNT = "specialFoulCount";
    /**
     * deleteEvent finds events by this field, so the value written by addEvent must be the same
     * event.getId() passed when deleting.
     */
    static final String KEY_EVENT_ID = "id";
    static final String KEY_EVENT_TYPE = "type";
    static final String KEY_EVENT_NAME_I18N = "nameI18n";
    static final String KEY_EVENT_VALUE = "value";
    static final String KEY_EVENT_PLAYERNAME = "playername";
    static final String KEY_EVENT_IS_HOMETEAM = "isHometeam";

    private static void initGame(FirebaseFirestore db, Game game, Team homeTeam, Team awayTeam) {
        initGame(db, game, homeTeam, awayTeam, null);
    }

    /**
     * This overload never writes a first-event date. It either creates the document or updates the
     * one already recorded on the game.
     */
    public static void updateGame(FirebaseFirestore db, Game game, Team homeTeam, Team awayTeam) {
        if (TextUtils.isEmpty(game.getFirestoreGameDocId())) {
            initGame(db, game, homeTeam, awayTeam);
        } else {
            updateGame(db, game, homeTeam, awayTeam, null);
        }
    }

    /**
     * The period is stored as text with a 1-based index; index 0 of 4 periods gives "1/4". Unlike
     * updateGame, this writes the creation date but not the paused flag.
     */
    private static void initGame(FirebaseFirestore db, Game game, Team homeTeam, Team awayTeam, Date firstEventTime) {
        Map<String, Object> gameMap = new HashMap<>();
        gameMap.put(KEY_GAME_HOMETEAM_NAME, homeTeam.getName());
        gameMap.put(KEY_GAME_AWAYTEAM_NAME, awayTeam.getName());
        gameMap.put(KEY_GAME_SCORE_HOME, game.getScoreHome());
        gameMap.put(KEY_GAME_SCORE_AWAY, game.getScoreAway());
        gameMap.put(KEY_GAME_PERIOD, (game.getCurrentPeriodIndex()+1) + "/" + game.getPeriodCount());
        gameMap.put(KEY_GAME_PERIOD_TIME_LEFT_SECONDS, game.getPeriodTimeLeftSeconds());
        gameMap.put(KEY_GAME_PERIOD_TIME_PASSED_SECONDS, game.getPeriodTimePassedSeconds());
        gameMap.put(KEY_GAME_IS_GAME_OPEN, game.isOpen());
        gameMap.put(KEY_GAME_CREATION_DATE_FORMATTED, DtsHelper.format(null, game.getCreationDate(), "yyyy-MM-dd HH:mm"));
        gameMap.put(KEY_GAME_HOMETEAM_LOGO_URI, homeTeam.getLogoPublicUri());
        gameMap.put(KEY_GAME_AWAYTEAM_LOGO_URI, awayTeam.getLogoPublicUri());
        gameMap.put(KEY_GAME_JERSEY_COLOR_MAIN_HOME, homeTeam.getPrimaryColor());
        gameMap.put(KEY_GAME_JERSEY_COLOR_OVERLAY_HOME, homeTeam.getSecondaryColor());
        gameMap.put(KEY_GAME_JERSEY_COLOR_MAIN_AWAY, awayTeam.getPrimaryColor());
        gameMap.put(KEY_GAME_JERSEY_COLOR_OVERLAY_AWAY, awayTeam.getSecondaryColor());
        if (firstEventTime != null) {
            gameMap.put(KEY_GAME_FIRST_EVENT_DATE_FORMATTED, DtsHelper.format(null, firstEventTime, "yyyy-MM-dd HH:mm"));
        }

        // The doc id is made here and set at once, so an update before the write completes finds
        // it and does not add another game document.
        DocumentReference documentReference = db.collection(COLLECTION_GAME).document();
        // This replaces any earlier id. Later calls then target the new document, and the old
        // document and its subcollections stay where they are.
        game.setFirestoreGameDocId(documentReference.getId());
        documentReference.set(gameMap)
                .addOnSuccessListener(unused -> Log.d(TAG, "Game added with ID: " + documentReference.getId()))
                .addOnFailureListener(e -> Log.w(TAG, "Error adding Game", e));

    }

    /**
     * update() changes only the listed fields, so the creation date from initGame is kept. A null
     * firstEventTime leaves any stored first-event date as it was.
     */
    public static void updateGame(FirebaseFirestore db, Game game, Team homeTeam, Team awayTeam, Date firstEventTime) {
        String docId = game.getFirestoreGameDocId();
        if (TextUtils.isEmpty(docId)) {
            Log.e(TAG, "Game's firebase doc id is empty/null!");
            initGame(db, game, homeTeam, awayTeam, firstEventTime);
            return;
        }
        // Building the reference does no network call, so a missing document shows up only when
        // update() fails.
        DocumentReference gameRef = db.collection(COLLECTION_GAME).document(docId);

        Map<String, Object> gameMap = new HashMap<>();
        gameMap.put(KEY_GAME_HOMETEAM_NAME, homeTeam.getName());
                        gameMap.put(KEY_GAME_AWAYTEAM_NAME, awayTeam.getName());
        gameMap.put(KEY_GAME_SCORE_HOME, game.getScoreHome());
        gameMap.put(KEY_GAME_SCORE_AWAY, game.getScoreAway());
        gameMap.put(KEY_GAME_PERIOD, (game.getCurrentPeriodIndex()+1) + "/" + game.getPeriodCount());
        gameMap.put(KEY_GAME_PERIOD_TIME_LEFT_SECONDS, game.getPeriodTimeLeftSeconds());
        gameMap.put(KEY_GAME_PERIOD_TIME_PASSED_SECONDS, game.getPeriodTimePassedSeconds());
        gameMap.put(KEY_GAME_IS_GAME_OPEN, game.isOpen());
        gameMap.put(KEY_GAME_IS_PAUSED, game.isPaused());
        gameMap.put(KEY_GAME_HOMETEAM_LOGO_URI, homeTeam.getLogoPublicUri());
        gameMap.put(KEY_GAME_AWAYTEAM_LOGO_URI, awayTeam.getLogoPublicUri());
        gameMap.put(KEY_GAME_JERSEY_COLOR_MAIN_HOME, homeTeam.getPrimaryColor());
        gameMap.put(KEY_GAME_JERSEY_COLOR_OVERLAY_HOME, homeTeam.getSecondaryColor());
        gameMap.put(KEY_GAME_JERSEY_COLOR_MAIN_AWAY, awayTeam.getPrimaryColor());
        gameMap.put(KEY_GAME_JERSEY_COLOR_OVERLAY_AWAY, awayTeam.getSecondaryColor());
        if (firstEventTime != null) {
            gameMap.put(KEY_GAME_FIRST_EVENT_DATE_FORMATTED, DtsHelper.format(null, firstEventTime, "yyyy-MM-dd HH:mm"));
        }

        // on failure the game entry gets re-created
        gameRef.update(gameMap)
            .addOnSuccessListener(aVoid -> Log.d(TAG, "Game successfully updated!"))
            .addOnFailureListener(e -> {
                // An update fails, for example, when the document no longer exists. initGame then
                // gives the game a new doc id, and the players and events written under the old id
                // are not moved.
                initGame(db, game, homeTeam, awayTeam, firstEventTime);
            });

    }

    /**
     * Needs an existing game doc id. EventType.valueOf throws IllegalArgumentException if
     * event.getType() is not the exact name of a constant.
     */
    public static void addEvent(Context ctx, FirebaseFirestore db, Game game, Event event, String playername, boolean isHometeam) {
        String docId = game.getFirestoreGameDocId();
        if (TextUtils.isEmpty(docId)) {
            Log.e(TAG, "Game's firebase doc id is empty/null!");
            return;
        }

        Map<String, Object> eventMap = new HashMap<>();
        EventType eventType = EventType.valueOf(event.getType());
        // getString resolves through the context's current configuration, so the stored name
        // follows the device language.
        String eventTypeName = ctx.getString(eventType.getEventStrFullId());

        eventMap.put(KEY_EVENT_ID, event.getId());
        eventMap.put(KEY_EVENT_TYPE, event.getType());
        eventMap.put(KEY_EVENT_NAME_I18N, eventTypeName);
        // The event's score goes into the "value" field.
        eventMap.put(KEY_EVENT_VALUE, event.getScore());
        eventMap.put(KEY_EVENT_PLAYERNAME, playername);
        eventMap.put(KEY_EVENT_IS_HOMETEAM, isHometeam);

        // add() gives each event a generated document id that differs from event.getId(). That is
        // why deleteEvent has to search by the "id" field.
        db.collection("game")
                .document(docId)
                .collection("event")
                .add(eventMap)
                .addOnSuccessListener(documentReference -> Log.d(TAG, "Event added with ID: " + documentReference.getId()))
                .addOnFailureListener(e -> Log.w(TAG, "Error adding Game", e));
    }

    /**
     * Deletes every event document whose "id" field matches, so duplicates from repeated adds are
     * removed too. The deletes are sent without waiting for each other, and their failures are not
     * reported.
     */
    public static void deleteEvent(FirebaseFirestore db, Game game, Event event) {
        String docId = game.getFirestoreGameDocId();
        if (TextUtils.isEmpty(docId)) {
            Log.e(TAG, "Game's firebase doc id is empty/null!");
            return;
        }
        DocumentReference gameRef = db.collection("game")
                .document(docId)
        ;

        // look up all event documents with the event's id and delete them
        gameRef.collection("event")
                .whereEqualTo(KEY_EVENT_ID, event.getId())
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Log.d(TAG, document.getId() + " => " + document.getData());
                            gameRef.collection("event")
                                    .document(document.getId())
                                    .delete();
                        }
                    } else {
                        Log.d(TAG, "Error getting documents: ", task.getException());
                    }
                });
    }

    /**
     * The caller must make sure the game doc id is not empty. Here it is only called from
     * updatePlayers after that check.
     */
    private static void deletePlayer(FirebaseFirestore db, Game game, String id) {
        db.collection("game")
                .document(game.getFirestoreGameDocId())
                .collection("player")
                .document(id)
                .delete()
                .addOnSuccessListener(aVoid -> Log.d(TAG, "DocumentSnapshot successfully deleted!"))
                .addOnFailureListener(e -> Log.w(TAG, "Error deleting document", e))
        ;
    }

    /**
     * add() creates a new generated id each time, so inserting the same player twice gives two
     * documents. updatePlayers deletes the existing ones first for that reason.
     */
    private static void insertPlayer(FirebaseFirestore db, Game game, PlayerListEntry player, boolean isHomePlayer) {

        Map<String, Object> playerMap = new HashMap<>();
        playerMap.put(KEY_PLAYER_ID, player.getPlayer_id());
        playerMap.put(KEY_PLAYER_JERSEY_NR, player.getJerseyNr());
        playerMap.put(KEY_PLAYER_NAME, player.getPlayername());
        playerMap.put(KEY_PLAYER_ACTIVE, player.isActive());
        playerMap.put(KEY_PLAYER_FOUL_COUNT, player.getFoulCount());
        playerMap.put(KEY_PLAYER_SPECIAL_FOUL_COUNT, player.getSpecialFoulCount());
        playerMap.put(KEY_PLAYER_IS_HOMEPLAYER, isHomePlayer);

        db.collection("game")
                .document(game.getFirestoreGameDocId())
                .collection("player")
                .add(playerMap)
                .addOnSuccessListener(documentReference -> Log.d(TAG, "Player added with ID: " + documentReference.getId()))
                .addOnFailureListener(e -> Log.w(TAG, "Error adding player", e))
        ;

    }

    /**
     * Home players are sent first, then away players, and the list decides the isHomePlayer flag.
     * None of the writes is awaited.
     */
    private static void insertPlayers(FirebaseFirestore db, Game game, List<PlayerListEntry> homePlayerList, List<PlayerListEntry> awayPlayerList) {
        for (PlayerListEntry player : homePlayerList) {
            insertPlayer(db, game, player, true);
        }
        for (PlayerListEntry player : awayPlayerList) {
            insertPlayer(db, game, player, false);
        }
    }

    /**
     * Reads the current player documents, asks for each one to be deleted, then inserts the given
     * lists. The deletes and inserts run at the same time, but the deletes target only ids from
     * the read, so the new documents are not hit.
     */
    public static void updatePlayers(FirebaseFirestore db, Game game, List<PlayerListEntry> homePlayerList, List<PlayerListEntry> awayPlayerList) {
        if (TextUtils.isEmpty(game.getFirestoreGameDocId())) {
            Log.e(TAG, "Game's firebase doc id is empty/null!");
            return;
        }

        db.collection("game")
                .document(game.getFirestoreGameDocId())
                .collection("player")
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                            Log.d(TAG, queryDocumentSnapshot.getId() + " => " + queryDocumentSnapshot.getData());
                            // As the collection already exists, all currently existent players gets deleted (also their (foul) statistics!!!)
                            deletePlayer(db, game, queryDocumentSnapshot.getId());
                        }
                        // Inserts happen only after a successful read. If the read fails, the old
                        // player documents stay and nothing is inserted.
                        insertPlayers(db, game, homePlayerList, awayPlayerList);
                    } else {
                        Log.d(TAG, "Error getting documents: ", task.getException());
                    }
                })
                .addOnFailureListener(e -> Log.w(TAG, "Error getting players", e))
        ;
    }

}
