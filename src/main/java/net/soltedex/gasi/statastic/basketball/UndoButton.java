package net.soltedex.gasi.statastic.basketball;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Undo button with three lines: the current selection on top, then the latest and the previous
 * recorded event.
 */
public class UndoButton extends Button {
    private String topText = "";
    private String latestText = "";
    private String previousText = "";

    public UndoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
    }

    public void addEvent(String eventText) {
        setTexts("", eventText, latestText);
    }

    public void setTopText(String topText) {
        setTexts(topText, latestText, previousText);
    }

    public void setTexts(String topText, String latestText, String previousText) {
        this.topText = topText;
        this.latestText = latestText;
        this.previousText = previousText;
        setText(topText + "\n" + latestText + "\n" + previousText);
    }

    /**
     * The previous event moves up to the latest line; the caller gives the new previous line.
     */
    public void removeLastEvent(String newPreviousText) {
        setTexts(topText, previousText, newPreviousText);
    }
}
