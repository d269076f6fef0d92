/*
 * Lets the user reorder the statistics columns. Each resume opens the column data source, loads
 * the saved order and draws one numbered row per column, with the row tagged by its identifier.
 * The up and down buttons in a row use that tag to swap the column with its neighbour in the
 * in-memory list and redraw. Each pause writes every column's list position back and then closes
 * the data source.
 */
package net.soltedex.gasi.statastic.basketball;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.StatisticsColumnDataSource;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;

public class ActivityStatisticsColumnOrder extends StatasticBaseActivity {

    private static final String TAG = StatasticBaseActivity.class.getCanonicalName();

    private List<ColumnIdentifier> columnIdentifierList;
    private StatisticsColumnDataSource statisticsColumnDS = null;
    private LinearLayout ll_reorderableColumnContainer;

    private void loadColumnConfiguration() {
        columnIdentifierList = statisticsColumnDS.getAllIdentifiersOrdered();
    }

    /**
     * Swaps the column with the one above or below it. Moving the first row up, moving the last
     * row down or an unknown identifier only logs. For [A, B, C], moving B up swaps indexes 1 and
     * 0 to give [B, A, C]. The list is redrawn in every case.
     */
    private void moveColumn(ColumnIdentifier identifier, boolean moveUp) {
        int index = columnIdentifierList.indexOf(identifier);
        if (index >= 0) {
            if (index == 0 && moveUp) {
                Log.d(TAG, "Cannot move up: The given eventtype is already at top.");
            } else if (index == columnIdentifierList.size()-1 && !moveUp) {
                Log.d(TAG, "Cannot move down: The given eventtype is already at bottom.");
            } else {
                int swapIndex = moveUp ? index-1 : index+1;
                Collections.swap(columnIdentifierList, index, swapIndex);
            }
        } else {
            Log.e(TAG, "Could not find eventtype");
        }
        updateUI();
    }

    /**
     * Writes 0-based list positions, while the rows show 1-based numbers.
     */
    private void saveStatisticsColumnOrder() {
        for (int i = 0; i < columnIdentifierList.size(); i++) {
            statisticsColumnDS.updateStatisticsColumn(columnIdentifierList.get(i), i);
        }
    }

	/**
	 * Rebuilds every row from scratch, numbered from 1. The tag on each row is what onClickUpDown
	 * reads to find the column.
	 */
	private void updateUI() {
		ll_reorderableColumnContainer.removeAllViews();
		int i = 1;
		for (ColumnIdentifier columnIdentifier : columnIdentifierList) {
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_eventtype, null);
			ll.setTag(columnIdentifier);
			TextView textView = ll.findViewById(R.id.tv_eventTypeLabel);
			textView.setText(String.format("%d     %s", i++, getString(columnIdentifier.columnNameStringResId)));
			ll_reorderableColumnContainer.addView(ll);
		}
	}

    public void onClickDown(View v) {
        onClickUpDown(v, false);
    }

    public void onClickUp(View v) {
        onClickUpDown(v, true);
    }

    /**
     * Works only when the button's direct parent is a LinearLayout tagged with a ColumnIdentifier;
     * any other click does nothing.
     */
    public void onClickUpDown(View v, boolean upPushed) {
        if (v.getParent() instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) v.getParent();
            if (layout.getTag() instanceof ColumnIdentifier) {
                ColumnIdentifier columnIdentifier = (ColumnIdentifier) layout.getTag();
                if (columnIdentifier != null) {
                    Log.d(TAG, columnIdentifier.name() + " " + upPushed);
                    moveColumn(columnIdentifier, upPushed);
                } else {
                    Log.d(TAG, "ColumnIdentifier is null!?");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_statisticoption);

        statisticsColumnDS = new StatisticsColumnDataSource(this);
	    ll_reorderableColumnContainer = findViewById(R.id.ll_columnConfigurationContainer);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Saving must come before close, since the writes need the open data source.
		saveStatisticsColumnOrder();
		statisticsColumnDS.close();
        super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Opened before the configuration is loaded, which reads from it.
		statisticsColumnDS.open();

		loadColumnConfiguration();
		updateUI();
	}
}
