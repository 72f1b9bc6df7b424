/*
 * Shows one guide page. The three strings passed to newInstance travel in the fragment's arguments
 * bundle, are read back in onCreate, and are then written into the page's three text views in
 * onCreateView.
 */
package com.renritia.coderead.ui.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renritia.coderead.R;

public class GuideFragment extends Fragment {
    private static final String ARG_ICON = "icon";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESC = "desc";

    private String icon;
    private String title;
    private String desc;

    public static GuideFragment newInstance(String icon, String title, String desc) {
        GuideFragment fragment = new GuideFragment();
        // The strings go in the arguments bundle rather than in fields because the system rebuilds
        // the fragment with the no-argument constructor and the same bundle.
        Bundle args = new Bundle();
        args.putString(ARG_ICON, icon);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESC, desc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were set, the three fields stay null when onCreateView fills the text
        // views.
        if (getArguments() != null) {
            icon = getArguments().getString(ARG_ICON);
            title = getArguments().getString(ARG_TITLE);
            desc = getArguments().getString(ARG_DESC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_guide_page, container, false);

        TextView tvIcon = view.findViewById(R.id.tv_guide_icon);
        TextView tvTitle = view.findViewById(R.id.tv_guide_title);
        TextView tvDesc = view.findViewById(R.id.tv_guide_desc);

        tvIcon.setText(icon);
        tvTitle.setText(title);
        tvDesc.setText(desc);

        return view;
    }
}
