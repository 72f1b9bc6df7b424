/*
 * Shows three tabs. Only the advice tab does work: for a user whose "code" preferences hold a name
 * and avatar, it opens a dialog that checks the text, limits how many messages can be sent and
 * submits it through ApiRepository. Submit results come back as messages to a Handler that shows a
 * toast. The same Handler can also parse adviceJson into Feedback objects and bind them to the
 * list through FeedbackAdapter. onCreate ends by clicking the advice tab, so opening the screen at
 * once shows either the dialog or a login prompt.
 */
package com.renritia.coderead.ui.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renritia.coderead.R;
import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.ApiRepository;
import com.renritia.coderead.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FeedbackActivity extends AppCompatActivity {
    TextView adviceTab;
    TextView recommendTab;// 推荐
    TextView newTab;// 最新
    String adviceJson;// 建议列表json
    List<Feedback> feedbackList;// 解析后的建议列表
    Activity context;// 上下文
    ListView adviceListView;// 建议列表View
    private ApiRepository apiRepository;

    // 敏感字识别
    String[] bannedWords = { "操", "日", "干", "逼", "草", "你妈", "傻", "狗", "你爹",
            "全家" };

    // 获取次数
    private int getAdviceCount() {
        // Returns 0 when nothing is stored under "advice". The send button refuses once this
        // reaches 3.
        return SpUtils.getInstance(context).getInt("advice", 0);
    }

    // 获取本地建议列表
    private String getAdviceListJson() {
        return SpUtils.getInstance(context).getString("advicelist", "");
    }

    // 获取本地toadvicelist数据
    private String getToAdviceListJson() {
        return SpUtils.getInstance(context).getString("toadvicelist", "");
    }

    // 保存次数
    private void saveAdviceCount(int count) {
        // The count is written through SpUtils with 1800 as the extra argument.
        SpUtils.getInstance(context).setInt("advice", count, 1800);
    }

    // 保存建议列表
    private void saveAdviceList(String json) {
        // Stored under "advicelist" with 60 as SpUtils' extra argument.
        SpUtils.getInstance(context).setString("advicelist", json, 60);
    }

    // 保存toadvicelist数据
    private void saveToAdviceList(String json) {
        // Stored under "toadvicelist" with 60 as SpUtils' extra argument.
        SpUtils.getInstance(context).setString("toadvicelist", json, 60);
    }

    /**
     * Built with the no-argument constructor while the activity's fields are initialised, so it
     * handles messages on the looper of the thread that creates the activity. The ApiRepository
     * callbacks reach the toasts only through sendEmptyMessage.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Parses the current adviceJson as a list of Feedback and replaces the list's adapter
            // on each message.
            case 1:
                adviceListView = findViewById(R.id.advice);
                Gson gson = new Gson();
                Type type = new TypeToken<List<Feedback>>() {
                }.getType();
                feedbackList = gson.fromJson(adviceJson, type);
                FeedbackAdapter adapter = new FeedbackAdapter(context,
                        feedbackList);
                adviceListView.setAdapter(adapter);
                break;
            // Message 2 is sent from onSuccess and message 3 from onError.
            case 2:
                Toast.makeText(context, "发送成功,正在审核中", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 3:
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice);
        context = this;
        
        // 初始化ApiRepository
        apiRepository = new ApiRepository();

        // 加载UI
        adviceTab = findViewById(R.id.toadvice);
        recommendTab = findViewById(R.id.tuijian);
        newTab = findViewById(R.id.neww);
        adviceTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 切换导航栏颜色
                adviceTab.setTextColor(context.getResources().getColor(
                        R.color.click));
                newTab.setTextColor(context.getResources().getColor(
                        R.color.fontcolor));

                recommendTab.setTextColor(context.getResources().getColor(
                        R.color.fontcolor));
                // The user counts as logged in only when both "name" and "head" in the "code"
                // preferences are non-empty.
                SharedPreferences preferences = context.getSharedPreferences(
                        "code", Context.MODE_PRIVATE);
                String name = preferences.getString("name", "");
                String headurl = preferences.getString("head", "");
                if (name.length() > 0 && headurl.length() > 0) {
                    final EditText inputServer = new EditText(context);
                    inputServer.setTextColor(Color.parseColor("#FFFFFFFF"));
                    // Caps what can be typed in the dialog at 60 characters.
                    InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
                            60) };
                    inputServer.setFilters(filters);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context, R.style.CustomDialog);
                    builder.setTitle("我想说...")
                            .setIcon(R.mipmap.coderead)
                            .setView(inputServer)
                            .setNegativeButton("取消", null);
                    builder.setPositiveButton("发送",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    String advice = inputServer.getText()
                                            .toString();
                                    int count = 0;
                                    // Matching is by plain substring, so a banned word inside a
                                    // longer word also counts. count is the number of distinct
                                    // words found, not occurrences, but any value above 0 rejects
                                    // the text.
                                    for (int i = 0; i < bannedWords.length; i++) {
                                        if (advice.contains(bannedWords[i])) {
                                            count++;
                                        }
                                    }
                                    int adviceCount = getAdviceCount();
                                    // The counter is checked and raised before the text is
                                    // checked. An empty or rejected message still uses one of the
                                    // three attempts. For example, a stored 2 is saved as 3, and
                                    // the next tap only shows the rest toast.
                                    if (adviceCount >= 3) {
                                        Toast.makeText(context, "请休息后再来",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Both branches save adviceCount + 1; a stored 0 becomes
                                        // 1.
                                        if (adviceCount == 0) {
                                            saveAdviceCount(1);
                                        } else {
                                            saveAdviceCount(adviceCount + 1);
                                        }

                                        if (count == 0) {
                                            // Only the length is checked, so text made of spaces
                                            // is still submitted.
                                            if (advice.length() > 0) {
                                                // 提交反馈
                                                apiRepository.submitFeedback(advice, "", new ApiCallback<Void>() {
                                                    @Override
                                                    public void onSuccess(Void data) {
                                                        handler.sendEmptyMessage(2);
                                                    }
                                                    
                                                    @Override
                                                    public void onError(int code, String message) {
                                                        handler.sendEmptyMessage(3);
                                                    }
                                                });
                                            } else {
                                                Toast.makeText(context,
                                                        "请输入内容",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "请检查内容是否规范",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                    builder.show();
                } else {
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // This tab and the recommend tab only switch highlight colours and show a toast.
        newTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 切换导航栏颜色
                adviceTab.setTextColor(context.getResources().getColor(
                        R.color.fontcolor));
                newTab.setTextColor(context.getResources().getColor(
                        R.color.click));
                recommendTab.setTextColor(context.getResources().getColor(
                        R.color.fontcolor));
                Toast.makeText(context, "功能开发中", Toast.LENGTH_SHORT).show();

            }
        });
        recommendTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 切换导航栏颜色
                adviceTab.setTextColor(context.getResources().getColor(
                        R.color.fontcolor));
                newTab.setTextColor(context.getResources().getColor(
                        R.color.fontcolor));
                recommendTab.setTextColor(context.getResources().getColor(
                        R.color.click));
                Toast.makeText(context, "功能开发中", Toast.LENGTH_SHORT).show();

            }
        });
        // 初始加载
        adviceTab.performClick();
    }

}
