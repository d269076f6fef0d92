/*
 * Shows the app's main list of games and seasons and routes each tap or long-press to recording,
 * statistics, season screens or database changes. Games are loaded through a date cutoff,
 * showGamesUntilDts, that starts one year before now and moves back one year at a time, either
 * automatically when nothing loads or through a "load more" row. updateUI rebuilds the whole list
 * from the database after every change, so handlers change the data and then call it. The data
 * sources are created in onCreate, opened in onResume before the first updateUI, and closed in
 * onPause. Floating buttons add games or seasons, and onResume shows at most one of several hint
 * dialogs per resume.
 */
package net.soltedex.gasi.statastic.basketball;

import com.elconfidencial.bubbleshowcase.BubbleShowCase;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.billing.BillingManager;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.SeasonDataSource;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.ImageHelper;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Registered in onCreate as the list's item click listener, so plain taps arrive in onItemClick
 * and long-presses go through the context menu callbacks.
 */
public class ActivityMainMenuGameSelection extends StatasticBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = ActivityMainMenuGameSelection.class.getCanonicalName();

	/**
	 * These four sources are built in onCreate, opened in onResume and closed in onPause; in this
	 * class teamDS and playerDS are only opened and closed, while gameDS and seasonDS also serve
	 * queries.
	 */
	private GameDataSource gameDS = null;
	private TeamDataSource teamDS = null;
	private PlayerDataSource playerDS = null;
	private SeasonDataSource seasonDS = null;
	private ListView gamesAndSeasonsListView;
	/**
	 * Set once in onCreate and only moved further back afterwards; onResume does not reset it, so
	 * a widened window survives while this activity instance lives.
	 */
	private Date showGamesUntilDts; // load all games up to this date
	private View tv_help_instructions;
	/**
	 * Reset to false on every resume and toggled by the two options menu entries, which also
	 * redraw the menu and the list.
	 */
	private boolean showArchivedGames = false;
	private Button btnFreeTrialInfo;
	private FloatingActionMenu fabMenu;

	/**
	 * Moves the cutoff back one calendar year and keeps month, day and time, so a cutoff in year N
	 * becomes the same moment in year N-1.
	 */
	private void increaseLoadHistorySizeBy1Year() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(showGamesUntilDts);
		int year = cal.get(Calendar.YEAR);
		cal.set(Calendar.YEAR, year - 1);
		showGamesUntilDts = cal.getTime();
	}

	private void logCreateGameEvent() {
		mFirebaseAnalytics.logEvent("create_game", new Bundle());
		Log.d(TAG, "Game created");
	}

	/**
	 * Writes the open flag straight to the database row; callers also set it on the cached list
	 * item, and updateUI rebuilds the list afterwards anyway.
	 */
	private void setGameOpen(long gameID, boolean isOpen) {
		Game game = gameDS.getGameByID(gameID);
		game.setOpen(isOpen);
		gameDS.updateGame(game);
	}

	/**
	 * Used for an open game whose time has run out; Yes closes the game in the database before
	 * opening statistics, No resumes recording, and dismissing the dialog starts nothing.
	 */
	private void showAskToCloseGameDialog(final GameSelectionItemdata gsItemdata) {
		DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    gameDS.closeGame(gsItemdata.getGameID());
                    startActivityByClass(ActivityGameStatisticsHost.class, gsItemdata.getGameID());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    startActivityByClass(ActivityGameRecording.class, gsItemdata.getGameID());
                    break;
            }
        };

		String msg_title = getString(R.string.statastic_ask_close_game_title);
		String msg_text = getString(R.string.statastic_ask_close_game_text);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_alert_circle_24dp)
			.setTitle(msg_title)
			.setMessage(msg_text)
			.setPositiveButton(getString(R.string.statastic_ask_close_game_positive_btn), dialogClickListener)
			.setNegativeButton(getString(R.string.statastic_ask_close_game_negative_btn), dialogClickListener).show();
	}

	/**
	 * Runs from updateUI via post, once rows exist; the view is found by its id, and showOnce
	 * keyed by the hint title keeps the bubble from reappearing after it has been seen.
	 */
	private void showBubbleShowcaseForLongTapGame() {
		// if there is at least 2 games in list, long tap on first game opens menu, so tell it to user
		View firstGameView = findViewById(R.id.game_selection_first_item_tapable);
		if (firstGameView != null && Helper.isViewOnScreen(firstGameView)) { // check if first view is visible
			new BubbleShowCaseBuilder(this)
				.targetView(firstGameView)
				.title(getString(R.string.game_selection_hint_long_tap_game_title))
				.description(getString(R.string.game_selection_hint_long_tap_game_text))
				.arrowPosition(BubbleShowCase.ArrowPosition.TOP)
				.backgroundColor(getResources().getColor(R.color.primaryColorVeryLight, getTheme()))
				.textColor(getResources().getColor(R.color.primaryColor, getTheme()))
				.showOnce(getString(R.string.game_selection_hint_long_tap_game_title))
				.show();
		}
	}

	/**
	 * The buttons are mapped in reverse: the positive button is Cancel and does nothing, while the
	 * negative button deletes the game and rebuilds the list.
	 */
	private void showDeleteGameDialog(final GameSelectionItemdata gsItemdata) {
		DialogInterface.OnClickListener diClickListener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // do nothing
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // delete game
                    gameDS.deleteGame(gsItemdata.getGameID());
                    Log.d(TAG, "Deleted game with ID=" + gsItemdata.getGameID());
                    updateUI();
            }
        };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_trash_24dp)
			.setTitle(getString(R.string.item_delete) + "?")
			.setMessage(R.string.delete_game_message_warning)
			.setPositiveButton(android.R.string.cancel, diClickListener)
			.setNegativeButton(R.string.btn_delete_game, diClickListener).show();
	}

	/**
	 * The date is stored before the dialog is built, so even if the user dismisses it,
	 * shouldShowFollowUsOnInstagramDialogAgain sees the new date on the next updateUI.
	 */
	private void showFollowUsOnInstagramDialog() {
		// save current date, so user don't get the dialog every time again soon
		Settings.setFollowUsOnInstagramDialogShownDate(ctx, new Date());

		ImageView mImageView = new ImageView(this);
		mImageView.setImageResource(R.drawable.instagram_image_for_dialog);

		new AlertDialog.Builder(this)
			.setTitle(" ")
			.setView(mImageView)
			.setPositiveButton("Follow", (dialog, which) -> {
			    // open the follow url, so user could easily follow us
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ig_follow_us_url))));
            })
			.setNegativeButton("Later", null).show();
	}

	/**
	 * Fetch games from storage and show it on UI
	 */
	private void updateUI() {
		// Recomputed on each refresh so the title changes as soon as premium status changes.
		setTitle(getString(Settings.hasAllFeaturesEnabled(ctx) ? R.string.app_basketball_name_premium : R.string.app_basketball_name));

		// Reopens gameDS if a refresh happens while it is closed; the usual path already opened it
		// in onResume.
		if (!gameDS.isDbOpen())
			gameDS.open();

		List<GameSelectionItemdata> listGSItems = gameDS.getAllGamesItemdata(showGamesUntilDts, showArchivedGames);
		int count_remaining_games = gameDS.countGamesBefore(showGamesUntilDts, showArchivedGames);

		// If the current window loads no games but older ones exist, the cutoff keeps moving back
		// one year until something loads or nothing older remains; for example, with an empty list
		// and a count of 3, the window widens by a year and both queries run again.
		while (listGSItems.isEmpty() && count_remaining_games > 0) {
			// no games loaded but more in db, increase search-db-size
			increaseLoadHistorySizeBy1Year();
			listGSItems = gameDS.getAllGamesItemdata(showGamesUntilDts, showArchivedGames);
			count_remaining_games = gameDS.countGamesBefore(showGamesUntilDts, showArchivedGames);
		}

		// The help hint, which starts addGame when tapped, appears only when no games loaded even
		// after widening.
		if (listGSItems.isEmpty()) {
			tv_help_instructions.setVisibility(View.VISIBLE);
		} else {
			tv_help_instructions.setVisibility(View.GONE);
		}

		// The wrapper list mixes game rows and season rows in one order for the single adapter.
		List<GameOrSeasonOrBtnWrapper> listGSSItems = GameOrSeasonOrBtnWrapper.getGamesAndSeasonsOrdered(listGSItems);

		// A trailing placeholder row stands for "load more"; onItemClick detects it through
		// getPlaceholderForLoadMoreButton and widens the window by one year.
		if (count_remaining_games > 0) { // still more games in db
			listGSSItems.add(new GameOrSeasonOrBtnWrapper(true));
		}

		// A fresh adapter is built on every refresh instead of updating the old one.
		GameAndSeasonListAdapter adapter = new GameAndSeasonListAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, listGSSItems);
		gamesAndSeasonsListView.setAdapter(adapter);

		// long tap hint only makes sense with at least two games
		if (listGSItems.size() >= 2) {
			// posted, so the list has laid out its rows first
			gamesAndSeasonsListView.post(this::showBubbleShowcaseForLongTapGame);
		}

		// Checked on every refresh; the date saved when the dialog is shown keeps it from
		// repeating right away.
		if (Settings.shouldShowFollowUsOnInstagramDialogAgain(ctx)) {
			showFollowUsOnInstagramDialog();
		}
	}

	/**
	 * The game row is created in the database before any competitors are chosen, and only its id
	 * is passed on under "game_id".
	 */
	public void addGame() {
		fabMenu.close(true);
		// 1. create new empty game in DB with default values
		int defNumPeriods = Settings.getNumberOfPeriods(this);
		// Settings store minutes, while the game stores seconds, so 10 minutes per period becomes
		// 600.
		int defDurationPeriod = Settings.getMinutesPerPeriod(this) * 60;
		String defaultContractor = Settings.getLastGameContractor(this);
		Game game = gameDS.createGame(defNumPeriods, defDurationPeriod, defaultContractor);
		// Clears this static value shared with ActivityGameRecording before a new game starts.
		ActivityGameRecording.liveTrackingSharingHintDialogShownForDocId = null;
		// 2. start new activity to choose player
		Intent intent = new Intent(this, ActivityNewGameChooseCompetitors.class);

		Bundle b = new Bundle();
		b.putLong("game_id", game.getId());
		intent.putExtras(b);
		startActivity(intent);

		logCreateGameEvent();
	}

	public void addSeason() {
		fabMenu.close(true);
		// Seasons are premium-only; free users get the purchase dialog and no season screen.
		if (!Settings.hasAllFeaturesEnabled(this)) {
			// no premium user, show purchase dialog
			Helper.showPremiumVersionDialog(this, getString(R.string.statastic_not_available_in_free_version));
			return;
		}
		startActivity(new Intent(this, ActivitySeasonSetup.class));
	}

	/**
	 * Only result codes other than RESULT_OK for the update flow are logged; success and other
	 * request codes need no action here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handle the result of the update flow
		if (requestCode == 19721) {
			if (resultCode != RESULT_OK) {
				Log.e(TAG, "Update flow failed! Result code: " + resultCode);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast assumes the menu came from the list registered in onCreate, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (info == null) {
			// info might be null, so return early
			return false;
		}
		GameOrSeasonOrBtnWrapper listItem = (GameOrSeasonOrBtnWrapper) gamesAndSeasonsListView.getItemAtPosition(info.position);
		if (listItem == null) {
			Log.d(TAG, "Context menu on season items is not yet implemented!");
			return false;
		}
		// At most one of these is expected to be set; game actions only use gsItemdata and season
		// actions only use sszItemdata, which works because onCreateContextMenu inflates game
		// menus only for game rows and season menus only for season rows.
		GameSelectionItemdata gsItemdata = listItem.getGameSelectionItemdata();
		SeasonSelectionItemdata sszItemdata = listItem.getSeasonSelectionItemdata();

		// act on the menu item
		int menu_item_id = item.getItemId();
		if (menu_item_id == R.id.gamelist_item_open) {
			startActivityByClass(ActivityGameRecording.class, gsItemdata.getGameID());
		} else if (menu_item_id == R.id.gamelist_item_match_score) {
			startActivityByClass(ActivityGameStatisticsHost.class, gsItemdata.getGameID());
		} else if (menu_item_id == R.id.gamelist_item_close) {
			// Updates both the cached item and the database row.
			gsItemdata.setOpen(false);
			setGameOpen(gsItemdata.getGameID(), false);
			Log.d(TAG, "Closed game with ID=" + gsItemdata.getGameID());
		} else if (menu_item_id == R.id.gamelist_item_delete) {
			showDeleteGameDialog(gsItemdata);
		} else if (menu_item_id == R.id.gamelist_item_archive) {
			gameDS.archiveGame(gsItemdata.getGameID());
			Log.d(TAG, "Archived game with ID=" + gsItemdata.getGameID());
		} else if (menu_item_id == R.id.gamelist_item_unarchive) {
			// Archiving is open to all, but bringing a game back from the archive needs premium.
			if (Settings.hasAllFeaturesEnabled(this)) {
				gameDS.unarchiveGame(gsItemdata.getGameID());
				Log.d(TAG, "UnArchived game with ID=" + gsItemdata.getGameID());
			} else {
				// no premium user, show purchase dialog
				Helper.showPremiumVersionDialog(this, getString(R.string.statastic_not_available_in_free_version));
			}
		} else if (menu_item_id == R.id.gamelist_item_reopen) {
			gsItemdata.setOpen(true);
			setGameOpen(gsItemdata.getGameID(), true);
			Log.d(TAG, "Reopened game with ID=" + gsItemdata.getGameID());
		} else if (menu_item_id == R.id.seasonlist_item_edit) {
			// start season setup for the chosen season
			Intent intent = new Intent(this, ActivitySeasonSetup.class);
			intent.putExtra("season_id", sszItemdata.getSeasonId());
			startActivity(intent);
			Log.d(TAG, "Edit season " + sszItemdata.getSeasonName());
		} else if (menu_item_id == R.id.seasonlist_item_delete) {
			seasonDS.deleteSeason(sszItemdata.getSeasonId());
			Log.d(TAG, "Delete season " + sszItemdata.getSeasonName());
		} else {
			// Unrecognised items go to the superclass and skip the refresh below.
			return super.onContextItemSelected(item);
		}
		// Every handled branch ends here, so the list reflects the change; for delete this refresh
		// runs before the user answers the dialog, whose listener refreshes again after deleting.
		updateUI();
		return false;
	}

	/**
	 * Only creates the data sources; nothing is queried here because onResume opens them and runs
	 * the first updateUI.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_menu_game_selection);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false); // no up navigation
		}

		playerDS = new PlayerDataSource(this);
		teamDS = new TeamDataSource(this);
		gameDS = new GameDataSource(this);
		seasonDS = new SeasonDataSource(this);

		tv_help_instructions = findViewById(R.id.game_selection_help_hint_container);
		tv_help_instructions.setOnClickListener(v -> addGame());

		gamesAndSeasonsListView = findViewById(R.id.game_and_season_list);
		gamesAndSeasonsListView.setOnItemClickListener(this);
		registerForContextMenu(gamesAndSeasonsListView);

		fabMenu = findViewById(R.id.fab_menu);
		FloatingActionButton fabAddGame = findViewById(R.id.fab_add_game);
		FloatingActionButton fabAddSeason = findViewById(R.id.fab_add_season);
		fabAddGame.setOnClickListener(v -> addGame());
		fabAddSeason.setOnClickListener(v -> addSeason());
		Drawable ballDrawableTintedWhite = ImageHelper.getTintedDrawable(this, R.drawable.ic_basketball, R.color.white);
		if (ballDrawableTintedWhite != null) {
			fabAddGame.setImageDrawable(ballDrawableTintedWhite);
		}
		Drawable seasonDrawableTintedWhite = ImageHelper.getTintedDrawable(this, R.drawable.ic_seasons, R.color.white);
		if (seasonDrawableTintedWhite != null) {
			fabAddSeason.setImageDrawable(seasonDrawableTintedWhite);
		}

		btnFreeTrialInfo = findViewById(R.id.main_menu_free_trail_only_info_button);
		btnFreeTrialInfo.setOnClickListener(view -> startBillingActivity());

		// benefits
		ImageView benefitsAllStart =  findViewById(R.id.button_show_benefits);
		benefitsAllStart.setOnClickListener(view -> startBillingActivity());

		ImageView settingsButton = findViewById(R.id.button_settings);
		settingsButton.setOnClickListener(view -> startSettingsActivity());

		// tell a friend
		ImageView tellFriendButton = findViewById(R.id.button_tell_a_friend);
		tellFriendButton.setOnClickListener(view -> Helper.tellAfriend(ActivityMainMenuGameSelection.this));

		// facebook
		ImageView followUsOnFacebook = findViewById(R.id.button_follow_u_facebook);
		followUsOnFacebook.setOnClickListener(view -> {
            String facebookUrl = getString(R.string.statastic_game_facebook_page_url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
        });

		// about screen
		ImageView showAbout = findViewById(R.id.button_show_about);
		showAbout.setOnClickListener(view -> {
            Intent intent = new Intent(ActivityMainMenuGameSelection.this, ActivityAbout.class);
            startActivity(intent);
        });

        // rating
		Helper.showRatingDialog(this);

		// The starting cutoff is one year before now; onResume runs after onCreate, so updateUI
		// always sees it set.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
		showGamesUntilDts = cal.getTime();
	}

	/**
	 * The menu depends on the row: open games get the "close" menu, closed games the "open" menu,
	 * seasons the season menu, and the load-more row gets none.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		GameOrSeasonOrBtnWrapper item = (GameOrSeasonOrBtnWrapper) gamesAndSeasonsListView.getItemAtPosition(info.position);
		if (item.getGameSelectionItemdata() != null) {
			// on game context menu

			GameSelectionItemdata gsItemdata = item.getGameSelectionItemdata();

			MenuInflater inflater = getMenuInflater();
			if (gsItemdata.isOpen()) {
				inflater.inflate(R.menu.games_list_context_close, menu);
			} else {
				inflater.inflate(R.menu.games_list_context_open, menu);
			}

			// recycle bin just for archived games
			menu.findItem(R.id.gamelist_item_delete).setVisible(gsItemdata.isArchived());
			// archive icon only for non-archived games
			menu.findItem(R.id.gamelist_item_archive).setVisible(!gsItemdata.isArchived());
			// unarchive only for archived games
			menu.findItem(R.id.gamelist_item_unarchive).setVisible(gsItemdata.isArchived());
		} else if (item.getSeasonSelectionItemdata() != null) {
			// on season context menu
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.season_list_context, menu);
		}
	}

	/**
	 * Exactly one of the show and hide archived items is visible; the toggle handlers call
	 * invalidateOptionsMenu so this runs again with the new flag.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_menu_main_menu_game_selection, menu);
		menu.findItem(R.id.action_show_archived_games).setVisible(!showArchivedGames);
		menu.findItem(R.id.action_hide_archived_games).setVisible(showArchivedGames);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.d("onListItemClick", "pos=" + position + "; id=" + id);

		// get selected items
		GameOrSeasonOrBtnWrapper item = (GameOrSeasonOrBtnWrapper) gamesAndSeasonsListView.getItemAtPosition(position);
		GameSelectionItemdata gsItemdata = item.getGameSelectionItemdata();
		SeasonSelectionItemdata sszItemdata = item.getSeasonSelectionItemdata();
		Boolean isLoadMoreBtn = item.getPlaceholderForLoadMoreButton();

		// The wrapper's set field decides the action: game, then season, then the load-more
		// placeholder.
		if (gsItemdata != null) {
			// its regular game
			if (gsItemdata.isOpen()) {
				// A game still marked open with zero or fewer seconds left asks whether to close
				// it instead of going straight to recording.
				if (gsItemdata.getGameTimeLeftSeconds() <= 0) {
					// game time left is over, ask user if he wants to end game
					showAskToCloseGameDialog(gsItemdata);
				} else {
					// still game time left, continue recording
					startActivityByClass(ActivityGameRecording.class, gsItemdata.getGameID());
				}
			} else {
				// game already closed, show statistics of this game
				startActivityByClass(ActivityGameStatisticsHost.class, gsItemdata.getGameID());
			}
		} else if (sszItemdata != null) {
			// it is a season
			Intent intent = new Intent(this, ActivitySeasonStatsTeamlist.class);
			intent.putExtra("season_id", sszItemdata.getSeasonId());
			startActivity(intent);
		} else if (isLoadMoreBtn) {
			// its a 'load more' button for games, add next year games to list
			increaseLoadHistorySizeBy1Year();
			updateUI();
		}
	}

	/**
	 * Returns true even for items it does not handle, so no unknown item reaches the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_manage_teams_and_leagues) {
			startActivity(new Intent(this, ActivityManageTeamsAndLeagues.class));
		} else if (item.getItemId() == R.id.action_show_archived_games) {
			showArchivedGames = true;
			invalidateOptionsMenu();
			updateUI();
		} else if (item.getItemId() == R.id.action_hide_archived_games) {
			showArchivedGames = false;
			invalidateOptionsMenu();
			updateUI();
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Closed before super.onPause; each is reopened in onResume, so the pair must stay
		// balanced.
		gameDS.close();
		teamDS.close();
		playerDS.close();
		seasonDS.close();

		// Collapses the floating menu so it is not left expanded when the user returns.
		fabMenu.close(true);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Archived games are hidden after every resume, even if they were shown before leaving.
		showArchivedGames = false; // default hides archived games

		// Sources must be open before updateUI, which queries gameDS and countGamesBefore.
		gameDS.open();
		teamDS.open();
		playerDS.open();
		seasonDS.open();

		// Redraws the options menu so the archived toggle matches the reset flag.
		invalidateOptionsMenu();
		updateUI();

		// show at most one of these dialogs
		if (checkPremiumHintDialog()) {
		} else if (checkLastBackup()) {
		} else if (checkAskForTranslationDialog()) {
		} else if (checkForSponsoringOfferDialog()) {
		} else if (checkForAppUpdateAvailability()) {
		} else {
			Log.d(TAG, "Nothing done");
		}

		// Billing starts after the list is built; its results reach updateBillingUI, which changes
		// the free-trial button.
		initiateBilling(true);
	}

	public void startBillingActivity() {
		startActivity(new Intent(this, ActivityBilling.class));
	}

	public void startSettingsActivity() {
		startActivity(new Intent(this, ActivitySettings.class));
	}

	/**
	 * Chooses one of five outcomes for the free-trial button: a warning dialog when features are
	 * on but no Google account address is known, hidden for premium users or without Google Play
	 * services, and otherwise shown only when the yearly SKU offers a trial.
	 */
	@Override
	public void updateBillingUI() {
		super.updateBillingUI();

		// check free trial button
		if (Settings.hasAllFeaturesEnabledButNoGmailAddress(ctx)) {
			// we got all features, but can't determine if user is premium or free trial
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setIcon(Helper.getYellowPremiumShieldIcon(this))
					.setTitle(R.string.statastic_maindialog_i_premium_version_only_title)
					.setMessage(R.string.statastic_maindialog_i_premium_version_but_warn_no_gmail_address)
					.setPositiveButton(getString(android.R.string.ok), (adb_dialog, arg) -> {
						Intent billingIntent = new Intent(this, ActivityBilling.class);
						startActivity(billingIntent);
					})
					.setNegativeButton(getString(android.R.string.cancel), null)
					.show();
		} else if (Settings.hasAllFeaturesEnabled(ctx)) {
			// hide text and button from user
			btnFreeTrialInfo.setVisibility(View.GONE);
		} else if (Helper.checkGooglePlayServicesAvailable(this, false) == false) {
			btnFreeTrialInfo.setVisibility(View.GONE);
		} else {
			// free trial for all could be available
			com.android.billingclient.api.SkuDetails skuDetails = getSkuYearly();
			if (skuDetails != null) {
				int freeTrialPeriodDays = BillingManager.getFreeTrialPeriod(skuDetails);
				// A trial of 7 days, for example, shows the button with the formatted text
				// carrying 7; 0 days hides it.
				if (freeTrialPeriodDays > 0) {
					// premium only feature is available for x days, for free!
					btnFreeTrialInfo.setVisibility(View.VISIBLE);
					String txt = String.format(getString(R.string.statastic_maindialog_i_premium_version_only_free_trial_available), freeTrialPeriodDays);
					btnFreeTrialInfo.setText(txt);
				} else {
					// free trial for added premium features is not available
					btnFreeTrialInfo.setVisibility(View.GONE);
				}
			} else {
				// seems like free-trial is not possible
				btnFreeTrialInfo.setVisibility(View.GONE);
			}
		}
	}
}
