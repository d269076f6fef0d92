/*
 * Records a basketball game live. The screen shows both teams' on-court players in two grids and a
 * set of configurable event buttons, and choosing an event type and a player, in either order,
 * commits an event. commitNewEvent may first ask for a foul or turnover subtype or a court
 * position; addEvent then stores the event in the local database and the in-memory BBEventList,
 * updates the score, writes plus/minus rows, syncs Firestore and may open a follow-up dialog
 * (assister, rebounder, turnoverer, fouler). A java.util.Timer posts a tick every second to the
 * main thread through a Handler, and each pause writes per-player time events and shows a
 * notification. onResume opens the data sources and calls initiate, and onPause saves scores and
 * state and closes the sources again, so database work happens between those two callbacks.
 */
package net.soltedex.gasi.statastic.basketball;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import com.elconfidencial.bubbleshowcase.BubbleShowCase;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseSequence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.soltedex.gasi.statastic.basketball.bbevents.BBEventList;
import net.soltedex.gasi.statastic.basketball.bbevents.BBEventListener;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.EventbuttonAssignment;
import net.soltedex.gasi.statastic.basketball.db.EventbuttonAssignmentDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.Player;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.export.CourtImageGenerator;
import net.soltedex.gasi.statastic.basketball.tools.BidirectionalMap;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFirestore;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

public class ActivityGameRecording extends StatasticBaseActivity implements BBEventListener {

    //region Constants
    public static final String EXTRADATA_GAMEID = "game_id";
    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = ActivityGameRecording.class.getName();
    /**
     * Channel id used both when the channel is created and when the notification is built; on
     * current Android a notification only shows on a channel that exists, so both places must use
     * the same id.
     */
    private static final String CHANNEL_ID = "NotifChannelId_PauseResumeGame";
    /**
     * The same id is used by notify in generateNotification and cancel in removeNotification, so
     * each new pause notification replaces the previous one and resuming removes it.
     */
    private static final int NOTIFICATION_ID = 23;
    /**
     * Vibration length in milliseconds when a period ends, passed to vibrate.
     */
    private static final int END_OF_QUARTER_ALARM_VIBRATION_MS = 100;
    /**
     * Vibration length in milliseconds after each stored event.
     */
    private static final int ON_COMMIT_VIBRATION_MS = 50;
    /**
     * Used for both the slide and the fade part, so the flying copy of the button reaches the undo
     * button exactly as it becomes fully transparent.
     */
    private static final long NEW_EVENT_BUTTON_SLIDE_INTO_UNDOBUTTON_ANIMATION_DURATION = 500L;
    //endregion

    //region Variables
    private List<PlayerListEntry> homePlayers;
    /**
     * Together with homePlayers: the Active (on-court) entries of each team, loaded in
     * loadPlayersFromDB. They decide who gets plus/minus and time rows, which players are attached
     * to scoring events and which candidates the follow-up dialogs offer.
     */
    private List<PlayerListEntry> awayPlayers;
    /**
     * Maps a button's view resource id to its assigned EventType, used in both directions: clicks
     * look up the type by id, while animateNewEvent and setButtonTextColor look up the button by
     * type. Filled by initEventButtonsFromDb and changed by the assignment dialog.
     */
    private final BidirectionalMap<Integer, EventType> buttonId2event = new BidirectionalMap<>();
    /**
     * All events of the game in recorded order; the last entry is what undo removes and what
     * onEventListModified inspects. Replaced by a new list on each loadEventsFromDB.
     */
    private BBEventList bbEvents;
    private TextView txv_timeInfo;
    private TextView txv_periodInfo;
    /**
     * Together with the next bar these form a two-part progress line whose layout weights are set
     * in updateTimeProgressbar.
     */
    private ImageView imv_timeIndicatorBar;
    private ImageView imv_resttimeIndicatorBar;
    /**
     * Pie chart of the running period, fed in updatePeriodTimeInfo; also the target of the timer
     * tutorial bubble.
     */
    private PeriodPieView ppv_periodTimePie;
    /**
     * Spins while the clock runs; animPausableRotate is attached on resume and detached on pause.
     */
    private ImageView imv_timeRunningIndicator;
    private ImageView imv_nextPeriod;
    private ImageView imv_gameEndedIndicator;
    /**
     * Hint text shown only while event buttons are being reassigned.
     */
    private TextView tv_assignAnewActionToBtn;
    private Button btn_saveButtonConfig;
    /**
     * Selected player or null. Together with currentEventType it forms the pending selection; an
     * event is stored only when both are set.
     */
    private PlayerListEntry currentPlayer;
    /**
     * NoEvent means no event type is selected; setCurrentEventType toggles this value.
     */
    private EventType currentEventType = EventType.NoEvent;
    private GridView homePlayerGridview;
    private GridView awayPlayerGridview;
    /**
     * Blink played on the event button and on the undo button when an event is stored.
     */
    private Animation animBlink;
    private RotateAnimation animPausableRotate;
    /**
     * Shake shared by all event buttons in edit mode; one instance, so cancelling it stops it for
     * every button.
     */
    private Animation animShake;
    private Game game;
    private Team homeTeam;
    private Team awayTeam;
    /**
     * Game second at which the clock was last resumed; addTimeEvents subtracts it from the current
     * game time to get the length of the run that just ended.
     */
    private int resumedAtGameTime = 0;
    /**
     * Background that removes the selection highlight from a player cell.
     */
    private int transparent_player_BGcolor;
    /**
     * Accent colour that marks the selected player cell.
     */
    private int selected_player_BGcolor;
    /**
     * Side of the player passed to the last setCurrentPlayer call. addEvent uses it to choose
     * which score to raise and the sign of the plus/minus rows, setPlayerBackgroundColor uses it
     * to choose the grid, and onEventListModified passes it to the substitution snackbar.
     */
    private boolean isCurrentPlayerHomeTeam;

    //region Database resources and references
    private PlayerDataSource playerDS = null;
    /**
     * All data sources are created in onCreate, opened in onResume and closed in onPause.
     */
    private TeamDataSource teamDS = null;
    private GameDataSource gameDS = null;
    private EventDataSource eventDS = null;
    private EventbuttonAssignmentDataSource eventbuttonAssignmentDS = null;

    /**
     * Result of gameDS.countGamesBefore(null, true), refreshed on each onResume.
     */
    int gamesCnt;
    //endregion

    //region Firebase
    private FirebaseFirestore firestoreDb = null;
    //endregion

    private UndoButton undoButton;
    /**
     * Background of all tutorial bubbles, read from the theme in onCreate.
     */
    private int bubbleBackgroundColor;
    /**
     * A new Timer is created on every resume because a java.util.Timer cannot be scheduled again
     * after cancel(); pauseGameTimer cancels it.
     */
    private Timer gameTimer;
    //endregion

    public static String liveTrackingSharingHintDialogShownForDocId;
    /**
     * True while the user reassigns event buttons. Static, so it is shared by every instance of
     * this activity; onResume and the save button set it back to false.
     */
    private static boolean editmode_actionbuttons;
    /**
     * Static, so the two-step intro runs at most once while the class stays loaded, even when the
     * activity is recreated.
     */
    private static boolean bubbleShowcaseForActionRecordingShown = false;
    /**
     * Firestore doc id of the game whose live link was last shared; onPrepareOptionsMenu makes the
     * share indicator blink only when it equals the current game's doc id.
     */
    private static String sharedLiveTrackingGameDocId;
    /**
     * Time of the last onPause. Static, so it survives the activity being recreated; initiate
     * compares it with the resume time.
     */
    private static Date onPausedDTS;
    /**
     * Whether the clock was running at the last onPause; read in initiate to decide on an
     * automatic resume.
     */
    private static boolean timeIsRunningWhenPaused;
    /**
     * Separator passed to Helper.getEventTextForUndoButton between event text and player.
     */
    private final String translationOfWordBy;

    public ActivityGameRecording() {
        translationOfWordBy = "—";
    }

    /**
     * Stores one event and applies all its side effects: score, plus/minus rows, undo button, foul
     * labels, Firestore sync, animation, vibration and follow-up dialogs. Synchronized on the
     * activity, like onClickUndo, loadEventsFromDB, updateUndoButtonTexts and onEventListModified,
     * so these never interleave. Returns the object handed back by insertEvent, which the assist
     * path changes afterwards.
     */
    private synchronized Event addEvent(EventType eventType, PlayerListEntry player, Double relativeTouchX, Double relativeTouchY) {
        // The score is raised before anything is written, so the Firestore game update further
        // down already carries the new total.
        if (eventType.isScoreType()) {
            if (isCurrentPlayerHomeTeam) {
                game.addScoreHome(eventType.getScore());
            } else {
                game.addScoreAway(eventType.getScore());
            }
        }
        // The event keeps the current game second, the period index and the points of its type;
        // the touch coordinates stay null unless the court position dialog supplied them.
        Event event = new Event(game.getId(), player.getPlayer_id(), eventType, game.getGametimePassedSeconds(), game.getCurrentPeriodIndex(), eventType.getScore(), relativeTouchX, relativeTouchY);
        // For scoring events the on-court players of both teams are attached to the event, so the
        // stored basket records who was on the floor.
        if (eventType.isScoreType()) {
            event.setActiveHomePlayerIds(this.homePlayers);
            event.setActiveAwayPlayerIds(this.awayPlayers);
        }
        // event is replaced by what insertEvent returns; its getId() is then used as the related
        // id of the plus/minus rows below.
        event = eventDS.insertEvent(event);
        // bbEvents has this activity registered as its change listener (see loadEventsFromDB), so
        // adding here is what connects the new event to onEventListModified.
        bbEvents.add(event);

        // Undo button text is built from the short (sized) event string plus player name and
        // jersey number.
        String evtForUndoButton = Helper.getEventTextForUndoButton(getString(eventType.getEventStrSizedId()), translationOfWordBy, player.getPlayername(), player.getJerseyNr());
        this.undoButton.addEvent(evtForUndoButton);
        this.undoButton.startAnimation(this.animBlink);

        // Example: a home player scores 3 → every home on-court player gets a PlusMinusIndex row
        // of +3 and every away on-court player one of −3; an away 2-pointer gives home −2 and away
        // +2. The game time is read once so all rows share it, and each row points to the scoring
        // event.
        if (eventType.isScoreType()) {
            int gametime = game.getGametimePassedSeconds();
            int delta = (isCurrentPlayerHomeTeam) ? (eventType.getScore()) : (-eventType.getScore());
            for (PlayerListEntry p : homePlayers) {
                Event pmEvent = new Event(game.getId(), p.getPlayer_id(), EventType.PlusMinusIndex, gametime, game.getCurrentPeriodIndex(), delta, relativeTouchX, relativeTouchY);
                pmEvent.setRelatedEventId(event.getId());
                eventDS.insertEvent(pmEvent);
            }
            delta *= -1;
            for (PlayerListEntry p : awayPlayers) {
                Event pmEvent = new Event(game.getId(), p.getPlayer_id(), EventType.PlusMinusIndex, gametime, game.getCurrentPeriodIndex(), delta, relativeTouchX, relativeTouchY);
                pmEvent.setRelatedEventId(event.getId());
                eventDS.insertEvent(pmEvent);
            }
        }

        // Foul button labels show my team's foul count for the period (see updateEventButtons), so
        // they are relabelled only when the fouling player belongs to my team.
        if (eventType.isFoulType()) {
            // in-game foul-button update
            if ((isCurrentPlayerHomeTeam && homeTeam.getId() == game.getMyTeamId()) || (!isCurrentPlayerHomeTeam && awayTeam.getId() == game.getMyTeamId())) {
                updateEventButtons();
            }
        }

        // The Firestore game update gets a start date only when this was the first event of the
        // game (list size 1 right after adding); otherwise null is passed.
        HelperFirestore.addEvent(ctx, firestoreDb, this.game, event, player.getPlayername(), isCurrentPlayerHomeTeam);
        HelperFirestore.updateGame(firestoreDb, game, homeTeam, awayTeam, (this.bbEvents.size() == 1 ? new Date() : null));

        // The animation targets the button of currentEventType; its end handler clears both the
        // player and the event selection.
        this.animateNewEvent(currentEventType);

        this.vibrate(ON_COMMIT_VIBRATION_MS);
        // A follow-up dialog chosen here calls addEvent again for the picked player, so an assist,
        // rebound, turnover or foul becomes a separate stored event.
        this.showAutoSuggestionDialogs(event, isCurrentPlayerHomeTeam);
        return event;
    }

    /**
     * Writes one TimeEvent per on-court player of both teams, with time 0 and the seconds of the
     * run that just ended as value, then syncs the game. Called from each pause, so a player's
     * playing time is the sum of these rows. Example: resumed at 120 s and paused at 300 s → every
     * on-court player gets a row of 180.
     */
    private void addTimeEvents() {
        int playedSeconds = game.getGametimePassedSeconds() - resumedAtGameTime;

        for (PlayerListEntry p : homePlayers) {
            Event event = new Event(game.getId(), p.getPlayer_id(), EventType.TimeEvent, 0, game.getCurrentPeriodIndex(), playedSeconds, null, null);
            eventDS.insertEvent(event);
        }
        for (PlayerListEntry p : awayPlayers) {
            Event event = new Event(game.getId(), p.getPlayer_id(), EventType.TimeEvent, 0, game.getCurrentPeriodIndex(), playedSeconds, null, null);
            eventDS.insertEvent(event);
        }

        // The overload without a date argument is used for plain game updates.
        HelperFirestore.updateGame(firestoreDb, game, homeTeam, awayTeam);
    }

    /**
     * Blinks the event button, then flies a copy of it (R.id.btn_tmp_animation) to the undo button
     * while fading it out; the selection is cleared when that animation ends.
     */
    private void animateNewEvent(EventType eventType) {
        if (eventType == null || eventType == EventType.NoEvent) return;
        Integer displayedEventButtonResourceId = buttonId2event.getKey(eventType);

        if (displayedEventButtonResourceId == null && eventType.isFoulSubtype()) {
            // for subtypes like technical or unsportsmanlike foul, only "foul" is displayed as general button
            displayedEventButtonResourceId = buttonId2event.getKey(EventType.Foul);
            // Switching the selection to Foul as well makes the NoEvent reset at the end of the
            // animation deselect the Foul button that is actually shown.
            currentEventType = EventType.Foul;
        }

        // Returning here also skips the end listener below, so the player and event selection are
        // left as they are.
        if (displayedEventButtonResourceId == null) return;

        final Button eventBtn = findViewById(displayedEventButtonResourceId);
        eventBtn.startAnimation(animBlink);

        final Button animatedBtn = findViewById(R.id.btn_tmp_animation);

        // Screen coordinates of both buttons. The start is centred horizontally on the event
        // button and the end on the undo button. Example: event button at x=100 with width 80 and
        // a copy of width 60 → from_x = 100 + 40 − 30 = 110.
        int[] btnLoc = new int[2];
        eventBtn.getLocationOnScreen(btnLoc);
        int[] undoLoc = new int[2];
        undoButton.getLocationOnScreen(undoLoc);
        int from_x = btnLoc[0] + eventBtn.getWidth() / 2 - animatedBtn.getWidth() / 2;
        int from_y = btnLoc[1] - eventBtn.getHeight() / 2;
        int to_x = undoLoc[0] + undoButton.getWidth() / 2 - animatedBtn.getWidth() / 2;
        int to_y = undoLoc[1] - undoButton.getHeight() - animatedBtn.getHeight() / 2;

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, from_x,
                Animation.ABSOLUTE, to_x,
                Animation.ABSOLUTE, from_y,
                Animation.ABSOLUTE, to_y);
        translateAnimation.setDuration(NEW_EVENT_BUTTON_SLIDE_INTO_UNDOBUTTON_ANIMATION_DURATION);

        // runs from alpha=1 to alpha=0
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(NEW_EVENT_BUTTON_SLIDE_INTO_UNDOBUTTON_ANIMATION_DURATION);

        // true makes the slide and the fade share the set's interpolator so they progress
        // together.
        AnimationSet eventSlideIntoUndoButtonAnimSet = new AnimationSet(true);
        eventSlideIntoUndoButtonAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The copy takes the label of the button that was pressed, so the flying text
                // matches the recorded event.
                animatedBtn.setVisibility(Button.VISIBLE);
                animatedBtn.setText(eventBtn.getText());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the copy, then resets player and event selection; tutorial bubbles are
                // checked only after the animation so they depend on the updated event count.
                animatedBtn.setVisibility(Button.INVISIBLE);
                setCurrentPlayer(null, false);
                setCurrentEventType(EventType.NoEvent);

                showAfterEventBubbleShowcases();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        eventSlideIntoUndoButtonAnimSet.addAnimation(translateAnimation);
        eventSlideIntoUndoButtonAnimSet.addAnimation(alphaAnimation);
        animatedBtn.startAnimation(eventSlideIntoUndoButtonAnimSet);
    }

    /**
     * Applies the clock settings when the selected event type changes. A newly selected type other
     * than fouls, Score1 and Attempt1 may start the clock, a foul may stop it with a snackbar, and
     * clearing a previously selected foul may restart it.
     */
    private void autoPauseOrResume(EventType eventTypeBefore, EventType eventType) {
        if (eventType != EventType.NoEvent && eventType != null) {
            if (Settings.isAutoStartTimeOnNewEvent(this) && !eventType.isFoulType() && !eventType.equals(EventType.Score1) && !eventType.equals(EventType.Attempt1)) {
                resumeGameTimer();
            }
            // The !game.isPaused() test keeps the snackbar from appearing when the clock was
            // already stopped.
            if (eventType.isFoulType() && Settings.isAutoPauseTimeOnFouls(this) && !game.isPaused()) {
                pauseGameTimer();
                final View rootView = findViewById(R.id.rl_recording_game);
                final Snackbar snackbar = Snackbar.make(rootView, getString(R.string.toast_paused_timer_on_foul), Snackbar.LENGTH_SHORT);
                snackbar.setAction(android.R.string.ok, view -> snackbar.dismiss());
                snackbar.show();
            }
        } else if (eventTypeBefore.isFoulType() && Settings.isAutoStartTimeOnNewEvent(this)) {
            resumeGameTimer();
        }
    }

    // region On-Commit AutoAskFos
    private void commitNewEvent(EventType eventType, PlayerListEntry player, boolean foulSpecSelected, boolean turnoverSpecSelected) {
        // Turns a selection into an event. Nothing is stored until both type and player are set. A
        // plain foul or a turnover may first go through a subtype dialog, which calls back here
        // with the chosen type and its flag set so it is not asked twice; the court position check
        // comes after, so it sees the chosen subtype. Without any dialog the event is stored
        // directly.
        if (eventType == EventType.NoEvent) {
            Log.d("On-Committing", "No event was selected");
        } else if (player == null) {
            Log.d("On-Committing", "No player was selected");
        } else if (eventType.isFoulType() && !eventType.isFoulSubtype() && !foulSpecSelected && Settings.getAskForFoulSpecification(this.ctx) && (Settings.hasAllFeaturesEnabled(this.ctx) || Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx) > 0)) {
            DialogBuilderFoulSpecification foulTypeSpecDialog = new DialogBuilderFoulSpecification(this);
            foulTypeSpecDialog.setTitle(R.string.adfs_titlebar);
            foulTypeSpecDialog.setIcon(Helper.getYellowPremiumShieldIcon(this));
            foulTypeSpecDialog.setNegativeButton(R.string.choice_none, (dialog, id) -> dialog.dismiss());
            // Any dismissal re-enters with the type the dialog reports, and foulSpecSelected=true
            // keeps this branch from firing again; the don't-ask choice is stored at the same
            // time.
            foulTypeSpecDialog.setOnDismissListener(dialog -> {
                EventType evtType = foulTypeSpecDialog.getSpecificFoulEventType();
                Settings.setAskForFoulSpecification(this.ctx, !foulTypeSpecDialog.isDontAskThisAgain());
                commitNewEvent(evtType, player, true, false);
            });
            foulTypeSpecDialog.show();

            // One free use is taken each time the dialog is shown, independent of what is chosen
            // and also when all features are enabled.
            Settings.decreaseNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx);
        } else if (shouldShowCourtPositionTrackingDialog(eventType)) {
            DialogBuilderCourtPosition trackPositionDialog = new DialogBuilderCourtPosition(this);
            trackPositionDialog.setTitle(R.string.adcp_titlebar);
            trackPositionDialog.setIcon(Helper.getYellowPremiumShieldIcon(this));
            trackPositionDialog.setEventType(eventType);
            trackPositionDialog.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
            // Every dismissal stores the event with the coordinates the dialog reports and saves
            // the don't-ask choice under this event type.
            trackPositionDialog.setOnDismissListener(dialog -> {
                addEvent(eventType, player, trackPositionDialog.getRelativeTouchX(), trackPositionDialog.getRelativeTouchY());
                Settings.setRecordCourtPositionForEvent(this.ctx, eventType, !trackPositionDialog.isDontAskForThisEventChecked());
                Log.d(TAG, "Court position set");
            });
            trackPositionDialog.show();
        } else if (eventType.equals(EventType.TurnOver) && !turnoverSpecSelected && Settings.getAskForTurnOverSpecification(this.ctx) && (Settings.hasAllFeaturesEnabled(this.ctx) || Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx) > 0)) {
            DialogBuilderTurnOverSpecification turnOverSpecDialog = new DialogBuilderTurnOverSpecification(this);
            turnOverSpecDialog.setTitle(R.string.adfs_to_specification_title);
            turnOverSpecDialog.setIcon(Helper.getYellowPremiumShieldIcon(this));
            turnOverSpecDialog.setNegativeButton(R.string.choice_none, (dialog, id) -> dialog.dismiss());
            turnOverSpecDialog.setOnDismissListener(dialog -> {
                EventType evtType = turnOverSpecDialog.getSpecificTurnOverEventType();
                Settings.setAskForTurnOverSpecification(this.ctx, !turnOverSpecDialog.isDontAskThisAgain());
                commitNewEvent(evtType, player, false, true);
            });
            turnOverSpecDialog.show();

            Settings.decreaseNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx);
        } else {
            // No dialog applies, so the event is stored without a court position.
            addEvent(eventType, player, null, null);
        }
    }
    // endregion On-Commit AutoAskFos

    private void createNotificationChannel() {
        // Called before every notification. Registering a channel whose id already exists does not
        // create a second channel; NotificationManager just updates its name and description.
        String name = ctx.getString(R.string.ntf_channel_name);
        String description = getString(R.string.ntf_description);

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        // Register the channel with the system.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts the pause notification with period info, team names and score. Tapping it reopens this
     * activity with the game id extra, which loadGameFromDB reads.
     */
    private void generateNotification() {
        // the channel must exist before notifying
        createNotificationChannel();

        Resources resources = getResources();
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);

        // tapping the notification opens this game again
        Intent notificationIntent = new Intent(ctx, ActivityGameRecording.class);
        notificationIntent.putExtra(ActivityGameRecording.EXTRADATA_GAMEID, game.getId());
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is required for PendingIntents on current Android targets. The fixed
        // request code means the same PendingIntent slot is reused for every notification, and
        // FLAG_UPDATE_CURRENT puts this game's id into it.
        pendingIntent = PendingIntent.getActivity(ctx, 456, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Same text is used as ticker and title.
        String title = resources.getString(R.string.app_name) + ": " + resources.getString(R.string.game);
        String message = Helper.getPeriodInfoText(this, game)
                + " " + homeTeam.getName() + " : " + awayTeam.getName()
                + " - " + game.getScoreHome() + " : " + game.getScoreAway();

        //Create Notification using NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // setAutoCancel removes the notification once it is tapped.
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notif_pause)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(Notification.PRIORITY_DEFAULT);

        // Build the notification and issues it.
        Notification notification = builder.build();
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * used for initialization at beginning or for refreshing EventButtons in case of changed eventbutton assignments.
     */
    private void initEventButtonsFromDb() {
        // Each stored assignment holds the button's resource entry name; getIdentifier turns it
        // back into the view id at runtime and returns 0 when no such id exists.
        List<EventbuttonAssignment> assignments = eventbuttonAssignmentDS.getAllAssignments();
        for (EventbuttonAssignment assignment : assignments) {
            final int buttonResourceId = getResources().getIdentifier(assignment.getButtonId(), "id", ctx.getPackageName());
            Button eventBtn = findViewById(buttonResourceId);

            // A missing button is skipped without a mapping, so later assignments are still wired
            // and shown.
            if (eventBtn == null) {
                continue;
            }
            // A mapping is recorded only for buttons present in the current layout, so the reverse
            // lookups by type find only visible buttons.
            buttonId2event.put(buttonResourceId, assignment.getEventtype());

            // In edit mode a tap opens the reassignment dialog and nothing is recorded; outside
            // edit mode a tap selects the event type and a long press opens the same dialog.
            if (editmode_actionbuttons) {
                eventBtn.setOnClickListener(v -> {
                    int id = v.getId();
                    showChangeEventButtonAssignmentDialog(id, buttonId2event.get(id)).show();
                });
                eventBtn.setLongClickable(false);
            } else {
                eventBtn.setOnClickListener(this::onClickEventButton);
                eventBtn.setLongClickable(true);
                // Returning true consumes the long press, so the button's click handler does not
                // also run when the finger lifts.
                eventBtn.setOnLongClickListener(v -> {
                    int id = v.getId();
                    showChangeEventButtonAssignmentDialog(id, buttonId2event.get(id)).show();
                    return true;
                });
            }

            // Edit mode shows every button and its parent row so unassigned (NoEvent) buttons can
            // be given a type; outside edit mode unassigned buttons are GONE and take no space.
            if (editmode_actionbuttons) {
                eventBtn.setVisibility(View.VISIBLE);
                if (eventBtn.getParent() instanceof LinearLayout) {
                    ((LinearLayout) eventBtn.getParent()).setVisibility(LinearLayout.VISIBLE);
                }
            } else {
                eventBtn.setVisibility((assignment.getEventtype() == EventType.NoEvent) ? Button.GONE : Button.VISIBLE);
            }
        }

        // Runs after the loop because it reads the visibility the loop just set: outside edit mode
        // the shot row is hidden when all three of its buttons are GONE.
        LinearLayout ll_scoreline = findViewById(R.id.ll_shotpct_line);
        if (ll_scoreline != null) {
            if (editmode_actionbuttons) {
                ll_scoreline.setVisibility(LinearLayout.VISIBLE);
            } else {
                Button btn2pt = findViewById(R.id.btn_scoreline_2pt);
                Button btn3pt = findViewById(R.id.btn_scoreline_3pt);
                Button btn1pt = findViewById(R.id.btn_scoreline_1pt);
                boolean isAnyShotButtonAssigned = (btn2pt.getVisibility() == Button.VISIBLE || btn3pt.getVisibility() == Button.VISIBLE || btn1pt.getVisibility() == Button.VISIBLE);
                ll_scoreline.setVisibility(isAnyShotButtonAssigned ? LinearLayout.VISIBLE : LinearLayout.GONE);
            }
        }
    }

    /**
     * A tap selects the player and immediately tries to commit with the already selected event
     * type, so type and player can be picked in either order. A long press marks the player
     * inactive in the database and opens the substitution screen with game, team and player ids.
     */
    private void initPlayerGridView(final GridView playerGridView, final boolean isHomeTeam) {
        // must be executed at first run.
        playerGridView.setAdapter(new PlayerimageAdapter(this, android.R.layout.simple_list_item_1));
        playerGridView.setOnItemClickListener((parent, view, position, id) -> {
            PlayerListEntry plle = (PlayerListEntry) playerGridView.getAdapter().getItem(position);
            // setCurrentPlayer toggles, so tapping the selected player again clears the selection
            // and commitNewEvent then only logs.
            setCurrentPlayer(plle, isHomeTeam);
            commitNewEvent(currentEventType, currentPlayer, false, false);
        });
        playerGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            PlayerListEntry plle = (PlayerListEntry) playerGridView.getAdapter().getItem(position);
            Player player = playerDS.getPlayerByID(plle.getPlayer_id());
            player.setActive(false);
            playerDS.updatePlayer(player);

            Intent intent = new Intent(this, ActivityPlayerSubstitution.class);
            intent.putExtra(EXTRADATA_GAMEID, game.getId());
            intent.putExtra("team_id", (isHomeTeam ? homeTeam : awayTeam).getId());
            intent.putExtra("player_to_substitute_player_id", plle.getPlayer_id());
            startActivity(intent);
            return true;
        });
    }

    private void initPlayerGridViews() {
        // Called from onCreate and again from initiate, which installs a fresh adapter on each
        // resume.
        initPlayerGridView(homePlayerGridview, true);
        initPlayerGridView(awayPlayerGridview, false);
    }

    /**
     * Loads game, teams, players and events, refreshes the UI and then checks the line-up. A
     * matching player count on an open game may resume the clock, a closed game sends the user to
     * the main menu, and a wrong count may open a dialog whose buttons call initiate(false), which
     * skips the count check. Firestore is synced and the live-tracking hint may follow.
     */
    private void initiate(boolean checkPlayercount) {
        // get the game with the specified ID
        loadGameFromDB();

        // loadGameFromDB can call finish() and leave game null; finish() does not stop this
        // method, hence the check.
        if (game != null) {
            homeTeam = this.teamDS.getTeamByID(game.getHomeTeamId());
            awayTeam = this.teamDS.getTeamByID(game.getAwayTeamId());

            loadPlayersFromDB();
            loadEventsFromDB();

            initPlayerGridViews();
            updateUI();
            invalidateOptionsMenu();

            // check the amount of players on court and whether the game is already closed
            final int defaultPlayerCount = game.getDefaultNrOfPlayersOnField();
            // Only my team's side is compared with the default number of players on the field.
            final int playerCount = (game.getMyTeamId() == homeTeam.getId()) ? homePlayers.size() : awayPlayers.size();

            if (defaultPlayerCount == playerCount) {
                if (game.isOpen()) {
                    // compute pause time
                    Date onResumeDTS = Calendar.getInstance().getTime();
                    if (onPausedDTS != null) {
                        // Example: onPause at t and back at t + 3000 ms gives diff 3000 < 5000, so
                        // a clock that was running restarts by itself; after 5000 ms or more the
                        // user has to restart it.
                        long pauseThreshold = 5000L; //milliseconds
                        long diff = onResumeDTS.getTime() - onPausedDTS.getTime();
                        if (diff < pauseThreshold && ActivityGameRecording.timeIsRunningWhenPaused) {
                            resumeGameTimer();
                        }
                        Log.d("time handling", "onPauseDTS=" + onPausedDTS + "; onResumeDTS=" + onResumeDTS + "; Diff=" + diff);
                    }
                } else {
                    Log.d("Forward", "This game is already closed! Forwarding to MainMenu!");
                    toast(getString(R.string.errormsg_game_already_closed));

                    // game is non-null here, so startActivityByClass can still add the game id
                    // after finish().
                    this.finish();
                    startActivityByClass(ActivityMainMenuGameSelection.class);
                }
            } else if (checkPlayercount && Settings.getShouldHintWrongPlayerCountEver(this.ctx)) {
                showWrongPlayerCountContinueDialog(defaultPlayerCount, playerCount);
            }

            // Game and line-ups are pushed to Firestore on every initiate, not only on changes.
            HelperFirestore.updateGame(firestoreDb, game, homeTeam, awayTeam);
            HelperFirestore.updatePlayers(firestoreDb, game, homePlayers, awayPlayers);

            // The live-tracking hint is offered only for an untouched game (first period, no
            // period time, no events) while liveTrackingRemotelyEnabled is set, and at most once
            // per Firestore doc id, which the dialog's dismiss listener stores.
            if (game.getPeriodTimePassedSeconds() == 0 && game.getCurrentPeriodIndex() == 0 && bbEvents != null && bbEvents.size() == 0 && ActivityGameRecording.liveTrackingRemotelyEnabled) {
                if (TextUtils.isEmpty(ActivityGameRecording.liveTrackingSharingHintDialogShownForDocId) || !game.getFirestoreGameDocId().equals(ActivityGameRecording.liveTrackingSharingHintDialogShownForDocId)) {
                    showLiveTrackingSharingHintDialog(this);
                }
            }
        } else {
            // no game could be loaded, so nothing sensible can be done here
            finish();
        }
    }

    /**
     * @param playerId id of the player to check
     * @return true when its a HOME player
     */
    private boolean isHomePlayer(long playerId) {
        // Linear scan of the on-court home list only; a home player who is currently benched
        // returns false.
        for (PlayerListEntry plle : homePlayers) {
            if (plle.getPlayer_id() == playerId) {
                return true;
            }
        }
        return false;
    }

    private synchronized void loadEventsFromDB() {
        // A fresh list is built on every load, and the listener is registered before addAll so any
        // change notification raised for the loaded events reaches onEventListModified.
        bbEvents = new BBEventList();
        bbEvents.addBBEventChangeListener(this);
        List<Event> databaseEvents = eventDS.getEvents(game.getId(), -1);
        bbEvents.addAll(databaseEvents);
    }

    /**
     * Loads 'Game' object, given by the respective intent, from database.
     */
    private void loadGameFromDB(){
        // A missing extras bundle and an id of 0 (getLong's default when the key is absent) both
        // end the activity; game is left as it was.
        if(getIntent().getExtras() == null){
            Log.e("LoadERROR", "No specific game_id was given. Recording not possible!");
            finish();
            return;
        }
        final long selected_game_id = getIntent().getExtras().getLong(EXTRADATA_GAMEID);

        if (selected_game_id == 0L) {
            Log.e("LoadERROR", "No specific game_id was given. Recording not possible!");
            finish();
        } else {
            this.game = gameDS.getGameByID(selected_game_id);
        }
    }

    /**
     * loads a List of 'PlayerListEntry' objects for both teams of this game from database.
     */
    private void loadPlayersFromDB() {
        // Only Active entries; updatePlayerGridView uses the same filter for the grids, so lists
        // and grids match.
        this.homePlayers = this.playerDS.getPlayerListEntries(this.game.getId(), this.game.getHomeTeamId(), DisplayedStatus.Active);
        this.awayPlayers = this.playerDS.getPlayerListEntries(this.game.getId(), this.game.getAwayTeamId(), DisplayedStatus.Active);
    }

    /**
     * Stops the ticking, writes the time rows of the run that just ended, shows the pause
     * notification and stops the spinning indicator. The isPaused guard keeps addTimeEvents from
     * writing the same run twice when several paths pause (foul, end of period, menu, onPause).
     */
    private void pauseGameTimer() {
        if (game.isPaused()) {
            Log.d("Timer", "Game is already paused... cannot pause any more ;)");
        } else {
            Log.d("Timer", "Pausing game");
            // stop the running timer
            gameTimer.cancel();
            gameTimer.purge();

            // set the boolean in game object
            game.setPaused(true);
            // Written right after pausing, while getGametimePassedSeconds still holds the time at
            // which this run ended.
            addTimeEvents();
            invalidateOptionsMenu();
            generateNotification();

            animPausableRotate.reset();
            imv_timeRunningIndicator.setAnimation(null);
        }
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Acts only while paused. The first tick runs at once (delay 0) and then every 1000 ms; the
     * Handler is created here on the calling thread, so ticks are posted back to it.
     */
    private void resumeGameTimer() {
        if (game.isPaused()) {
            Log.d("Timer", "Resuming game");
            // start or continue the running timer
            gameTimer = new Timer();
            TimerTask updateTask = new UpdateTimerTask(new Handler());
            gameTimer.schedule(updateTask, 0, 1000);

            // unset the boolean in game object
            game.setPaused(false);

            // Set after scheduling, yet before the first tick runs: the tick is posted through the
            // Handler and only executes after this method returns, so the baseline is the time
            // before that first second.
            resumedAtGameTime = game.getGametimePassedSeconds();
            invalidateOptionsMenu();
            removeNotification();

            imv_timeRunningIndicator.setAnimation(animPausableRotate);
            animPausableRotate.start();

            // Syncs the unpaused state to Firestore right away instead of waiting for the next
            // ten-tick sync.
            HelperFirestore.updateGame(firestoreDb, game, homeTeam, awayTeam);
        }
    }

    /**
     * Sets the selected state of the button mapped to this type, which its state-dependent
     * drawables can render; types without a button are ignored.
     */
    private void setButtonTextColor(EventType eventType, boolean pressed){
        Integer evBtnResId = buttonId2event.getKey(eventType);
        if (evBtnResId != null) {
            Button evBtn = findViewById(evBtnResId);
            evBtn.setSelected(pressed);
        }
    }

    /**
     * Toggles the event selection: the previous button is unselected first, choosing the same type
     * again clears to NoEvent, and any other type becomes selected and shown as the undo button's
     * top text. Returns the resulting type, which onClickEventButton passes on. Example: Foul
     * selected, Foul tapped again → NoEvent.
     */
    private EventType setCurrentEventType(EventType eventType) {
        if (currentEventType != EventType.NoEvent) {
            setButtonTextColor(currentEventType, false);
            this.undoButton.setTopText("");
        }
        if (currentEventType == eventType && currentEventType != null) {
            // clicking on selected event type deselects event type.
            currentEventType = EventType.NoEvent;
        } else {
            currentEventType = eventType;

            if (currentEventType != EventType.NoEvent) {
                setButtonTextColor(currentEventType, true);
                String evtForUndoButton = Helper.getEventTextForUndoButton(getString(eventType.getEventStrFullId()), translationOfWordBy);
                this.undoButton.setTopText(evtForUndoButton);
            }
        }
        return this.currentEventType;
    }

    /**
     * Toggles the player selection the same way as setCurrentEventType. The old cell is cleared
     * before the side flag is overwritten, because setPlayerBackgroundColor chooses the grid by
     * that flag.
     */
    private void setCurrentPlayer(PlayerListEntry player, boolean isHomePlayer) {
        if (currentPlayer != null) {
            setPlayerBackgroundColor(currentPlayer, transparent_player_BGcolor);
            this.undoButton.setTopText("");
        }
        this.isCurrentPlayerHomeTeam = isHomePlayer;
        if (currentPlayer != null && currentPlayer.compareTo(player) == 0) {
            // Player was selected and selected again -> deselect.
            currentPlayer = null;
        } else {
            currentPlayer = player;

            if (currentPlayer != null) {
                setPlayerBackgroundColor(currentPlayer, selected_player_BGcolor);
                // "... " stands in for the event type until one is chosen.
                String evtForUndoButton = Helper.getEventTextForUndoButton("... ", translationOfWordBy, player.getPlayername(), player.getJerseyNr());
                this.undoButton.setTopText(evtForUndoButton);
            }

        }
    }

    /**
     * The adapter position of the player is used as the grid's child index; a negative position or
     * no child at that index leaves all cells unchanged.
     */
    private void setPlayerBackgroundColor(PlayerListEntry player, int color) {
        View playerView = null;
        if (isCurrentPlayerHomeTeam) {
            int posInList = ((PlayerimageAdapter) homePlayerGridview.getAdapter()).getPosition(player);
            if (posInList >= 0) {
                playerView = homePlayerGridview.getChildAt(posInList);
            }
        } else {
            int posInList = ((PlayerimageAdapter) awayPlayerGridview.getAdapter()).getPosition(player);
            if (posInList >= 0) {
                playerView = awayPlayerGridview.getChildAt(posInList);
            }
        }
        if (playerView != null) {
            playerView.setBackgroundColor(color);
        }
    }

    /**
     * Builds the tracking URL from liveTrackingRemoteUrl plus the Firestore doc id and asks
     * Firebase Dynamic Links for a short link asynchronously. On success it opens the share sheet,
     * remembers the shared doc id so the menu indicator blinks, and takes one free share; on
     * failure only a snackbar appears. Passing the activity to addOnCompleteListener scopes the
     * listener to it.
     */
    private void shareLiveTrackingInfo() {
        if (!TextUtils.isEmpty(game.getFirestoreGameDocId())) {
            final String urlString = ActivityGameRecording.liveTrackingRemoteUrl + game.getFirestoreGameDocId();
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(urlString))
                    .setDomainUriPrefix("https://sharelinks.example")
                    .buildShortDynamicLink()
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                            //share the link
                            String dialogTitle = String.format(getString(R.string.alrd_title_current_game_filename), homeTeam.getName(), awayTeam.getName(), getString(R.string.app_name));
                            String dialogText = String.format(getString(R.string.alrd_live_tracking_text), homeTeam.getName(), awayTeam.getName(), task.getResult().getShortLink());
                            Helper.shareText(this, getString(R.string.alrd_tracking_shared_via), dialogTitle, dialogText);

                            ActivityGameRecording.sharedLiveTrackingGameDocId = game.getFirestoreGameDocId();
                            invalidateOptionsMenu();

                            Settings.decreaseNumberOfLeftFreeTrackingShares(ctx);
                        } else {
                            this.snackBar("Short link could not be created!");
                        }
                    });
        } else {
            this.snackBar(this.getString(R.string.alrd_live_tracking_error));
        }
    }

    /**
     * Checks the type to be recorded, which may be a subtype chosen in the foul dialog, so that the
     * "don't ask again" choice stored under that type is the one read here. My team's players are
     * always asked; opponents only when the away-team setting is on.
     */
    private boolean shouldShowCourtPositionTrackingDialog(EventType eventType) {
        // Example: tracking is on for a type and the player is on the opposing team → the dialog
        // appears only if tracking for the away team is enabled.
        boolean shouldShow = false;
        // global: should track court position for this event type
        if (Settings.getTrackCourtPositionForEventType(this, eventType)) {
            // always show for own players
            if (isCurrentPlayerHomeTeam && homeTeam.getId() == game.getMyTeamId()) {
                shouldShow = true;
            } else if (!isCurrentPlayerHomeTeam && awayTeam.getId() == game.getMyTeamId()) {
                shouldShow = true;
            } else {
                // record away shoots?
                shouldShow = Settings.getTrackCourtPositionForAwayTeam(this.ctx);
            }
        }
        return shouldShow;
    }

    /**
     * Tutorial bubbles tied to exact counts: the undo hint at the 10th event and the timer hint at
     * the 30th event, the latter only if the clock has never run (0 s passed).
     */
    private void showAfterEventBubbleShowcases() {
        if (this.bbEvents.size() == 10) showBubbleShowcaseForUndoButton();
        if (this.bbEvents.size() == 30 && this.game.getGametimePassedSeconds() == 0) showBubbleShowcaseForTimer();
    }

    /**
     * after a score, attempt, steal or received foul it may be asked for assister, rebounder, turnoverer or fouler
     *
     * @param lastRecordedEvent the last recorded event
     * @param isHomeTeamEvent determines for which team the affected player will be asked for
     */
    private void showAutoSuggestionDialogs(Event lastRecordedEvent, boolean isHomeTeamEvent) {
        // At most one follow-up dialog per event, checked in this order: score worth more than 1,
        // attempt, steal, foul received. Each branch needs its setting and either all features or
        // free uses, and each showing takes one free use.
        EventType evType = EventType.valueOf(lastRecordedEvent.getType());

        if (evType.isScoreType() && evType.getScore() > 1 && Settings.getAskForAssisterAfterScore(this) && (Settings.hasAllFeaturesEnabled(this.ctx) || Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx) > 0)) {
            // Assist candidates are the scorer's on-court teammates, with the scorer removed by
            // id.
            List<PlayerListEntry> plle_list = new ArrayList<>();
            List<PlayerListEntry> playersOnCourtList = (isHomeTeamEvent) ? (homePlayers) : (awayPlayers);
            for (PlayerListEntry plle : playersOnCourtList) {
                if (plle.getPlayer_id() != lastRecordedEvent.getPlayer_id()) plle_list.add(plle);
            }

            DialogBuilderWhoAssisted assisterDialog = new DialogBuilderWhoAssisted(this, plle_list);
            assisterDialog.setTitle(R.string.atdw_title);
            assisterDialog.setIcon(Helper.getYellowPremiumShieldIcon(this));
            assisterDialog.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
            assisterDialog.setOnDismissListener(dialog -> {
                PlayerListEntry plle = assisterDialog.getAssister();
                if (plle != null) {
                    // The assist is stored first and then moved one second before the basket
                    // (never below 0) and saved again, so in time order it precedes the score.
                    // Example: basket at 125 s → assist at 124 s; basket at 0 s → assist at 0 s.
                    Event eventFromDb = this.addEvent(EventType.Assist, plle, null, null);
                    if (eventFromDb != null) {
                        eventFromDb.setTime((lastRecordedEvent.getTime() > 0) ? (lastRecordedEvent.getTime() - 1) : 0);
                        this.eventDS.update(eventFromDb);
                    } else {
                        this.snackBar("Assist could not be saved! Call the developers!");
                    }
                }
                Settings.setAskForAssisterAfterScore(this.ctx, !assisterDialog.isDontAskThisAgain());
            });
            assisterDialog.show();
            Settings.decreaseNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx);
        } else if (evType.isAttemptType() && Settings.getAskForRebounderAfterAttempt(this) && (Settings.hasAllFeaturesEnabled(this.ctx) || Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx) > 0)) {
            // The rebounder dialog gets the other team's players first and the shooting team's
            // second, and reports both the player and the rebound type; nothing is stored unless
            // both are set.
            DialogBuilderWhoRebounded rebounderDialog = new DialogBuilderWhoRebounded(this, (!isHomeTeamEvent) ? (homePlayers) : (awayPlayers), (isHomeTeamEvent) ? (homePlayers) : (awayPlayers));
            rebounderDialog.setTitle(R.string.atdw_rebounder_title);
            rebounderDialog.setIcon(Helper.getYellowPremiumShieldIcon(this));
            rebounderDialog.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
            rebounderDialog.setOnDismissListener(dialog -> {
                PlayerListEntry rebounder = rebounderDialog.getRebounder();
                EventType reboundType = rebounderDialog.getReboundEventType();
                if (rebounder != null && reboundType != null) {
                    addEvent(reboundType, rebounder, null, null);
                }
                Settings.setAskForRebounderAfterAttempt(this.ctx, !rebounderDialog.isDontAskThisAgain());
            });
            rebounderDialog.show();
            Settings.decreaseNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx);
        } else if (evType == EventType.Steal && Settings.getAskForTurnovererAfterSteal(this) && (Settings.hasAllFeaturesEnabled(this.ctx) || Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx) > 0)) {
            // The turnover is attributed to a player of the team opposite the one that stole the
            // ball.
            DialogBuilderWhoTurnedOver turnovererDialog = new DialogBuilderWhoTurnedOver(this, (isHomeTeamEvent) ? (awayPlayers) : (homePlayers));
            turnovererDialog.setTitle(R.string.atdw_turnoverer_title);
            turnovererDialog.setIcon(Helper.getYellowPremiumShieldIcon(this));
            turnovererDialog.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
            turnovererDialog.setOnDismissListener(dialog -> {
                PlayerListEntry turnoverer = turnovererDialog.getTurnoverer();
                if (turnoverer != null) {
                    addEvent(EventType.TurnOver, turnoverer, null, null);
                }
                Settings.setAskForTurnovererAfterSteal(this.ctx, !turnovererDialog.isDontAskThisAgain());
            });
            turnovererDialog.show();
            Settings.decreaseNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx);
        } else if (evType == EventType.FoulReceived && Settings.getAskForFoulerAfterFoulReceived(this) && (Settings.hasAllFeaturesEnabled(this.ctx) || Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx) > 0)) {
            // The fouler is picked from the team opposite the fouled player and is recorded as a
            // plain Foul.
            DialogBuilderWhoFouled fouledDialog = new DialogBuilderWhoFouled(this, (isHomeTeamEvent) ? (awayPlayers) : (homePlayers));
            fouledDialog.setTitle(R.string.atdw_fouled_title);
            fouledDialog.setIcon(Helper.getYellowPremiumShieldIcon(this));
            fouledDialog.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
            fouledDialog.setOnDismissListener(dialog -> {
                PlayerListEntry fouler = fouledDialog.getFouler();
                if (fouler != null) {
                    addEvent(EventType.Foul, fouler, null, null);
                }
                Settings.setAskForFoulerAfterFoulReceived(this.ctx, !fouledDialog.isDontAskThisAgain());
            });
            fouledDialog.show();
            Settings.decreaseNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(this.ctx);
        }
    }

    private void showBubbleShowcaseForActionRecording() {
        // The static flag stops a second run in this process; showOnce additionally keys each
        // bubble by its title string.
        if (bubbleShowcaseForActionRecordingShown) return;

        // Both targets must be visible; otherwise the flag stays false and the next updateUI tries
        // again.
        if (
                Helper.isViewOnScreen(this.homePlayerGridview) &&
                        Helper.isViewOnScreen(this.findViewById(R.id.ll_actionbuttons))
        ) {
            BubbleShowCaseBuilder sequentialShowcase_player =
                    new BubbleShowCaseBuilder(this)
                            .targetView(this.homePlayerGridview)
                            .title(getString(R.string.intro_play_now))
                            .description(getString(R.string.intro_play_now_desc))
                            .arrowPosition(BubbleShowCase.ArrowPosition.TOP)
                            .backgroundColor(bubbleBackgroundColor)
                            .textColor(getResources().getColor(R.color.colorText, getTheme()))
                            .showOnce(getString(R.string.intro_play_now));

            BubbleShowCaseBuilder sequentialShowcase_events =
                    new BubbleShowCaseBuilder(this)
                            .targetView(this.findViewById(R.id.ll_actionbuttons))
                            .title(getString(R.string.intro_action_buttons))
                            .description(getString(R.string.intro_action_buttons_desc))
                            .arrowPosition(BubbleShowCase.ArrowPosition.BOTTOM)
                            .backgroundColor(bubbleBackgroundColor)
                            .textColor(getResources().getColor(R.color.colorText, getTheme()))
                            .showOnce(getString(R.string.intro_action_buttons));

            BubbleShowCaseSequence bubbleShowcaseSequence = new BubbleShowCaseSequence();
            bubbleShowcaseSequence
                    .addShowCase(sequentialShowcase_player)
                    .addShowCase(sequentialShowcase_events)
                    .show();

            bubbleShowcaseForActionRecordingShown = true;
        }
    }

    private void showBubbleShowcaseForTimer() {
        // Skipped when the pie is not visible, for example after the game has ended.
        if (Helper.isViewOnScreen(ppv_periodTimePie)) {
            new BubbleShowCaseBuilder(this)
                    .targetView(ppv_periodTimePie)
                    .title(getString(R.string.intro_timer))
                    .description(getString(R.string.intro_timer_desc))
                    .arrowPosition(BubbleShowCase.ArrowPosition.BOTTOM)
                    .backgroundColor(bubbleBackgroundColor)
                    .textColor(getResources().getColor(R.color.colorText, getTheme()))
                    .showOnce(getString(R.string.intro_timer))
                    .show();
        }
    }

    private void showBubbleShowcaseForUndoButton() {
        // Skipped when the undo button is not visible, as in edit mode.
        if (!Helper.isViewOnScreen(this.undoButton)) return;

        new BubbleShowCaseBuilder(this)
                .targetView(this.undoButton)
                .title(getString(R.string.intro_undo))
                .description(getString(R.string.intro_undo_desc))
                .arrowPosition(BubbleShowCase.ArrowPosition.BOTTOM)
                .backgroundColor(bubbleBackgroundColor)
                .textColor(getResources().getColor(R.color.colorText, getTheme()))
                .showOnce(getString(R.string.intro_undo))
                .show();
    }

    /**
     * Builds the reassignment dialog listing every recordable type as "short: full", with the
     * current type preselected. OK updates the map and relabels at once, but writes to the
     * database only with all features enabled; otherwise the change holds only until the next
     * initEventButtonsFromDb. Clear stores NoEvent for this button in both the map and the
     * database.
     */
    private AlertDialog showChangeEventButtonAssignmentDialog(final int eventBtnResourceId, final EventType presetEventType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialogview_eventbuttonassignment, null);
        final Spinner spinner_eventbutton_assignment = view.findViewById(R.id.spinner_eventbutton_assignment);

        List<EventType> recordables = EventType.getRecordables();
        List<String> listitems = new ArrayList<>();
        // Stays 0, the first entry, when presetEventType is not among the recordables.
        int presetEventTypePosition = 0;
        int position = 0;
        for (EventType et : recordables) {
            listitems.add(String.format("%s: %s", getString(et.getEventStrSizedId()), getString(et.getEventStrFullId())));
            if (et.equals(presetEventType)) {
                presetEventTypePosition = position;
            }
            position++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listitems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_eventbutton_assignment.setAdapter(adapter);
        spinner_eventbutton_assignment.setSelection(presetEventTypePosition);
        if (!Settings.hasAllFeaturesEnabled(this.ctx)) {
            final TextView tv_message = view.findViewById(R.id.tv_message);
            tv_message.setVisibility(TextView.VISIBLE);
            tv_message.setText(this.ctx.getText(R.string.err_premiumfunction));
            builder.setNeutralButton(R.string.premium, (dialog, id) -> {
                Intent intent = new Intent(this, ActivityBilling.class);
                startActivity(intent);
            });
        }
        builder.setTitle(R.string.aedb_title);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, (dlg, btn) -> {
            // The spinner position equals the index in recordables because the item list was built
            // from it in the same order.
            EventType eventType = recordables.get(spinner_eventbutton_assignment.getSelectedItemPosition());
            buttonId2event.put(eventBtnResourceId, eventType);

            // getResourceEntryName turns the view id back into the name stored in the assignment
            // table, the inverse of getIdentifier in initEventButtonsFromDb.
            String eventButtonId = getResources().getResourceEntryName(eventBtnResourceId);
            if (Settings.hasAllFeaturesEnabled(this.ctx)) {
                eventbuttonAssignmentDS.updateAssignment(eventButtonId, eventType);
            } else {
                this.snackBar(getString(R.string.err_premiumfunction));
            }

            updateEventButtons();
        });
        builder.setNegativeButton(android.R.string.cancel, (dlg, btn) -> {
        });
        builder.setNeutralButton(R.string.choice_clear, (dlg, btn) -> {
            buttonId2event.put(eventBtnResourceId, EventType.NoEvent);
            String eventButtonId = getResources().getResourceEntryName(eventBtnResourceId);
            eventbuttonAssignmentDS.updateAssignment(eventButtonId, EventType.NoEvent);
            updateEventButtons();
        });
        return builder.create();
    }

    /**
     * Shows a long snackbar with a substitute action. Only tapping the action marks the player
     * inactive and opens the substitution screen for that side's team, like the long press on a
     * grid cell; the player is read from the database when the snackbar is created.
     */
    private void suggestSubstitutionSnackbar(long playerId, boolean isHomeTeam, String appearedMessage){
        cancelLatestToast();
        final Player player = playerDS.getPlayerByID(playerId);
        final Snackbar substitutionSnackbar = Snackbar.make(this.findViewById(R.id.rl_recording_game), appearedMessage, Snackbar.LENGTH_LONG);
        substitutionSnackbar
                .setAction(R.string.stb_subst, v -> {
                    player.setActive(false);
                    playerDS.updatePlayer(player);

                    Intent intent = new Intent(this, ActivityPlayerSubstitution.class);
                    intent.putExtra(ActivityGameRecording.EXTRADATA_GAMEID, game.getId());
                    intent.putExtra("team_id", (isHomeTeam) ? game.getHomeTeamId() : game.getAwayTeamId());
                    intent.putExtra("player_to_substitute_player_id", playerId);
                    startActivity(intent);
                });
        substitutionSnackbar.show();
    }

    /**
     * Runs on the main thread through UpdateTimerTask. Game time advances by one second per tick;
     * a positive returned value only refreshes the display, while zero or less ends the period
     * with a snackbar, a vibration and a pause.
     */
    private void tickGameTimer() {
        int time = game.addGametimeSecond();

        // Syncs to Firestore every tenth tick: returned values 1, 11, 21 and so on trigger it.
        if ((time - 1) % 10 == 0) {
            HelperFirestore.updateGame(firestoreDb, game, homeTeam, awayTeam);
        }

        if (time > 0) {
            updatePeriodTimeInfo();
        } else {
            snackBar(getString(R.string.notif_quarter_ended));
            vibrate(END_OF_QUARTER_ALARM_VIBRATION_MS);
            pauseGameTimer();

            if (game.getGameTimeLeftSeconds() == 0) {
                // pauseGameTimer has just posted the pause notification; when no game time is left
                // it is removed again.
                removeNotification();

                // The overtime proposal appears only when overtimeRemotelyEnabled is set and the
                // scores are level.
                if (ActivityGameRecording.overtimeRemotelyEnabled && game.getScoreHome() == game.getScoreAway()) {
                    Helper.showOvertimeProposalDialog(this, game);
                }
            }
        }
    }

    private void updateEventButtons() {
        // updates each event button's label from its assigned event type, including foul counts
        for (Integer buttonResourceId : this.buttonId2event.keys()) {
            Button btn = findViewById(buttonResourceId);
            EventType et = this.buttonId2event.get(buttonResourceId);
            // Labels come from the assigned type's button string; buttons are looked up by the ids
            // stored in the map.
            String buttonLabel = getString(et.getEventButtonStrId());

            if (et.isFoulType()) {
                // A plain foul button counts all my team's fouls in the current period (null type
                // filter); a subtype button counts only that subtype. Example: label Foul with 4
                // fouls → "Foul (4)", formatted with the default locale.
                int foulCount = (et.isFoulSubtype()) ? (eventDS.getFoulCount(game.getId(), game.getCurrentPeriodIndex(), game.getMyTeamId(), et)) : (eventDS.getFoulCount(game.getId(), game.getCurrentPeriodIndex(), game.getMyTeamId(), null));
                buttonLabel = String.format(Locale.getDefault(), "%s (%d)", buttonLabel, foulCount);
            }

            btn.setText(buttonLabel);

            // In edit mode every button shakes; otherwise the shared shake animation is cancelled
            // once per button.
            if (editmode_actionbuttons) {
                btn.startAnimation(animShake);
            } else {
                animShake.cancel();
            }
        }
    }

    /**
     * Refills the existing adapter with the team's Active players from the database and sets it
     * again so the grid re-lays out its cells.
     */
    private void updatePlayerGridView(final GridView playerGridView, final long team_id) {
        // upon substitution, update active player list
        List<PlayerListEntry> substitutionPlayerList = playerDS.getPlayerListEntries(game.getId(), team_id, DisplayedStatus.Active);

        PlayerimageAdapter adapter = (PlayerimageAdapter) playerGridView.getAdapter();
        adapter.clear();
        for (PlayerListEntry plle : substitutionPlayerList) {
            adapter.add(plle);
        }
        playerGridView.setAdapter(adapter);
    }

    private void updateTimeProgressbar() {
        // The passed-time share is computed as a percentage from 0 to 100 for the weights below.
        int periodTimeSeconds = game.isOvertimeActive() ? game.getOvertimePeriodDurationSeconds() : game.getPeriodDurationSeconds();
        float percentageTimePassed = ((float) game.getPeriodTimePassedSeconds()) / ((float) periodTimeSeconds) * 100f;

        // Width 0 with weights splits the bar. 300 s passed of a 600 s period gives weights 50 and
        // 50; an overtime period is measured against its own duration.
        LinearLayout.LayoutParams param_passedTime = new LinearLayout.LayoutParams(0, 5, percentageTimePassed);
        imv_timeIndicatorBar.setLayoutParams(param_passedTime);

        LinearLayout.LayoutParams param_restTime = new LinearLayout.LayoutParams(0, 1, 100f - percentageTimePassed);
        imv_resttimeIndicatorBar.setLayoutParams(param_restTime);
    }

    private void updateTitle() {
        // Guards the calls that come before the teams are loaded; the score shown is read from the
        // game object, so it follows addEvent and undo.
        if (homeTeam != null && awayTeam != null) {
            String homeTeamShort = Helper.getTeamnameShort(homeTeam.getName());
            String awayTeamShort = Helper.getTeamnameShort(awayTeam.getName());
            String title = String.format(
                    getString(R.string.titlebar_shorttext),
                    homeTeamShort, game.getScoreHome(), game.getScoreAway(), awayTeamShort);
            setTitle(title);
        }
    }

    /**
     * Switches between recording mode (grids and undo visible, grids refilled from the database)
     * and edit mode (grids and undo INVISIBLE so they keep their layout space, hint and save
     * button shown), then refreshes the clock area and may start the intro bubbles.
     */
    private void updateUI() {
        updateEventButtons();
        updateUndoButtonTexts();
        updateTitle();

        if (!editmode_actionbuttons) {
            homePlayerGridview.setVisibility(GridView.VISIBLE);
            awayPlayerGridview.setVisibility(GridView.VISIBLE);
            undoButton.setVisibility(UndoButton.VISIBLE);

            tv_assignAnewActionToBtn.setVisibility(TextView.GONE);
            btn_saveButtonConfig.setVisibility(Button.GONE);

            updatePlayerGridView(homePlayerGridview, homeTeam.getId());
            updatePlayerGridView(awayPlayerGridview, awayTeam.getId());
        } else {
            homePlayerGridview.setVisibility(GridView.INVISIBLE);
            awayPlayerGridview.setVisibility(GridView.INVISIBLE);
            undoButton.setVisibility(UndoButton.INVISIBLE);

            tv_assignAnewActionToBtn.setVisibility(TextView.VISIBLE);
            btn_saveButtonConfig.setVisibility(Button.VISIBLE);
        }

        updatePeriodTimeInfo();
        showBubbleShowcaseForActionRecording();
    }

    private synchronized void updateUndoButtonTexts() {
        // Rebuilds both undo lines from the last two events. An empty list shows the btnUndo_empty
        // text; with one event the previous line stays empty. If a player lookup returns null the
        // method returns without changing the button.
        String latestEvtForUndoButton = getString(R.string.btnUndo_empty);
        String prevEvtForUndoButton = "";

        if (this.bbEvents.size() >= 1) {
            Event lastEvent = this.bbEvents.get(this.bbEvents.size() - 1);
            Player player = this.playerDS.getPlayerByID(lastEvent.getPlayer_id());
            if (player == null) return;
            EventType eventType = EventType.valueOf(lastEvent.getType());

            latestEvtForUndoButton = Helper.getEventTextForUndoButton(getString(eventType.getEventStrSizedId()), translationOfWordBy, player.getName(), player.getJersey_nr());
        }
        if (this.bbEvents.size() >= 2) {
            Event prevEvent = this.bbEvents.get(this.bbEvents.size() - 2);
            Player player = this.playerDS.getPlayerByID(prevEvent.getPlayer_id());
            if (player == null) return;
            EventType eventType = EventType.valueOf(prevEvent.getType());

            prevEvtForUndoButton = Helper.getEventTextForUndoButton(getString(eventType.getEventStrSizedId()), translationOfWordBy, player.getName(), player.getJersey_nr());
        }

        this.undoButton.setTexts("", latestEvtForUndoButton, prevEvtForUndoButton);
    }

    private void vibrate(int duration_ms) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Single vibration of the given length at the device's default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(duration_ms, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    //region Handle View-user Interaction
    public void onClickClock(View view) {
        // Ignored in edit mode. Otherwise a tap on the clock does one of three things by the time
        // left: game over → close the game and open the statistics, period over → move to the next
        // period, else toggle pause.
        if (ActivityGameRecording.editmode_actionbuttons) return;
        // possible actions depending on current game situation
        if (this.game.getGameTimeLeftSeconds() == 0) {
            removeNotification();
            game.setOpen(false);
            startActivityByClass(ActivityGameStatisticsHost.class);
        } else if (this.game.getPeriodTimeLeftSeconds() == 0) {
            // Moving to the next period does not restart the clock; the next tap or an
            // auto-starting event does.
            game.gotoPeriodIndex(game.getCurrentPeriodIndex() + 1);
            updatePeriodTimeInfo();
        } else {
            if (this.game.isPaused()) {
                resumeGameTimer();
            } else {
                pauseGameTimer();
            }
        }
    }

    public void onClickEventButton(View view) {
        int id = view.getId();
        // The previous type is captured before setCurrentEventType toggles it, so
        // autoPauseOrResume can tell that a foul was just deselected; the commit then uses
        // whatever player is already selected.
        EventType etBefore = currentEventType;
        EventType et = setCurrentEventType(buttonId2event.get(id));
        autoPauseOrResume(etBefore, et);

        commitNewEvent(et, currentPlayer, false, false);
    }

    public void onClickSaveButtonConfiguration(View v) {
        // Leaving edit mode reloads the buttons from the database, which also drops OK changes
        // that were kept only in memory.
        ActivityGameRecording.editmode_actionbuttons = false;
        initEventButtonsFromDb();
        updateUI();
    }

    public void onClickShowEventList(View view) {
        startActivityByClass(ActivityEventList.class);
    }

    public synchronized void onClickUndo(View view) {

        // Removes the most recent event in bbEvents from the database, Firestore and the list,
        // then repairs score, undo text, foul labels and line-up as the event's type requires.
        if (this.bbEvents.size() > 0) {
            // delete in db
            vibrate(50);
            Event lastEvt = this.bbEvents.get(this.bbEvents.size() - 1);
            this.eventDS.deleteEvent(lastEvt.getId());
            HelperFirestore.deleteEvent(firestoreDb, game, lastEvt);

            // update game score
            if (lastEvt.getEventType().isScoreType()) {
                // The score is recomputed from the stored events rather than subtracted; the side
                // is decided by whether the player is in the on-court home list.
                if (isHomePlayer(lastEvt.getPlayer_id())) {
                    game.setScoreHome(eventDS.getTeamScore(game.getId(), game.getHomeTeamId(), -1));
                }else {
                    game.setScoreAway(eventDS.getTeamScore(game.getId(), game.getAwayTeamId(), -1));
                }
            }
            // update event list
            this.bbEvents.remove(this.bbEvents.size() - 1);
            // update latest- and previous-event texts in undo-button
            String prevEvtForUndoButton = "";
            // After removal the new second-to-last event becomes the undo button's previous line,
            // and removeLastEvent shifts the rest.
            if (this.bbEvents.size() >= 2) {
                Event prevEvent = this.bbEvents.get(this.bbEvents.size() - 2);
                String prevEventText = getString(EventType.valueOf(prevEvent.getType()).getEventStrSizedId());
                Player prevEventPlayer = this.playerDS.getPlayerByID(prevEvent.getPlayer_id());
                prevEvtForUndoButton = Helper.getEventTextForUndoButton(prevEventText, translationOfWordBy, prevEventPlayer.getName(), prevEventPlayer.getJersey_nr());
            }
            this.undoButton.removeLastEvent(prevEvtForUndoButton);
            // update foul-button if necessary
            if (lastEvt.getEventType().isFoulType()) {
                this.updateEventButtons();
            }
            // update view if necessary
            if (lastEvt.getEventType().isSubstitutionType()) {
                // Undoing a SubstituteIn marks the player inactive again and any other
                // substitution type marks them active, then both grids reload from the database.
                Player player = this.playerDS.getPlayerByID(lastEvt.getPlayer_id());
                player.setActive(!lastEvt.getEventType().equals(EventType.SubstituteIn));
                playerDS.updatePlayer(player);
                updatePlayerGridView(homePlayerGridview, homeTeam.getId());
                updatePlayerGridView(awayPlayerGridview, awayTeam.getId());
            }
        } else {
            Log.d("EventDeletion", "Nothing to delete!");
        }
    }
    //endregion

    //region Initialisation methods and base methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views, data sources and animations are set up once here; the sources are opened only in
        // onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_game);

        // Keeps the screen on for the whole recording so the clock stays visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //region DataSources and DB
        this.playerDS = new PlayerDataSource(this);
        this.teamDS = new TeamDataSource(this);
        this.gameDS = new GameDataSource(this);
        this.eventDS = new EventDataSource(this);
        this.eventbuttonAssignmentDS = new EventbuttonAssignmentDataSource(this);
        //endregion

        //region Initialize Views
        homePlayerGridview = findViewById(R.id.gv_homeplayers);
        awayPlayerGridview = findViewById(R.id.gv_awayplayers);
        // First adapters for both grids; initiate installs them again on every resume.
        initPlayerGridViews();

        undoButton = findViewById(R.id.btn_undo);
        // A long press on undo opens the event list; returning true consumes the press so no undo
        // runs.
        undoButton.setOnLongClickListener(v -> {
            onClickShowEventList(v);
            return true;
        });

        bubbleBackgroundColor = getResources().getColor(R.color.colorPrimary, getTheme());

        txv_timeInfo = findViewById(R.id.txt_timeinfo);
        txv_periodInfo = findViewById(R.id.txv_period_info);

        imv_timeIndicatorBar = findViewById(R.id.imv_time_indicator);
        imv_resttimeIndicatorBar = findViewById(R.id.imv_resttime_indicator);
        ppv_periodTimePie = findViewById(R.id.ppv_periodTimePie);

        imv_timeRunningIndicator = findViewById(R.id.imv_timerunning_indicator);

        final ImageView imv_periodhead_indicator = findViewById(R.id.imv_periodhead_indicator);
        // A long press on the period head opens period handling for this game.
        imv_periodhead_indicator.setOnLongClickListener(v -> {
            startActivityByClass(ActivityPeriodHandling.class);
            return true;
        });

        imv_nextPeriod = findViewById(R.id.imv_nextperiod);
        imv_gameEndedIndicator = findViewById(R.id.imv_gameended_indicator);
        //endregion

        //region Initialize Members
        tv_assignAnewActionToBtn = findViewById(R.id.tv_assignAnewActionToBtn);
        btn_saveButtonConfig = findViewById(R.id.btn_saveButtonConfig);

        currentPlayer = null;

        transparent_player_BGcolor = Color.TRANSPARENT;
        selected_player_BGcolor = getResources().getColor(R.color.colorAccent, getTheme());
        //endregion

        //region Initialize animations
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

        // 3600 degrees over 10000 ms is one turn per second around the centre, repeated without
        // end at constant speed; resume starts it and pause resets it.
        this.animPausableRotate = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.animPausableRotate.setDuration(10000);
        this.animPausableRotate.setRepeatCount(Animation.INFINITE);
        this.animPausableRotate.setInterpolator(new LinearInterpolator());
        this.animPausableRotate.setFillAfter(true);

        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        //endregion
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recording, menu);
        return true;
    }

    @Override
    public synchronized void onEventListModified() {
        // check whether the player of the last event should be substituted
        if (bbEvents.size() > 0) {
            // Only the newest event is inspected, also after an undo, when it is an older event.
            Event lastEvent = bbEvents.get(bbEvents.size() - 1);
            EventType et = lastEvent.getEventType();
            final Player player = playerDS.getPlayerByID(lastEvent.getPlayer_id());

            // Players already taken off are skipped, so no substitution is suggested for them.
            if (player != null && player.isActive()) {
                // check whether player is disqualified
                if (et == EventType.FoulDisqualification) {
                    String disqString = String.format(getString(R.string.snackbar_player_fouled_out), player.getName());
                    suggestSubstitutionSnackbar(player.getId(), isCurrentPlayerHomeTeam, disqString);
                } else if (et == EventType.FoulTechnical || et == EventType.FoulUnsportsmanlike) {
                    // Technical and unsportsmanlike fouls are added up for this player across the
                    // game. Example: one of each → 2, which reaches the limit and suggests a
                    // substitution.
                    List<Event> technicals = eventDS.getEvents(game.getId(), -1, EventType.FoulTechnical, player.getId());
                    List<Event> unsportsmanlikes = eventDS.getEvents(game.getId(), -1, EventType.FoulUnsportsmanlike, player.getId());
                    int foulCount = technicals.size() + unsportsmanlikes.size();
                    if (foulCount >= 2) {
                        cancelLatestToast();
                        String disqString = String.format(getString(R.string.snackbar_technicals_or_unsportsmanlikes_reached), player.getName(), foulCount);
                        suggestSubstitutionSnackbar(player.getId(), isCurrentPlayerHomeTeam, disqString);
                    }
                } else if (et == EventType.Foul && Settings.isSubstitutionSuggestionAfterNfoulsEnabled(this.ctx)) {
                    // Example: the setting is 5 and the player's fifth plain Foul is stored → the
                    // snackbar reports 5 fouls.
                    int nFoulsToSuggestSubstitution = Settings.getNumberOfFoulsWhenToSuggestSubstitution(this.ctx);
                    List<Event> fouls = eventDS.getEvents(game.getId(), -1, EventType.Foul, player.getId());
                    if (fouls.size() >= nFoulsToSuggestSubstitution) {
                        String foulCntString = String.format(getString(R.string.snackbar_foul_count_reached), player.getName(), fouls.size());
                        suggestSubstitutionSnackbar(player.getId(), isCurrentPlayerHomeTeam, foulCntString);
                    }
                }
            }
        }
        // Title and both grids are refreshed on every change, also when no suggestion is made.
        this.updateTitle();
        updatePlayerGridView(homePlayerGridview, homeTeam.getId());
        updatePlayerGridView(awayPlayerGridview, awayTeam.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            startActivityByClass(ActivityMainMenuGameSelection.class);
        } else if (id == R.id.mi_game_statistics) {
            startActivityByClass(ActivityGameStatisticsHost.class);
        } else if (id == R.id.mi_period_handling) {
            startActivityByClass(ActivityPeriodHandling.class);
        } else if (id == R.id.mi_player_substitutions) {
            Intent intent = new Intent(this, ActivityPlayerSubstitution.class);
            intent.putExtra(EXTRADATA_GAMEID, game.getId());
            intent.putExtra("team_id", game.getMyTeamId());
            startActivity(intent);
        } else if (id == R.id.mi_end_game) {
            // Pausing first writes the time rows of the running period before the game is closed.
            pauseGameTimer();
            game.setOpen(false);
            removeNotification();
            startActivityByClass(ActivityGameStatisticsHost.class);
        } else if (id == R.id.mi_courtplot) {
            if (Settings.hasAllFeaturesEnabled(this.ctx)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(String.format(getString(R.string.caci_title), ""));
                ImageView cacImg = new ImageView(this);
                // The court image is drawn from all stored events of this game.
                cacImg.setImageBitmap(CourtImageGenerator.getImage(this, eventDS.getEvents(game.getId(), -1), awayPlayers, false, false, false, "", true));
                final int padding = (int) getResources().getDimension(R.dimen.padding_small);
                cacImg.setPadding(padding, padding, padding, padding);
                builder.setView(cacImg);
                builder.setNegativeButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                builder.show();
            } else {
                Helper.showPremiumVersionDialog(this, this.getString(R.string.caci_premium_hint));
            }
        } else if (id == R.id.mi_sending_url) {
            ActivityGameRecording.this.showLiveTrackingSharingHintDialog(this);
        } else if (id == R.id.mi_customize_actionbuttons) {
            ActivityGameRecording.editmode_actionbuttons = true;
            initEventButtonsFromDb();
            updateUI();
        }

        return true;
    }

    @Override
    protected void onPause() {
        if (this.game != null) {
            ActivityGameRecording.onPausedDTS = Calendar.getInstance().getTime();
            ActivityGameRecording.timeIsRunningWhenPaused = !this.game.isPaused();
            pauseGameTimer();

            game.setScoreHome(eventDS.getTeamScore(game.getId(), game.getHomeTeamId(), -1));
            game.setScoreAway(eventDS.getTeamScore(game.getId(), game.getAwayTeamId(), -1));

            game.setScoresPerPeriod(Helper.getScoresPerPeriod(game, this.eventDS, -1, false, false));

            String scoreText = String.format(
                    getString(R.string.ntfs_periodtime_info),
                    Helper.getPeriodInfoText(this.ctx, this.game),
                    Helper.getTimeLeftFormatted(game.getGameTimeLeftSeconds()));
            game.setPeriodAndTimeFormatted(scoreText);

            game.setClosingHomePlayerIds(this.homePlayers);
            game.setClosingAwayPlayerIds(this.awayPlayers);

            gameDS.updateGame(game);
            teamDS.updateTeam(homeTeam);
            teamDS.updateTeam(awayTeam);

            HelperFirestore.updateGame(firestoreDb, game, homeTeam, awayTeam);
        }
        // Closed on every pause, also when no game was loaded; onResume opens them again.
        playerDS.close();
        teamDS.close();
        gameDS.close();
        eventDS.close();
        eventbuttonAssignmentDS.close();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu (pause, resume, successful share, initiate). The
        // share item's visibility follows liveTrackingRemotelyEnabled.
        MenuItem item = menu.findItem(R.id.mi_sending_url);
        item.setVisible(ActivityGameRecording.liveTrackingRemotelyEnabled);

        final View menuItemView = (FrameLayout) item.getActionView();
        if (menuItemView == null) return true;

        // The item uses a custom action view, which does not route taps to onOptionsItemSelected
        // by itself, so the tap is forwarded here.
        menuItemView.setOnClickListener(v -> onOptionsItemSelected(item));
        final View sharedLiveTrackingIndicator = menuItemView.findViewById(R.id.imv_mishare_finger);

        if (sharedLiveTrackingIndicator != null) {
            if (ActivityGameRecording.sharedLiveTrackingGameDocId != null && ActivityGameRecording.sharedLiveTrackingGameDocId.equals(game.getFirestoreGameDocId())) {
                Animation blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_indicator);
                sharedLiveTrackingIndicator.startAnimation(blinkAnimation);
                sharedLiveTrackingIndicator.setVisibility(View.VISIBLE);
            } else {
                sharedLiveTrackingIndicator.clearAnimation();
                sharedLiveTrackingIndicator.setVisibility(View.GONE);
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Order matters: the sources are opened before any database work, and buttons are built
        // from the database before initiate, so updateUI in initiate labels the mapped buttons.
        super.onResume();
        this.playerDS.open();
        this.teamDS.open();
        this.gameDS.open();
        this.eventDS.open();
        this.eventbuttonAssignmentDS.open();

        this.gamesCnt = this.gameDS.countGamesBefore(null, true);

        // Edit mode never survives a pause and resume.
        ActivityGameRecording.editmode_actionbuttons = false;
        initEventButtonsFromDb();

        // Firestore
        this.firestoreDb = FirebaseFirestore.getInstance();
        this.initiate(true);
    }

    /**
     * Without all features, the message adds the number of free shares left; when none are left
     * the positive button leads to billing instead of sharing. Any dismissal stores this game's
     * doc id so initiate does not offer the hint again for it.
     */
    public void showLiveTrackingSharingHintDialog(Activity activity) {
        AlertDialog.Builder shareLiveTrackingDialog = new AlertDialog.Builder(activity);
        shareLiveTrackingDialog.setIcon(R.drawable.ic_live_tracking);
        shareLiveTrackingDialog.setTitle(R.string.alrd_title_live_tracking_sharing_hint);

        int numberOfLeftFreeDynShares = Settings.getNumberOfLeftFreeTrackingShares(ActivityGameRecording.this.ctx);
        String message = getString(R.string.alrd_message_live_tracking_sharing_hint);

        if (!Settings.hasAllFeaturesEnabled(ActivityGameRecording.this.ctx)) {
            message += String.format(getString(R.string.alrd_message_live_tracking_app_fee_info), numberOfLeftFreeDynShares);
        }
        shareLiveTrackingDialog.setMessage(message);

        shareLiveTrackingDialog
                .setNegativeButton(android.R.string.cancel, null);

        if (numberOfLeftFreeDynShares <= 0 && !Settings.hasAllFeaturesEnabled(ActivityGameRecording.this.ctx)) {
            shareLiveTrackingDialog.setPositiveButton(R.string.premium, (dialog, which) -> {
                Intent intent = new Intent(this, ActivityBilling.class);
                startActivity(intent);
            });
        } else {
            shareLiveTrackingDialog.setPositiveButton(R.string.alrd_btn_share_live_url, (dialog, which) -> {
                shareLiveTrackingInfo();
                dialog.cancel();
            });
        }

        shareLiveTrackingDialog.setOnDismissListener(dialog -> {
            liveTrackingSharingHintDialogShownForDocId = game.getFirestoreGameDocId();
        });

        shareLiveTrackingDialog.create().show();
    }

    public void showWrongPlayerCountContinueDialog(final int nrOfPlayersOnFieldDefault, final int nrPlayersCurrent) {
        // Substitute opens the substitution screen for my team; continue re-runs initiate(false),
        // which skips the count check; the neutral button also turns off future hints before
        // re-running.
        String message = Helper.getWrongPlayerCountWarnMessage(nrOfPlayersOnFieldDefault, nrPlayersCurrent, this);

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Yes button clicked
                    Intent intent = new Intent(this, ActivityPlayerSubstitution.class);
                    intent.putExtra(EXTRADATA_GAMEID, game.getId());
                    intent.putExtra("team_id", game.getMyTeamId());
                    startActivity(intent);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // No button clicked
                    ActivityGameRecording.this.initiate(false);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    Settings.setShouldHintWrongPlayerCount(this.ctx, false);
                    ActivityGameRecording.this.initiate(false);
                    break;
            }
        };
        final String title = getString(R.string.adwpc_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_descrepancy_players)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.adwpc_btn_substitute, dialogClickListener)
                .setNegativeButton(R.string.adwpc_btn_continue, dialogClickListener)
                .setNeutralButton(R.string.adwpc_btn_undersubstitute, dialogClickListener)
                .show();
    }

    public void startActivityByClass(Class activityClass) {
        // Every target activity gets this game's id, so game must be loaded before this is called.
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(EXTRADATA_GAMEID, game.getId());

        startActivity(intent);
    }

    // endregion Initialisation methods and base methods

    /**
     * pie timer and everything related.
     */
    public void updatePeriodTimeInfo() {
        updateTitle();
        updateTimeProgressbar();

        // The period index is 0-based and the pie shows it 1-based. Example: index 2 → third
        // period.
        int currentPeriod = game.getCurrentPeriodIndex() + 1;

        ppv_periodTimePie.setCurrentPeriod(currentPeriod);
        ppv_periodTimePie.setPeriodCount(this.game.getPeriodCount());
        // Overtime periods are drawn against their own duration.
        ppv_periodTimePie.setPeriodDuration(this.game.isOvertimeActive() ? this.game.getOvertimePeriodDurationSeconds() : this.game.getPeriodDurationSeconds());
        ppv_periodTimePie.setPeriodGametimePassed(this.game.getPeriodTimePassedSeconds());

        txv_periodInfo.setText(Helper.getPeriodInfoText(this, game));
        txv_timeInfo.setText(Helper.getGameTimerText(game));

        // Three display states: period running, period over with the next-period arrow, and game
        // over with the end indicator.
        if (game.getPeriodTimeLeftSeconds() == 0) {
            this.imv_timeRunningIndicator.setVisibility(ImageView.INVISIBLE);
            this.txv_timeInfo.setVisibility(TextView.GONE);

            if (game.getGameTimeLeftSeconds() == 0) {
                // game finished
                ppv_periodTimePie.setVisibility(View.GONE);
                imv_nextPeriod.setVisibility(ImageView.GONE);
                imv_gameEndedIndicator.setVisibility(ImageView.VISIBLE);
                txv_periodInfo.setVisibility(TextView.GONE);
            } else {
                // period finished
                ppv_periodTimePie.setVisibility(View.VISIBLE);
                imv_nextPeriod.setVisibility(ImageView.VISIBLE);
                imv_gameEndedIndicator.setVisibility(ImageView.GONE);
                txv_periodInfo.setVisibility(TextView.VISIBLE);
            }
        } else {
            // period running
            this.imv_timeRunningIndicator.setVisibility(ImageView.VISIBLE);
            this.txv_timeInfo.setVisibility(TextView.VISIBLE);
            ppv_periodTimePie.setVisibility(View.VISIBLE);
            imv_nextPeriod.setVisibility(ImageView.GONE);
            imv_gameEndedIndicator.setVisibility(ImageView.INVISIBLE);
            txv_periodInfo.setVisibility(TextView.VISIBLE);
        }
    }

    //region Enums ans Inner classes
    public enum DisplayedStatus {All, Active, Inactive}

    /**
     * Runs on the Timer's background thread and only posts to the Handler, so tickGameTimer and
     * every view update run on the thread that created the Handler, the main thread in
     * resumeGameTimer.
     */
    private class UpdateTimerTask extends TimerTask {

        Handler handler;

        UpdateTimerTask(Handler h) {
            handler = h;
        }

        @Override
        public void run() {
            handler.post(() -> tickGameTimer());
        }
    }
    //endregion
}
