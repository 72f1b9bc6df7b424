package com.renritia.coderead;

import android.view.View;
import android.widget.AdapterView;

public final class LinkSpinnerSelectListener implements AdapterView.OnItemSelectedListener {

        public final LinkActivity linkActivity;

        public LinkSpinnerSelectListener(LinkActivity linkActivity) {
            this.linkActivity = linkActivity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position indexes urlPrefixes directly, so the two must stay in the same
            // order and length.
            linkActivity.urlPrefix = linkActivity.urlPrefixes[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
