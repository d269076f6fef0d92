/*
 * Lets the user choose a team's main and overlay jersey colors from two spinners and shows a live
 * jersey preview. onCreate parses the jerseycolors string array into a map keyed by color name and
 * hands its values to one adapter shared by both spinners. onResume opens the team data source,
 * loads the team whose id came in the intent extras, then sets the spinners, preview and title.
 * Each selection copies both spinner choices into the team and redraws the preview, and onPause
 * writes the team back before closing the data source, so the team field is only current between
 * resume and pause.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

public class ActivityJerseyColor extends StatasticBaseActivity implements AdapterView.OnItemSelectedListener
{
  public static String EXTRADATA_TEAMID = "team_id";

  private Team team;
  private TeamDataSource teamDS;

  private Map<String, ColorListEntry> colorNameMap; // String ist der Name der Farbe, zB. "blue"
  private ColorListAdapter colorListAdapter;

  private Spinner spinner_main_color, spinner_overlay_color;

  private void initSpinners()
  {
    int idx;
    // The adapter's list was built from this map's values, so the entry fetched here by the stored
    // color name is the same object the adapter holds.
    idx = colorListAdapter.getPosition(colorNameMap.get(team.getPrimaryColor()));
    spinner_main_color.setSelection(idx, true);

    idx = colorListAdapter.getPosition(colorNameMap.get(team.getSecondaryColor()));
    spinner_overlay_color.setSelection(idx, true);
  }

  private void loadTeamFromDB()
  {
    Bundle b = getIntent().getExtras();
    long team_id = b.getLong(EXTRADATA_TEAMID);
    team = teamDS.getTeamByID(team_id);
  }

  /**
   * Update the Jersey Preview; uses primary and secondary color of the team
   */
  private void updatePreview()
  {
    ImageView iv_main_color = findViewById(R.id.imageview_jersey_main);
    // The primary color picks the base jersey image and the secondary color picks the overlay
    // drawn over it.
    iv_main_color.setImageResource(Helper.getJerseyMainDrawableID(team.getPrimaryColor()));
    iv_main_color.setVisibility(View.VISIBLE);

    ImageView iv_overlay_color = findViewById(R.id.imageview_jersey_overlay);
    iv_overlay_color.setImageResource(Helper.getJerseyOverlayDrawableID(team.getSecondaryColor()));
    iv_overlay_color.setVisibility(View.VISIBLE);

    TextView label = findViewById(R.id.textview_jerseynumber_preview);
    // The number label is emptied so the preview shows only the two colors.
    label.setText("");
  }

  /**
   * UI aktualisieren
   */
  private void updateUI()
  {
    initSpinners();
    updatePreview();

    setTitle(String.format(getString(R.string.activity_jerseycolor_title), team.getName()));
  }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_jerseycolor);

    colorNameMap = new HashMap<String, ColorListEntry>();
    // die Ressource beinhaltet eine Liste von Farb-Strings; diese im folgenden parsen und Map initialisieren
    String[] stringArr_colors = this.getResources().getStringArray(R.array.jerseycolors);
    for( String s : stringArr_colors )
    {
      ColorListEntry entry = Helper.getColorListEntryFromString(s);
      // Entries are keyed by name, so a later entry with the same name replaces an earlier one and
      // the spinners list each name once.
      colorNameMap.put(entry.getName(), entry);
    }

    // HashMap values come back in no set order, so the spinner order need not follow the order of
    // the resource array.
    colorListAdapter = new ColorListAdapter(new ArrayList<ColorListEntry>(colorNameMap.values()), this);

    spinner_main_color = findViewById(R.id.spinner_main_color);
    spinner_main_color.setAdapter(colorListAdapter);

    spinner_overlay_color = findViewById(R.id.spinner_overlay_color);
    spinner_overlay_color.setAdapter(colorListAdapter);

    spinner_main_color.setOnItemSelectedListener(this);
    spinner_overlay_color.setOnItemSelectedListener(this);

    // Objekt der Team-Tabelle in der Datenbank
    teamDS = new TeamDataSource(this);

  }

  @Override public boolean onCreateOptionsMenu(Menu menu)
  {
    return true;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // Both spinners are read, not just the parent that fired, so this one handler keeps both team
    // colors in step whichever spinner changed.
    ColorListEntry primary_color = (ColorListEntry)spinner_main_color.getSelectedItem();
    ColorListEntry overlay_color = (ColorListEntry)spinner_overlay_color.getSelectedItem();

    team.setPrimaryColor(primary_color.getName());
    team.setSecondaryColor(overlay_color.getName());

    updatePreview();
  }

  @Override public void onNothingSelected(AdapterView<?> parent)
  {
    setResult(Activity.RESULT_CANCELED, new Intent());
  }

  /**
   * Click Listener on the ActionBar buttons (Home/Up Button)
   */
  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    switch( item.getItemId() )
    {
      case android.R.id.home:
        // Home: Don't create a new activity, just return to the parent activity
        finish();
        return false; // return false to stop propagation
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onPause()
  {
    // The team must be saved before close, because the data source is reopened and the team
    // reloaded only in onResume.
    teamDS.updateTeam(team);

    teamDS.close();
    super.onPause();
  }

  @Override protected void onResume()
  {
    /*
     * Verbindung zur Datenbank herstellen und das Team holen
     * anschließend UI aktualisieren
     */
    teamDS.open();
    // The team is read again on every resume, so the spinners and preview show its stored colors
    // each time the screen returns.
    loadTeamFromDB();
    updateUI();
    super.onResume();
  }

}
