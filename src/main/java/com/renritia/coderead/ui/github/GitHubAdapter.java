/*
 * Binds the shared list of GitHubItem objects to rows of R.layout.item in the search result list.
 * getView reuses row views through a GitHubViewHolder kept in each view's tag, shows or resets a
 * download progress area from the item's state, and fills the name, description, stars, language
 * and size fields. An avatar already in avatarCache is drawn at 99×99 beside the name; otherwise
 * the row's MyImageView is given the URL and the cache. Each bind attaches a new
 * GitHubItemClickListener for that item and holder to the download button.
 */
package com.renritia.coderead.ui.github;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renritia.coderead.R;
import com.renritia.coderead.model.GitHubItem;
import com.renritia.coderead.widget.MyImageView;

import common.ScaledBitmapDrawable;

import java.util.HashMap;
import java.util.List;

public class GitHubAdapter extends BaseAdapter{
    Activity activity ;
    List<GitHubItem> data;
    List<Bitmap> bitmapList;
    /**
     * Holds whichever row holder was bound last; each download listener captures the holder for
     * its own row at bind time.
     */
    GitHubViewHolder holder ;
    ListView listView;
    /**
     * Avatar bitmaps keyed by the owner's avatar URL; the same map is handed to
     * MyImageView.setImageURL.
     */
    HashMap<String,Bitmap> avatarCache = new HashMap<>();
    int drawCount = 0;
    public GitHubAdapter(Activity activity, List<GitHubItem> data, List<Bitmap> bitmapList, ListView listView){
        this.activity = activity;
        this.data = data;
        this.bitmapList = bitmapList;
        this.listView = listView;
    }
    /**
     * Scales each axis on its own, so the aspect ratio is not kept: a 460×460 image becomes 99×99
     * with factor 99/460 ≈ 0.215 on both axes, while a 200×100 image gets 0.495 and 0.99 and is
     * stretched to a square.
     */
    private Bitmap scaleBitmap(Bitmap img, int newWidth, int newHeight) {

        int width = img.getWidth();
        int height = img.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns no item; getView reads rows directly from data by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            holder = new GitHubViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item, null);
            holder.fullname = view.findViewById(R.id.fullname);
            holder.text = view.findViewById(R.id.text);
            holder.stars = view.findViewById(R.id.stars);
            holder.language = view.findViewById(R.id.language);
            holder.download = view.findViewById(R.id.download);
            holder.progressBar = view.findViewById(R.id.progress);
            holder.progressText = view.findViewById(R.id.toast);
            holder.downloadProgressContainer = view.findViewById(R.id.download_progress_container);
            view.setTag(holder);
        }else{
            holder = (GitHubViewHolder) view.getTag();
        }
        GitHubItem item = data.get(i);

        // A reused row may still show another item's progress, so both branches set the
        // visibility, progress and text each time.
        if (item.isDownloading()) {
            holder.downloadProgressContainer.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(item.getDownloadProgress());
            holder.progressText.setText(item.getDownloadMessage());
        } else {
            holder.downloadProgressContainer.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
            holder.progressText.setText("准备下载...");
        }
        if(avatarCache.get(item.getPic()) == null){
            holder.fullname.setImageURL(item.getPic(), avatarCache);
        }else{
            Bitmap bitmap = avatarCache.get(item.getPic());
            // A cached avatar is rescaled on every bind, since the cache keeps the unscaled
            // bitmap.
            Bitmap bm = scaleBitmap(bitmap, 99, 99);
            ScaledBitmapDrawable d = new ScaledBitmapDrawable(bm);
            // setCompoundDrawables draws with the bounds already set on the drawable, so they must
            // be set first.
            d.setBounds(0,0,99,99);
            holder.fullname.setCompoundDrawables(d,null,null,null);
        }
        holder.fullname.setText(item.getFullname());
        holder.text.setText(item.getText());
        holder.stars.setText(item.getStars());
        holder.language.setText(item.getLanguage());
        holder.download.setText(item.getFormattedSize());
        // A new listener per bind ties the button to the item now shown in this row, replacing the
        // listener left from the row's previous item.
        GitHubItemClickListener downloadListener = new GitHubItemClickListener(activity, item, holder);
        holder.download.setOnClickListener(downloadListener);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();


    }

}
