/*
 * Handles global layout passes for the target that kind selects: the fragment's bottom toolbar
 * (0), DropDownPopup (1), PopupMenuPopup (2), PopupSpinner (3) or AnchoredPopup (any other value).
 * Kinds 0 and 3 remove the listener during their first pass, so they act once. The popup kinds
 * stay registered. On each pass they either update the popup against the new layout or dismiss it
 * when its anchor is hidden, detached or off screen.
 */
package app.remote;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;

import menu.DropDownPopup;
import menu.PopupEntry;
import menu.PopupMenuPopup;
import widget.AnchoredPopup;
import widget.PopupHelper;
import widget.PopupSpinner;

/**
 * Global layout listener shared by the fragment and several popup classes;
 * {@code kind} selects the target type.
 */
public final class LayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int kind;

    public final Object target;

    public LayoutCallback(int type, Object object) {
        kind = type;
        target = object;
    }

    @Override
    public final void onGlobalLayout() {
        switch(kind)
        {
            case 0:
                // Offset the bottom toolbar once its size is known, then stop listening.
                RemoteScreenFragment fragment = (RemoteScreenFragment) this.target;
                int w = fragment.bottomToolbar.getWidth();
                int h = fragment.bottomToolbar.getHeight();
                // Integer halves. For example, width 400 and height 60 shift the toolbar left by
                // 170 (-200 + 30), and targetHeight/2 moves it down by half the target height.
                fragment.bottomToolbar.setTranslationX(-w/2+h/2);
                fragment.bottomToolbar.setTranslationY(fragment.targetHeight/2);
                View menuView = (View) fragment.bottomMenuView;
                // Removed after the first pass, so later layout passes do not apply the offset
                // again.
                menuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                break;
            case 1:
                // Show the popups again while the anchor stays visible, otherwise dismiss.
                DropDownPopup dropDownPopup = (DropDownPopup) this.target;
                ArrayList<PopupEntry> entries = dropDownPopup.entries;
                if (dropDownPopup.isShowing() && (entries.size() > 0)
                && !entries.get(0).popup.modal) {
                    View anchor = dropDownPopup.anchorView;
                    if (anchor == null || !anchor.isShown()) {
                        dropDownPopup.dismiss();
                    } else {
                        Iterator<PopupEntry> iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            // Every entry's popup gets update(), so all of them follow the new
                            // layout together.
                            iterator.next().popup.update();
                        }
                    }
                }

                break;
            case 2:
                // Show the popup again while the anchor stays visible, otherwise dismiss.
                PopupMenuPopup popupMenuPopup = (PopupMenuPopup) this.target;
                PopupHelper helper = popupMenuPopup.helper;
                // As in kind 1, a modal popup is left untouched.
                if (popupMenuPopup.isShowing() && !helper.modal) {
                    View anchor = popupMenuPopup.anchorView;
                    if (anchor == null || !anchor.isShown()) {
                        popupMenuPopup.dismiss();
                    } else {
                        helper.update();
                    }
                }

                break;
            case 3:
                PopupSpinner spinner = (PopupSpinner) this.target;
                // Apply text direction and alignment unless the popup is showing.
                if (!spinner.getInternalPopup().isShowing()) {
                    spinner.textLayout.applyTextLayout(spinner.getTextDirection(), spinner.getTextAlignment());
                }

                // Removed after one pass whether or not the layout was applied; a null observer is
                // skipped.
                final ViewTreeObserver vto = spinner.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnGlobalLayoutListener(this);
                }

                break;
            default:
                AnchoredPopup anchoredPopup = (AnchoredPopup) this.target;
                View anchor = anchoredPopup.anchorView;
                // The anchor must be attached and at least partly visible. getGlobalVisibleRect
                // also writes the anchor's visible bounds into anchorRect before refreshAnchor and
                // update run.
                if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(anchoredPopup.anchorRect)) {
                    anchoredPopup.refreshAnchor();
                    anchoredPopup.update();
                } else {
                    anchoredPopup.dismiss();
                }
                break;
        }
    }
}
