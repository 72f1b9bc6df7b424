/*
 * Builds a path bar from a PathBarAdapter. initDatas rebuilds one horizontal LinearLayout and
 * wires each segment's tap to the item click listener with that segment's index.
 * notifyCurrentImgChanged then scrolls to the right end and reports the last child as current. It
 * reads the container's children, so call it after initDatas.
 */
package com.renritia.coderead.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import common.HorizontalItemClickListener;
import common.OnCurrentImgChangedListener;
import common.PathBarAdapter;

/**
 * Path bar: shows the segments of a PathBarAdapter in one scrolling row and reports taps on them.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout mContainer;
    private OnCurrentImgChangedListener mListener;
    private HorizontalItemClickListener mOnClickListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All segments go into this one container, because a HorizontalScrollView takes a single
        // direct child.
        mContainer = new LinearLayout(context);
        addView(mContainer);
    }

    public void setCurrentImageChangeListener(OnCurrentImgChangedListener listener) {
        mListener = listener;
    }

    public void setOnItemClickListener(HorizontalItemClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Replaces the shown segments with those of adapter.
     */
    public void initDatas(PathBarAdapter adapter) {
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click callback keeps its own index. The listener
            // field is read at click time, so it may be set after initDatas.
            final int position = i;
            View view = adapter.getView(i, null, mContainer);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v, position);
                    }
                }
            });
            mContainer.addView(view);
        }
    }

    /**
     * Scrolls to the last segment, the current folder, and tells the listener about it.
     */
    public void notifyCurrentImgChanged() {
        int last = mContainer.getChildCount() - 1;
        // With no segments, last is -1: nothing scrolls and the listener is not called.
        if (last < 0) {
            return;
        }
        // Posted so the scroll runs after the new children are laid out, when the row's full width
        // is known.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
        if (mListener != null) {
            mListener.onCurrentImgChanged(last, mContainer.getChildAt(last));
        }
    }
}
