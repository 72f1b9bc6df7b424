/*
 * Runs the GitHub repository search screen: a query comes from the search box or from the "name"
 * intent extra, a worker thread fetches one 15-item page from the GitHub search API, and the
 * results are parsed into GitHubItem objects in pendingItems. The worker then posts a message to
 * the main-thread handler, which appends pendingItems to items and advances nextPage. Scrolling
 * near the bottom fetches the next page the same way. isLoading lets only one fetch start at a
 * time and is cleared by the handler. The class also requests storage permission and shows
 * follow-up dialogs when it is refused.
 */
package com.renritia.coderead.ui.github;

import dialog.AlertDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renritia.coderead.R;
import com.renritia.coderead.model.GitHubItem;
import com.renritia.coderead.ui.file.DispatchRunnable;
import com.renritia.coderead.utils.OkhttpApi;
import com.renritia.coderead.utils.PermissionHelper;
import com.renritia.coderead.widget.WebViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GitHubActivity extends AppCompatActivity {
    /**
     * Set to this activity in Loading; the click listener and the adapters use it as their
     * Context, so it is null until Loading has run.
     */
    Activity hostActivity;
    GitHubAdapter adapter;
    /**
     * Backing list shared with the adapter: each new search builds a new adapter over the new
     * list, and the handler adds to the same list, so items must never be replaced without also
     * replacing the adapter.
     */
    List<GitHubItem> items = new ArrayList<>();
    List<Bitmap> bitmaps = new ArrayList<>();
    SearchView mSearchView = null;
    ListView listView;
    /**
     * Written by the worker thread with the last page's "items" array; read only within that same
     * run.
     */
    JSONArray jsonArray = new JSONArray();
    /**
     * Page number appended to searchUrl for the next fetch; reset to 1 per search and incremented
     * by the handler after each successful page.
     */
    public int nextPage = 1;
    public static List<String> yixia = new ArrayList<>();
    String language = "all", sort = "match";
    /**
     * searchUrl is built per search and ends in "page=", so every request is searchUrl + nextPage.
     */
    String searchBaseUrl = "https://api.github.com/search/repositories?q=", searchUrl;
    JSONObject currentJson;

    /**
     * Buffer that a worker fills off the main thread; the handler copies it into items on the main
     * thread.
     */
    List<GitHubItem> pendingItems = new ArrayList<>();
    List<Bitmap> pendingBitmaps = new ArrayList<>();
    /**
     * True from the start of a fetch until the handler gets message 1, 2 or 3; a new search or
     * page load is not started while it is set.
     */
    Boolean isLoading = false;

    Spinner sortSpinner;

    private ImageView img_pgbar;

    private AnimationDrawable loadingAnimation;

    public static String sdcardDir;

    static {
        try {
            // Canonical path of the external storage root; if getCanonicalPath throws IOException,
            // sdcardDir stays null.
            sdcardDir = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openAppSettingsFromDialog(DialogInterface dialog, int which) {
        PermissionHelper.openAppSettings(this);
    }

    public static void requestStorageNow(Activity activity) {
        requestStoragePermissionFor(activity);
    }

    private static void requestStoragePermissionFor(Activity activity) {
        PermissionHelper.requestStoragePermission(activity);
    }

    public static void verifyStoragePermissions(Activity activity) {
        if (!PermissionHelper.hasStoragePermission(activity)) {
            // Shows the rationale only when permission is missing, passing a DispatchRunnable
            // built with code 1 for the activity.
            PermissionHelper.showPermissionRationale(activity, new DispatchRunnable(activity, 1));
        }
    }

    private Spinner languageSpinner;
    String[] languages, sortOptions;

    /**
     * Must run after setContentView, since it looks up every view, and before handloading, which
     * relies on listView, mSearchView and hostActivity being set here.
     */
    public void Loading() {
        AlertDialogHelper.builder(this)
                .setTitle("📖 使用说明")
                .setMessage("1. 偶尔GitHub项目加载不出来或无法下载，是GitHub官网防洪策略所致，稍等后重新打开搜索界面\n\n" +
                           "2. 若联通卡无法下载项目，请连接WiFi或更换网络\n\n" +
                           "3. 下载速度取决于网络状况和GitHub服务器响应\n\n" +
                           "其他问题请加入QQ群: 123456789")
                .setIcon(R.mipmap.coderead)
                .setPositiveButton("知道了", null)
                .show();

        img_pgbar = findViewById(R.id.img_pgbar);

        languageSpinner = findViewById(R.id.spinner1);
        sortSpinner = findViewById(R.id.spinner2);

        // Entries are read by spinner position, so this array must be in the same order as
        // spinner1's entries.
        languages = GitHubActivity.this.getResources().getStringArray(R.array.languages);

        // Values sent as the API's sort parameter, picked by spinner2's position, so spinner2 must
        // list them in this order.
        sortOptions = new String[]{"match", "stars", "forks", "updated"};

        listView = findViewById(R.id.ghlist);
        bitmaps = new ArrayList<>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the clicked repository's html_url in WebViewActivity under the extra key
                // "road".
                String url = items.get(i).getUrl();
                Intent intent = new Intent(hostActivity, WebViewActivity.class);
                intent.putExtra("road", url);
                hostActivity.startActivity(intent);
            }
        });

        // 监听拉动动作
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 滚动中执行的方法
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 未在加载、不在页头、页数未超过100且拉到底部时加载下一页
                if (!isLoading && firstVisibleItem != 0 && nextPage <= 100 && firstVisibleItem +
                        visibleItemCount > totalItemCount - 2) {
                    isLoading = true;
                    new Thread() {
                        public void run() {
                            //搜索的方法
                            final OkhttpApi api = new OkhttpApi();
                            try {
                                // The request runs on a worker thread. The page number is read
                                // here, but nextPage is only incremented later on the main thread,
                                // so any retry would repeat the same page.
                                String jsonStr = api.run(searchUrl + nextPage);
                                JSONObject jsonObject = JSON.parseObject(jsonStr);

                                jsonArray = (JSONArray) jsonObject.get("items");
                                if (jsonArray == null) {
                                    // A missing "items" key ends the load like an end of results:
                                    // message 3 clears isLoading and shows the no-more-data toast.
                                    handler.sendEmptyMessage(3);
                                    return;
                                }
                                // Fresh lists are made here, off the main thread, so the handler's
                                // loop never sees a half-cleared buffer from the earlier page.
                                pendingItems = new ArrayList<>();
                                pendingBitmaps = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    currentJson = jsonArray.getJSONObject(i);
                                    // fastjson's getLongValue gives 0 when "size" is absent.
                                    long size = currentJson.getLongValue("size");
                                    pendingItems.add(new GitHubItem(currentJson.getString("id"),
                                            currentJson.getString("html_url"),
                                            currentJson.getString("description"),
                                            currentJson.getString("stargazers_count"),
                                            currentJson.getString("language"),
                                            currentJson.getString("full_name"),
                                            currentJson.getString("name"),
                                            currentJson.getJSONObject("owner").getString("avatar_url"),
                                            size));
                                }
                                // Message 2 is the page-append path; unlike message 1 it does not
                                // look up listView again.
                                handler.sendEmptyMessage(2);
                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }.start();
                }
            }

            // 滑动状态改变中执行的方法
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        hostActivity = this;

        items = new ArrayList<>();


        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only stores the choice; it takes effect at the next search, when searchUrl is
                // rebuilt.
                language = languages[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sort = sortOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSearchView = findViewById(R.id.searchView);

        // Looks up the platform's search_plate view by resource name, so the styling is skipped if
        // that id does not exist on the device.
        int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = mSearchView.findViewById(searchPlateId);
        if (searchPlateView != null) {
            // Clears the underline background of the search box.
            searchPlateView.setBackgroundColor(Color.TRANSPARENT);
            int searchTextId = searchPlateView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Typing only filters rows already in the list; no request is sent until the query
                // is submitted.
                if (!TextUtils.isEmpty(s)) {
                    listView.setFilterText(s);
                } else {
                    listView.clearTextFilter();
                }
                // Returning false leaves the SearchView's own handling of text changes in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                // A submit while a fetch is running is ignored, though the search view is still
                // collapsed below.
                if(!isLoading){
                    loadingAnimation = (AnimationDrawable) img_pgbar.getDrawable();
                    // The animation start is posted 100 ms later, so it runs after the image has
                    // been made visible below.
                    img_pgbar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingAnimation.start();
                        }
                    }, 100);
                    img_pgbar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    // All lists and the adapter are replaced so results from the earlier query are
                    // dropped before the worker starts filling pendingItems.
                    bitmaps = new ArrayList<>();
                    items = new ArrayList<>();
                    pendingBitmaps = new ArrayList<>();
                    pendingItems = new ArrayList<>();
                    adapter = new GitHubAdapter(hostActivity, items, bitmaps, listView);
                    listView.setAdapter(adapter);
                    ((InputMethodManager) hostActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    nextPage = 1;
                    // Builds the query with the user's text encoded, then appends the page
                    // number to the "page=" at the end. For example, query "okhttp" with language
                    // "java" and sort "stars" gives
                    // ...?q=okhttp+language:java&sort=stars&per_page=15&page=1.
                    searchUrl = searchBaseUrl + Uri.encode(query) + "+language:" + language + "&sort=" + sort + "&per_page=15&page=";
                    new Thread() {
                        public void run() {
                            //搜索的方法
                            final OkhttpApi api = new OkhttpApi();
                            try {
                                String jsonStr = api.run(searchUrl + nextPage);
                                JSONObject jsonObject = JSON.parseObject(jsonStr);

                                jsonArray = (JSONArray) jsonObject.get("items");
                                if (jsonArray == null) {
                                    handler.sendEmptyMessage(3);
                                    return;
                                }

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    currentJson = jsonArray.getJSONObject(i);
                                    long size = currentJson.getLongValue("size");
                                    pendingItems.add(new GitHubItem(currentJson.getString("id"),
                                            currentJson.getString("html_url"),
                                            currentJson.getString("description"),
                                            currentJson.getString("stargazers_count"),
                                            currentJson.getString("language"),
                                            currentJson.getString("full_name"),
                                            currentJson.getString("name"),
                                            currentJson.getJSONObject("owner").getString("avatar_url"),
                                            size));
                                }
                                // Message 1 makes the handler merge pendingItems, refresh the
                                // adapter and set nextPage to 2.
                                handler.sendEmptyMessage(1);
                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }.start();
                }
                mSearchView.setIconified(true);
                // Returning true marks the submit as handled by this listener.
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        // Rechecks storage permission when a result with the manage-storage request code comes
        // back and reports the outcome in a toast.
        if (requestCode == PermissionHelper.REQUEST_CODE_MANAGE_STORAGE) {
            if (PermissionHelper.hasStoragePermission(this)) {
                Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "未授予存储权限，无法下载项目", Toast.LENGTH_LONG).show();
            }
        }
    }

    private static String PACKAGE_NAME;
    static{
        PACKAGE_NAME = "com.renritia.coderead";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.github);
        // Checks permission before the help dialog is built, so a rationale prompt can come up on
        // first launch.
        verifyStoragePermissions(this);

        Loading();
        // When the screen is opened with a "name" extra, that name is searched at once; without it
        // handloading does nothing.
        repoName = getIntent().getStringExtra("name");
        handloading();
    }

    private void requestStorageFromDialog(DialogInterface dialog, int which) {
        PermissionHelper.requestStoragePermission(this);
    }

    static void requestStorageClick(GitHubActivity activity, DialogInterface dialog, int which) {
        activity.requestStorageFromDialog(dialog, which);
    }

    static void openAppSettingsClick(GitHubActivity activity, DialogInterface dialog, int which) {
        activity.openAppSettingsFromDialog(dialog, which);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On refusal, a dialog offers to ask again when the system still allows a rationale,
        // otherwise it offers the app settings screen.
        if (PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
        } else {
            if (PermissionHelper.shouldShowRationale(this)) {
                AlertDialogHelper.builder(this)
                        .setTitle("📁 需要存储权限")
                        .setMessage("下载GitHub项目需要存储权限。\n\n请授予权限以继续使用。")
                        .setIcon(R.mipmap.coderead)
                        .setPositiveButton("重新授权", new GitHubActivity.GitHubDialogClickListener(this, 0))
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                AlertDialogHelper.builder(this)
                        .setTitle("📁 需要存储权限")
                        .setMessage("下载GitHub项目需要存储权限。\n\n请在设置中手动授予存储权限。")
                        .setIcon(R.mipmap.coderead)
                        .setPositiveButton("去设置", new GitHubActivity.GitHubDialogClickListener(this, 1))
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Routes a dialog's positive button: action 0 asks for storage permission again, any other
     * value opens the app settings.
     */
    private static class GitHubDialogClickListener implements DialogInterface.OnClickListener {
        private final GitHubActivity activity;
        private final int action;

        GitHubDialogClickListener(GitHubActivity activity, int action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (action == 0) {
                activity.requestStorageFromDialog(dialog, which);
            } else {
                activity.openAppSettingsFromDialog(dialog, which);
            }
        }
    }

    String repoName;

    /**
     * Same first-page search as a submitted query, but with repoName as the text and the language
     * and sort held at that moment, "all" and "match" unless a spinner has set them. It does not
     * show or start the loading image.
     */
    public void handloading() {
        if (repoName != null && !isLoading) {
            isLoading = true;
            bitmaps = new ArrayList<>();
            items = new ArrayList<>();
            pendingBitmaps = new ArrayList<>();
            pendingItems = new ArrayList<>();
            adapter = new GitHubAdapter(hostActivity, items, bitmaps, listView);
            listView.setAdapter(adapter);
            ((InputMethodManager) hostActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchView.getWindowToken(), 0); // 强制隐藏键盘
            nextPage = 1;
            searchUrl = searchBaseUrl + Uri.encode(repoName) + "+language:" + language + "&sort=" + sort + "&per_page=15&page=";
            new Thread() {
                public void run() {
                    //搜索的方法
                    final OkhttpApi api = new OkhttpApi();
                    try {
                        String jsonStr = api.run(searchUrl + nextPage);
                        JSONObject jsonObject = JSON.parseObject(jsonStr);

                        jsonArray = (JSONArray) jsonObject.get("items");
                        if (jsonArray == null) {
                            handler.sendEmptyMessage(3);
                            return;
                        }
                        for (int i = 0; i < jsonArray.size(); i++) {
                            currentJson = jsonArray.getJSONObject(i);
                            long size = currentJson.getLongValue("size");
                            pendingItems.add(new GitHubItem(currentJson.getString("id"),
                                    currentJson.getString("html_url"),
                                    currentJson.getString("description"),
                                    currentJson.getString("stargazers_count"),
                                    currentJson.getString("language"),
                                    currentJson.getString("full_name"),
                                    currentJson.getString("name"),
                                    currentJson.getJSONObject("owner").getString("avatar_url"),
                                    size));
                        }
                        handler.sendEmptyMessage(1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                }
            }.start();
        }
    }


    /**
     * Runs on the main thread. Messages 1 and 2 merge pendingItems into items and advance
     * nextPage; message 3 reports the end of results or a failed request, ends the loading and
     * hides the spinner; message 6 only hides the spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    for (GitHubItem item : pendingItems) {
                        items.add(item);
                    }
                    listView = findViewById(R.id.ghlist);
                    adapter.notifyDataSetChanged();
                    // Example: after the first search fetched page 1, nextPage becomes 2, so the
                    // next scroll load asks for page 2.
                    nextPage++;
                    isLoading = false;
                    img_pgbar.setVisibility(View.GONE);
                    break;
                case 2:
                    for (GitHubItem item : pendingItems) {
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    nextPage++;
                    isLoading = false;
                    img_pgbar.setVisibility(View.GONE);
                    break;
                case 3:
                    // Shown both for an absent "items" array and for a failed request; neither
                    // case changes nextPage, so the next attempt asks for the same page again.
                    Toast.makeText(GitHubActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    img_pgbar.setVisibility(View.GONE);
                    break;
                    case 6:
                        img_pgbar.setVisibility(View.GONE);
                        break;
            }
        }// end of handleMessage
    };


}
