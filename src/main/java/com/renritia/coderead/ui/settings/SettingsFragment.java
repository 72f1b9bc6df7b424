/*
 * Builds the settings screen: it inflates the layout, connects each row to a dialog, another
 * screen or a stored flag, and keeps the VIP row in step with the stored expiry. onCreateView sets
 * activity, the "code" preferences and the API repository before loading() runs. loading() reads
 * the privacy text first, then finds the views and attaches the listeners. The VIP row is drawn
 * with the same rules twice: from the local "vip" value in loading(), then on each onResume from
 * the server through refreshVipStatus, which falls back to the local value when the request fails.
 * The "vip" value "00" means no VIP everywhere in this class.
 */
package com.renritia.coderead.ui.settings;

import dialog.AlertDialogHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.renritia.coderead.R;
import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.ApiRepository;
import com.renritia.coderead.network.model.ActivationResponse;
import com.renritia.coderead.ui.order.OrderHistoryActivity;
import com.renritia.coderead.ui.vip.ActivationCodeActivity;
import com.renritia.coderead.ui.vip.DeviceManageActivity;
import com.renritia.coderead.ui.vip.VipActivity;
import com.renritia.coderead.utils.DeviceIdUtil;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.VipExpirationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class SettingsFragment extends Fragment {
    /**
     * Host activity captured in onCreateView; every listener, callback and preference lookup below
     * uses it as its context.
     */
    Activity activity;
    /**
     * Inflated settings layout; loading() looks up every row in it, so it must be set before
     * loading() runs.
     */
    View view;
    TextView vip, viptime, activation_code, device_manage, privacyView, night, advice, share, explain;
    /**
     * Filled by readPrivacyText at the start of loading(), before the privacy row gets its
     * listener, so the dialog never opens before the text is read.
     */
    String privacyText;
    /**
     * Preferences file "code"; the editor is taken from it once in onCreateView and reused later
     * by acceptPrivacyPolicy.
     */
    SharedPreferences setting;
    SharedPreferences.Editor editor;
    AlertDialog.Builder builder1;
    AlertDialog.Builder builder;
    Boolean night_mode;
    Switch nightSwitch, ad1;
    private String TAG = "MainActivity";
    /**
     * Created in onCreateView; used for the activation lookup on every resume and for feedback
     * submission.
     */
    private ApiRepository apiRepository;
    
    @Override
    @SuppressLint("Range")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.set, null);
        activity = this.getActivity();
        apiRepository = new ApiRepository();

        /* Initialize setting var first */
        setting = activity.getSharedPreferences("code", Context.MODE_PRIVATE);
        editor = setting.edit();

        /* Now render UI on the previously loaded view. */
        
        try {
            // If readPrivacyText throws, loading() stops at its first step, so no row below is
            // looked up or given a listener; the exception is only printed and the bare view is
            // still returned.
            loading();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return view;
    }

    /* Create a handler var to update UI thread and inline actions to UI thread */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The handler is built with the no-argument constructor, so it delivers on the looper
            // of the thread that constructs the fragment; codes 1 and 2 come from the feedback
            // callbacks, and any other code is ignored.
            switch (msg.what) {
                case 1:
                    Toast.makeText(activity,"发送成功",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity,"发送失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 刷新VIP状态 - 无论用户状态如何都从API获取最新状态
     */
    private void refreshVipStatus() {
        // The device id is the key the server uses to find this device's activation record.
        String deviceId = DeviceIdUtil.getDeviceId(activity);
        
        // 无论用户当前状态如何，都从API获取最新状态
        apiRepository.getActivationInfo(deviceId, new ApiCallback<ActivationResponse>() {
            @Override
            public void onSuccess(ActivationResponse data) {
                // Only status 1 with a non-null expiry counts as active; a null reply, a missing
                // expiry or any other status takes the expired path, which overwrites the local
                // value with "00".
                if (data != null && data.getExpireTime() != null && data.getStatus() == 1) {
                    // 用户有VIP且未过期，更新本地状态
                    
                    // 缓存激活码
                    if (data.getCode() != null) {
                        // Reached only when the reply carries a code; otherwise any cached
                        // activation code is left as it was.
                        SpUtils.getInstance(activity).setString("activation_code", data.getCode(), 31536000); // 365天
                    }
                    
                    // 更新VIP过期时间
                    String expireTime = data.getExpireTime();
                    // Stored before the UI runnable is posted, because VipExpirationHelper is
                    // given only the activity and must read the remaining days from stored state
                    // rather than from this reply.
                    SpUtils.getInstance(activity).setString("vip", expireTime, 31536000); // 365天
                    
                    // 更新UI显示
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 重新计算VIP剩余天数
                            long remainingDays = VipExpirationHelper.getVipDaysLeft(activity);
                            String statusText = VipExpirationHelper.getVipStatusText(activity);
                            
                            // Thresholds: 0 or fewer days shows the expired text in the danger
                            // color, 1 to 7 days shows the date in the warning color, more than 7
                            // in the success color; for example 5 days left gives the warning
                            // color and the renew label. The same three-way split is repeated in
                            // updateVipStatusFromLocal and loading(), so a change must be made in
                            // all three places.
                            if (remainingDays <= 0) {
                                viptime.setText("VIP已过期");
                                viptime.setTextColor(activity.getResources().getColor(R.color.danger));
                                vip.setText("立即续费");
                            } else if (remainingDays <= 7) {
                                viptime.setText("VIP到期时间: " + expireTime + " (" + statusText + ")");
                                viptime.setTextColor(activity.getResources().getColor(R.color.warning));
                                vip.setText("续费VIP");
                    } else {
                                viptime.setText("VIP到期时间: " + expireTime + " (" + statusText + ")");
                                viptime.setTextColor(activity.getResources().getColor(R.color.success));
                                vip.setText("续费VIP");
                            }
                            viptime.setVisibility(View.VISIBLE);
                        }
                    });

                    data.getExpireTime();
                        } else {
                    // 用户VIP已到期或无效，清除本地缓存并更新UI
                    updateVipStatusToExpired();
                }
            }

            // A failed lookup keeps whatever the device has stored and clears nothing, so the last
            // known VIP state stays on screen.
            @Override
            public void onError(int code, String message) {
                // 查询失败，使用本地缓存
                updateVipStatusFromLocal();
            }
        });
    }
    
    /**
     * 从本地缓存更新VIP状态显示
     */
    private void updateVipStatusFromLocal() {
        // "00" is both the read default and the marker written by updateVipStatusToExpired, so a
        // never-set value and a cleared value both show the open-VIP label and hide the date row.
        String vipTime = SpUtils.getInstance(activity).getString("vip", "00");
        if (vipTime.equals("00")) {
            vip.setText("开通VIP");
            viptime.setVisibility(View.GONE);
                    } else {
            // 检查VIP状态并显示相应信息
            long remainingDays = VipExpirationHelper.getVipDaysLeft(activity);
            String statusText = VipExpirationHelper.getVipStatusText(activity);
            
            if (remainingDays <= 0) {
                viptime.setText("VIP已过期");
                viptime.setTextColor(activity.getResources().getColor(R.color.danger));
                vip.setText("立即续费");
            } else if (remainingDays <= 7) {
                viptime.setText("VIP到期时间: " + vipTime + " (" + statusText + ")");
                viptime.setTextColor(activity.getResources().getColor(R.color.warning));
                vip.setText("续费VIP");
            } else {
                viptime.setText("VIP到期时间: " + vipTime + " (" + statusText + ")");
                viptime.setTextColor(activity.getResources().getColor(R.color.success));
                vip.setText("续费VIP");
            }
            viptime.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 将VIP状态更新为已过期
     */
    private void updateVipStatusToExpired() {
        // 清除本地缓存
        SpUtils.getInstance(activity).setString("vip", "00", 31536000);
        
        // 更新UI
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This leaves the row in the same state as the "00" branch of the local display,
                // so the server path and the local path agree once the marker is stored.
                vip.setText("开通VIP");
                viptime.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        // Runs after onCreateView on first display and again on every return to the screen, so the
        // VIP row that loading() drew from local data is replaced once the server answers.
        super.onResume();
        // 每次页面显示时刷新VIP状态
        refreshVipStatus();
    }

    /**
     * Needs view and activity already set. It reads the privacy text first, so an asset failure
     * aborts all wiring below; the VIP rows found here are fields later used by refreshVipStatus,
     * so onResume relies on this having run.
     */
    public void loading() throws IOException {
        privacyView = view.findViewById(R.id.ys);    //隐私政策
        readPrivacyText();
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button records consent through acceptPrivacyPolicy; closing
                // the dialog any other way stores nothing.
                AlertDialogHelper.builder(activity)
                        .setTitle("隐私政策").setMessage(privacyText)
                        .setIcon(R.mipmap.coderead)
                        .setPositiveButton("我知道了", (dialog, which) -> acceptPrivacyPolicy())
                        .show();
            }
        });
        
        /* VIP开通 */
        vip = view.findViewById(R.id.vip);
        viptime = view.findViewById(R.id.viptime);
        activation_code = view.findViewById(R.id.activation_code);
        device_manage = view.findViewById(R.id.device_manage);
        night = view.findViewById(R.id.night);
        advice = view.findViewById(R.id.advice);
        nightSwitch = view.findViewById(R.id.night1);
        ad1 = view.findViewById(R.id.ad1);
        explain = view.findViewById(R.id.explain);
        
        // 检查VIP状态并显示相应信息
        String vip_who = SpUtils.getInstance(activity).getString("vip", "00");
        // Same rules as updateVipStatusFromLocal, applied while the view is built so the row shows
        // something before the server reply from onResume arrives.
        if (vip_who.equals("00")) {
            vip.setText("开通VIP");
            viptime.setVisibility(View.GONE);
        } else {
            // 检查VIP状态并显示相应信息
            long remainingDays = VipExpirationHelper.getVipDaysLeft(activity);
            String statusText = VipExpirationHelper.getVipStatusText(activity);
            
            if (remainingDays <= 0) {
                viptime.setText("VIP已过期");
                viptime.setTextColor(activity.getResources().getColor(R.color.danger));
                vip.setText("立即续费");
            } else if (remainingDays <= 7) {
                viptime.setText("VIP到期时间: " + vip_who + " (" + statusText + ")");
                viptime.setTextColor(activity.getResources().getColor(R.color.warning));
                vip.setText("续费VIP");
            } else {
                viptime.setText("VIP到期时间: " + vip_who + " (" + statusText + ")");
                viptime.setTextColor(activity.getResources().getColor(R.color.success));
                vip.setText("续费VIP");
            }
            viptime.setVisibility(View.VISIBLE);
        }

        /* VIP页面跳转 */
        vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the content of container R.id.sy for a new VipActivity fragment; the
                // transaction is not added to the back stack.
                FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.sy, new VipActivity());
                fragmentTransaction.commit();
            }
        });

        /* 激活码页面跳转 */
        activation_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivationCodeActivity.class);
                startActivity(intent);
            }
        });

        /* 设备管理页面跳转 */
        device_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DeviceManageActivity.class);
                startActivity(intent);
            }
        });
               
        // 添加订单历史按钮点击事件
        TextView order_history = view.findViewById(R.id.order_history);
        // Looked up locally because nothing else in the fragment reads this row.
        order_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OrderHistoryActivity.class);
                startActivity(intent);
            }
        });
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static help text; the positive button passes no listener, so pressing it does
                // nothing beyond closing the dialog.
                AlertDialogHelper.builder(activity)
                        .setTitle("常见问题")
                        .setMessage("📌 常见问题解答\n\n" +
                                "1️⃣ GitHub项目加载失败\n" +
                                "偶尔github项目加载不出来或无法下载，是github官网防洪策略所致，稍等后重新打开搜索界面\n\n" +
                                "2️⃣ 文件夹访问权限\n" +
                                "Android 11以上的系统有些文件夹不能访问，请自行root\n\n" +
                                "3️⃣ 网络连接问题\n" +
                                "若联通卡无法下载项目，请连接WiFi或更换网络\n\n" +
                                "4️⃣ 查看次数限制\n" +
                                "非VIP用户每天可查看10次代码文件，开通VIP享受无限查看\n\n" +
                                "5️⃣ 账号注销\n" +
                                "注销账号请联系客服QQ群：123456789\n\n" +
                                "💬 其他问题\n" +
                                "请加入QQ群：123456789 获取帮助")
                        .setIcon(R.mipmap.coderead)
                        .setPositiveButton("我知道了", null)
                        .show();               
            }
        });
        
        //夜间
        SharedPreferences setting = activity.getSharedPreferences("code", Context.MODE_PRIVATE);
        // A local preferences handle with the field's name is read here and captured by the switch
        // listener; it opens the same "code" file.
        night_mode = setting.getBoolean("night", false);
        // The switch is only ever checked from the stored flag; for false it keeps its layout
        // state.
        if (night_mode) {
            nightSwitch.setChecked(true);
        }
        Configuration configuration = getResources().getConfiguration();
        int uiMode = configuration.uiMode;
        nightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the stored flag rather than the switch state and writes its
                // negation, so the preference alone decides the mode: stored false becomes true
                // and MODE_NIGHT_YES is applied, stored true becomes false and MODE_NIGHT_NO is
                // applied.
                boolean isNight = setting.getBoolean("night", false);
                setting.edit().putBoolean("night", !isNight).apply();
                if (!isNight) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        });


        //广告
        int ad_level = SpUtils.getInstance(activity).getInt("chunjing", 0);
        // "chunjing" holds 1 for ad-free on and 0 for off; any other value leaves the switch
        // unchecked.
        if (ad_level == 1) {
            ad1.setChecked(true);
        }
        ad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the "00" marker counts as no VIP for this toggle.
                String str = SpUtils.getInstance(activity).getString("vip", "00");
                if (str.equals("00")) {
                    // The switch has already flipped by the time this listener runs, so it is
                    // forced back off before the upgrade prompt appears.
                    ad1.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
                    builder.setTitle("VIP用户可开启").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.setPositiveButton("开通VIP免广告", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //跳转到VIP
                            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.sy, new VipActivity());
                            fragmentTransaction.commit();

                        }
                    });
                    builder.show();
                } else {
                    // Flips between 0 and 1 based on the stored value, not the switch state; for
                    // example stored 0 becomes 1 and the on message shows.
                    int ads = SpUtils.getInstance(activity).getInt("chunjing", 0);
                    if (ads == 0) {
                        SpUtils.getInstance(activity).setInt("chunjing", 1);
                        Toast.makeText(activity, "免广告模式已开启", Toast.LENGTH_SHORT).show();
                    } else {
                        SpUtils.getInstance(activity).setInt("chunjing", 0);
                        Toast.makeText(activity, "免广告模式已关闭", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        advice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is built again on each click, so every feedback dialog starts empty.
                final EditText inputServer = new EditText(activity);
                inputServer.setTextColor(activity.getResources().getColor(R.color.fontcolor));
                // 设置输入框最大长度为200
                inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                inputServer.setHint("请输入您的建议或问题（最多200字）");
                // 优化输入框样式
                inputServer.setMinLines(3);
                inputServer.setMaxLines(6);
                inputServer.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
                inputServer.setPadding(20, 20, 20, 20);
                inputServer.setBackgroundResource(R.drawable.circle);
                
                AlertDialogHelper.builder(activity)
                        .setTitle("💬 意见反馈")
                        .setMessage("感谢您的反馈！我们会认真对待每一条建议")
                        .setIcon(R.mipmap.coderead)
                        .setCustomView(inputServer)
                        .setPositiveButton("提交反馈", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = inputServer.getText().toString();
                                
                                // 检查提交次数（3分钟内最多3次）
                                int count = SpUtils.getInstance(activity).getInt("advice", 0);
                                // At 3 the submit is refused before any write, so the count never
                                // goes above 3.
                                if (count >= 3) {
                                    Toast.makeText(activity, "提交次数过多，请3分钟后再试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                
                                // 更新提交次数
                                if (count == 0) {
                                    // Both branches store count plus one (0 gives 1, 2 gives 3)
                                    // with the same 180 argument. The count rises before the text
                                    // is checked, so an empty submit also uses one of the three
                                    // tries.
                                    SpUtils.getInstance(activity).setInt("advice", 1, 180);
                                } else {
                                    SpUtils.getInstance(activity).setInt("advice", count + 1, 180);
                                }
                                
                                // Only non-empty text is sent; an empty box shows a prompt instead
                                // and makes no request.
                                if (text != null && text.length() > 0) {
                                    String deviceId = DeviceIdUtil.getDeviceId(activity);
                                    
                                    // 通过API发送反馈
                                    try {
                                        // Success and failure are routed through handler messages
                                        // 1 and 2, so the toast is shown on the handler's thread
                                        // whatever thread runs the callback; the catch covers only
                                        // exceptions thrown while starting the request.
                                        apiRepository.submitFeedback(text, deviceId, new ApiCallback<Void>() {
                                            @Override
                                            public void onSuccess(Void data) {
                                                handler.sendEmptyMessage(1);
                                            }

                                            @Override
                                            public void onError(int code, String message) {
                                                handler.sendEmptyMessage(2);
                                            }
                                        });
                    } catch (Exception e) {
                                        Toast.makeText(activity, "提交失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        // Share按钮配置
        share = view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

    }

    /**
     * Loads the privacy text from the UTF-8 asset ys.txt into privacyText, one line at a time,
     * ending each line with a newline. A missing asset throws to the caller.
     */
    public void readPrivacyText() throws IOException {
        StringBuffer sb = new StringBuffer();
        InputStream is = activity.getAssets().open("ys.txt");
        InputStreamReader isr = new InputStreamReader(is, Charset.forName("UTF-8"));
        BufferedReader bufReader = new BufferedReader(isr);
        // Starts as an empty string, so a read error on the very first line appends an empty line
        // followed by a newline.
        String line = "";
        while (true) {
            try {
                if ((line = bufReader.readLine()) == null) {
                    break;
                }
            } catch (IOException e) {
                // 读取出错时仍追加上一行并继续读取
                e.printStackTrace();
            }
            sb.append(line);
            sb.append("\n");
        }
        // Closing the buffered reader also closes the asset stream it wraps; a close failure is
        // printed and the text read so far is still stored.
        try {
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        privacyText = sb.toString();
    }


    /**
     * Writes "ys" as true through the editor taken in onCreateView, using commit, which writes
     * synchronously on the calling thread.
     */
    void acceptPrivacyPolicy() {
        // 标记隐私政策已同意
        editor.putBoolean("ys", true);
        editor.commit();
    }
    
    /**
     * 分享应用到其他社交软件
     */
    private void shareApp() {
        try {
            // A plain-text send intent is wrapped in a chooser so the user picks the target app
            // each time; any exception while building or starting it shows the failure toast.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Coderead - 代码阅读神器");
            
            // 分享内容
            String shareContent = "推荐一款超好用的代码阅读工具！\n\n" +
                    "📱 Coderead - 代码阅读神器\n\n" +
                    "✨ 一键下载GitHub项目\n" +
                    "📖 代码高亮显示\n" +
                    "🚀 离线阅读代码\n" +
                    "💡 程序员必备工具\n\n" +
                    "下载地址：https://a.app.qq.com/o/simple.jsp?pkgname=com.renritia.coderead";
            
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            
            // 创建选择器
            Intent chooserIntent = Intent.createChooser(shareIntent, "分享到");
            activity.startActivity(chooserIntent);
            
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
