package common;

import android.view.View;

/**
 * Tap on one segment of the path bar (widget.MyHorizontalScrollView); position is its index.
 */
public interface HorizontalItemClickListener {
    /**
     * position counts from 0, and 0 is the root segment.
     */
    void onClick(View view, int position);
}
