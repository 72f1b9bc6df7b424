/*
 * When its view is clicked, joins the activity's selected URL prefix with the typed text and loads
 * the result into the activity's WebView. The URL is printed to standard output first.
 */
package com.renritia.coderead;

import android.view.View;

public final class LinkLoadClickListener implements View.OnClickListener {

        public final LinkActivity linkActivity;

        public LinkLoadClickListener(LinkActivity linkActivity) {
            this.linkActivity = linkActivity;
        }

        @Override
        public void onClick(View v) {
            String url = linkActivity.urlPrefix + linkActivity.urlInput.getText().toString();
            System.out.println(url);
            linkActivity.webView.loadUrl(url);
        }
    }
