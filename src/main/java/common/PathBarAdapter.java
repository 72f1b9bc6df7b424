package common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renritia.coderead.R;

import java.util.List;

/**
 * Segments of a folder path for widget.MyHorizontalScrollView: one label per folder, root first.
 */
public class PathBarAdapter {
    private Context mContext;
    private List<String> mDatas;

    public PathBarAdapter(Context context, List<String> mDatas) {
        this.mContext = context;
        // The list is held, not copied. Later changes show only after the next initDatas.
        this.mDatas = mDatas;
    }

    public int getCount() {
        return mDatas.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and every call builds a new TextView.
        TextView text = new TextView(mContext);
        // Every segment but the last is followed by ">" towards the next folder.
        text.setText(position < mDatas.size() - 1 ? mDatas.get(position) + "  >" : mDatas.get(position));
        text.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
        // The text size is in sp, the TextView default unit. The padding below is in raw pixels.
        text.setTextSize(14);
        text.setPadding(12, 12, 12, 12);
        return text;
    }
}
