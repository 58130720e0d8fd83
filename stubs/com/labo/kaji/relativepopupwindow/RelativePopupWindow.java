package com.labo.kaji.relativepopupwindow;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Replacement for a popup library that is not served: a PopupWindow placed relative to its
 * anchor. Vertical codes: 0 center, 1 above, 2 below, 3 align top, 4 align bottom. Horizontal
 * codes: 0 center, 1 left, 2 right, 3 align left, 4 align right.
 */
public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow() {
        super();
    }

    /** Uses the popup's own width and height, which the caller sets first. */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        int w = getWidth(), h = getHeight(), aw = anchor.getWidth(), ah = anchor.getHeight();
        // Offsets are from the anchor's bottom-left corner, as showAsDropDown takes them.
        int[] ys = {-(ah + h) / 2, -ah - h, 0, -ah, -h};
        int[] xs = {(aw - w) / 2, -w, aw, 0, aw - w};
        showAsDropDown(anchor, xs[horizPos], ys[vertPos]);
    }
}
