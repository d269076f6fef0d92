package net.soltedex.gasi.statastic.basketball;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.StatisticsColumnDataSource;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.HtmlCssGenerator;

public class ActivityLegend extends StatasticBaseActivity
{
  private StatisticsColumnDataSource statisticsColumnDS = null;

  /**
   * Erzeugt eine Legende und zeigt sie an
   */
  private void displayLegend()
  {
    // Opened and closed around this single read; the activity holds no open connection afterwards.
    statisticsColumnDS.open();
    List<ColumnIdentifier> listStatisticColumns_identifier_order = statisticsColumnDS.getAllIdentifiersOrdered();
    statisticsColumnDS.close();

    // Generator erzeugen und anschließend das String-HTML erzeugen + in der Activity anzeigen
    HtmlCssGenerator htmlcssgenerator = new HtmlCssGenerator(getApplicationContext(), true, -1, "", null, "", false,
        Arrays.asList(EventType.values()), "", "", "", "", listStatisticColumns_identifier_order, null, null);

    String html = htmlcssgenerator.getLegend();

    // String-HTML in der WebView anzeigen
    WebView wv_legend = findViewById(R.id.activity_legend_webview);
    wv_legend.getSettings().setAllowFileAccess(true);
    wv_legend.getSettings().setBuiltInZoomControls(false);
    // With an empty base URL, only the HTML string itself is loaded.
    wv_legend.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
  }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_legend);

    // Statistik-Spalten
    statisticsColumnDS = new StatisticsColumnDataSource(this);

    // Built once in onCreate. Column changes made while this activity stays alive appear only when
    // it is recreated.
    displayLegend();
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
    // Other menu items are consumed here and never reach super.
    return true;
  }

  @Override protected void onPause()
  {
    super.onPause();
  }

  @Override protected void onResume()
  {
    super.onResume();
  }

}
