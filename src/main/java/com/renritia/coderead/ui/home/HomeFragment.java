/*
 * Builds the home screen: it inflates the layout, shows usage statistics read from the
 * "code_statistics" preferences, lists recent projects through RecentProjectAdapter, and wires
 * four entry cards to other activities. Statistics and the recent list are loaded once in
 * onCreateView and again on every onResume, so values changed while another screen was open appear
 * on return. Every handler goes through the activity field captured in onCreateView, so they
 * assume the fragment is attached. The favorites card is gated on the "vip" preference: the
 * default "00" shows a VIP prompt, and any other value opens the collection folder.
 */
package com.renritia.coderead.ui.home;

import dialog.AlertDialogHelper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renritia.coderead.R;
import com.renritia.coderead.ZipActivity;
import com.renritia.coderead.model.HistoryItem;
import com.renritia.coderead.ui.codeview.ViewActivity;
import com.renritia.coderead.ui.file.FileActivity;
import com.renritia.coderead.ui.github.GitHubActivity;
import com.renritia.coderead.ui.vip.VipPurchaseActivity;
import com.renritia.coderead.utils.HistoryManager;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.StorageUtil;

import java.util.List;

public class HomeFragment extends Fragment {


    /**
     * Host activity saved in onCreateView; used as the Context for preferences and the adapter,
     * and for every startActivity call.
     */
    private Activity activity;
    private TextView tvReadingDays;
    private TextView tvCodeLines;
    private RecyclerView rvRecentProjects;
    private LinearLayout llRecentSection;

    /**
     * StorageUtil's collection folder that the favorites entry opens in ViewActivity; it is passed as the "road" extra
     * exactly like a recent project's path.
     */
    private static String collection = StorageUtil.getCollectionDir();

    /**
     * 格式化数字（超过1万显示为 x.xw）
     */
    private String formatNumber(long number) {
        // Values of 10000 and above are scaled to ten-thousands with one decimal, e.g. 12345
        // becomes 1.2345 and prints as "1.2w", while 9999 stays "9999".
        if (number >= 10000) {
            return String.format("%.1fw", number / 10000.0);
        }
        return String.valueOf(number);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // activity must be set before the loads below, since loadStatistics and loadRecentProjects
        // read preferences and build the adapter through it.
        activity = getActivity();

        // 初始化数据展示区
        tvReadingDays = view.findViewById(R.id.tv_reading_days);
        tvCodeLines = view.findViewById(R.id.tv_code_lines);
        rvRecentProjects = view.findViewById(R.id.rv_recent_projects);
        llRecentSection = view.findViewById(R.id.ll_recent_section);

        // 初始化 RecyclerView
        rvRecentProjects.setLayoutManager(new LinearLayoutManager(activity));

        // 加载统计数据
        loadStatistics();

        // 加载最近项目
        loadRecentProjects();

        // 初始化控件
        LinearLayout cardGithub = view.findViewById(R.id.card_github);
        LinearLayout cardLocalFile = view.findViewById(R.id.card_local_file);
        LinearLayout cardZip = view.findViewById(R.id.card_zip);
        LinearLayout cardFavorites = view.findViewById(R.id.card_favorites);

        // 设置点击事件
        cardGithub.setOnClickListener(v -> openGitHubActivity(v));
        // Each card opens its own screen; the clicked View is passed along but the open methods
        // ignore it.
        cardLocalFile.setOnClickListener(v -> openFileActivity(v));
        cardZip.setOnClickListener(v -> openZipActivity(v));
        cardFavorites.setOnClickListener(v -> onFavoritesClick(v));

        return view;
    }

    /**
     * 打开 GitHub 页面
     */
    private void openGitHubActivity(View view) {
        Intent intent = new Intent(activity, GitHubActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开本地文件选择页面
     */
    private void openFileActivity(View view) {
        Intent intent = new Intent(activity, FileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开 ZIP 选择页面
     */
    private void openZipActivity(View view) {
        Intent intent = new Intent(activity, ZipActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开 VIP 页面
     */
    private void openVipActivity(DialogInterface dialog, int which) {
        // Positive-button handler of the favorites VIP dialog; the dialog and button index it
        // receives are not used.
        Intent intent = new Intent(activity, VipPurchaseActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 加载最近项目
     */
    private void loadRecentProjects() {
        // Asks HistoryManager for 5 recent projects; an empty result hides the whole section
        // rather than showing an empty list. A new adapter is set on each call, so a reload from
        // onResume shows the current history.
        List<HistoryItem> recentProjects = HistoryManager.getInstance(activity).getRecentProjects(5);

        if (recentProjects.isEmpty()) {
            llRecentSection.setVisibility(View.GONE);
        } else {
            llRecentSection.setVisibility(View.VISIBLE);
            RecentProjectAdapter adapter = new RecentProjectAdapter(activity, recentProjects);
            rvRecentProjects.setAdapter(adapter);
        }
    }

    /**
     * 加载统计数据
     */
    private void loadStatistics() {
        // A first_use_time of 0 means no timestamp is stored and shows 0 days. Otherwise the
        // elapsed milliseconds are divided by 86,400,000 and 1 is added, so the first day counts
        // as day 1: 36 hours after first use gives 129,600,000 / 86,400,000 = 1, shown as 2天.
        SharedPreferences sp = activity.getSharedPreferences("code_statistics", Context.MODE_PRIVATE);
        long firstUseTime = sp.getLong("first_use_time", 0);
        int readingDays = 0;
        if (firstUseTime > 0) {
            long daysSince = (System.currentTimeMillis() - firstUseTime) / (1000 * 60 * 60 * 24);
            readingDays = (int) daysSince + 1;
        }
        // total_code_lines defaults to 0 and goes through formatNumber, e.g. 25000 is shown as
        // "2.5w行".
        long totalLines = sp.getLong("total_code_lines", 0);
        tvReadingDays.setText(readingDays + "天");
        tvCodeLines.setText(formatNumber(totalLines) + "行");
    }

    /**
     * 收藏夹点击处理
     * 普通用户：弹出VIP付费提示
     * VIP用户：跳转到收藏夹页面
     */
    private void onFavoritesClick(View view) {
        SpUtils sp = SpUtils.getInstance(activity);
        // A missing "vip" key reads as "00", the non-VIP case; any other stored value takes the
        // VIP branch.
        String vip = sp.getString("vip", "00");

        if (vip.equals("00")) {
            // 普通用户，弹出VIP付费提示
            AlertDialogHelper.builder(activity)
                    .setTitle("💎 VIP功能")
                    .setMessage("收藏夹是VIP专属功能\n\n开通VIP后可以收藏常用代码文件，方便快速访问")
                    .setIcon(R.mipmap.coderead)
                    .setPositiveButton("开通VIP", (dialog, which) -> openVipActivity(dialog, which))
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            // VIP用户，跳转到收藏夹目录
            Intent intent = new Intent(activity, ViewActivity.class);
            // Opens ViewActivity with the same "road" and "fullname" extras RecentProjectAdapter
            // uses, pointing at the static collection folder under the fixed name "collection".
            intent.putExtra("road", collection);
            intent.putExtra("fullname", "collection");
            activity.startActivity(intent);
        }
    }

    // 页面恢复时刷新数据
    @Override
    public void onResume() {
        // Runs after onCreateView on first display too, so both loads happen twice then; on later
        // resumes this is what refreshes the numbers and the recent list.
        super.onResume();
        loadStatistics();
        loadRecentProjects();
    }
}
