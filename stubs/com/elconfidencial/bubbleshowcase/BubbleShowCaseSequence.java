// Stand-in for BubbleShowCase (com.elconfidencial.bubbleshowcase, not served here); shows bubbles one after the other.
package com.elconfidencial.bubbleshowcase;

import java.util.ArrayList;
import java.util.List;

public class BubbleShowCaseSequence {
    private final List<BubbleShowCaseBuilder> showCases = new ArrayList<>();

    public BubbleShowCaseSequence addShowCase(BubbleShowCaseBuilder builder) {
        showCases.add(builder);
        return this;
    }

    public void show() {
        show(0);
    }

    private void show(int index) {
        if (index < showCases.size()) {
            new BubbleShowCase(showCases.get(index)).show(() -> show(index + 1));
        }
    }
}
