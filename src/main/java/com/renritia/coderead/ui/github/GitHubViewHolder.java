/*
 * Holds one list row's views for a GitHub item. It also carries the downloadStarted flag, which
 * the click listener sets to 1 when a download begins.
 */
package com.renritia.coderead.ui.github;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renritia.coderead.widget.MyImageView;

public class GitHubViewHolder {
	public	TextView name,text,id,language,stars;
    public MyImageView	fullname;
    public TextView	download;
    public ImageView star,im;
    public int downloadStarted = 0;
    public LinearLayout downloadProgressContainer;
    public ProgressBar progressBar;
    public TextView progressText;
}
