package common;

import android.view.View;

/**
 * Told which segment of the path bar is current (the last one) after the bar is refreshed.
 */
public interface OnCurrentImgChangedListener {
    /**
     * position is the last index, and viewIndicator is that segment's view.
     */
    void onCurrentImgChanged(int position, View viewIndicator);
}
