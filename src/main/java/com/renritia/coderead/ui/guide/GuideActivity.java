/*
 * Runs the introduction screens. Four pages, each built from an icon, title and text triple, sit
 * in a swipeable pager above a row of dots. Each page change recolors the dots, and on the last
 * page the skip and next buttons give way to a single start button. Button clicks go through
 * GuideButtonListener, whose type code 0, 1 or 2 reaches handleSkipClick, handleNextClick or
 * handleStartClick here. Skip and start both store the guide_shown flag, open MainActivity and
 * close this activity.
 */
package com.renritia.coderead.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {
    private ViewPager2 viewPager;
    private LinearLayout llIndicator;
    private Button btnSkip;
    private Button btnNext;
    private Button btnStart;
    private List<GuideFragment> fragments;
    private List<View> indicators;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Order matters: the fragments must exist before the pager adapter is created and before
        // the indicator loop, which takes its dot count from fragments.size().
        initViews();
        initFragments();
        setupViewPager();
        setupIndicator();
    }

    private void initViews() {
        viewPager = findViewById(R.id.vp_guide);
        llIndicator = findViewById(R.id.ll_indicator);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);
        btnStart = findViewById(R.id.btn_start);

        // These type codes must match the switch in GuideButtonListener: 0 for skip, 1 for next, 2
        // for start.
        btnSkip.setOnClickListener(new com.renritia.coderead.ui.guide.GuideButtonListener(this, 0));

        btnNext.setOnClickListener(new com.renritia.coderead.ui.guide.GuideButtonListener(this, 1));

        btnStart.setOnClickListener(new com.renritia.coderead.ui.guide.GuideButtonListener(this, 2));
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(GuideFragment.newInstance(
                "👋",
                "欢迎使用代码阅读器",
                "随时随地阅读和学习代码\n让编程学习更加便捷高效"
        ));
        fragments.add(GuideFragment.newInstance(
                "🔍",
                "GitHub搜索",
                "搜索并下载GitHub上的开源项目\n支持关键词搜索和项目导入"
        ));
        fragments.add(GuideFragment.newInstance(
                "📁",
                "多种导入方式",
                "支持本地文件浏览和ZIP包解压\n轻松导入各种代码项目"
        ));
        fragments.add(GuideFragment.newInstance(
                "🎨",
                "语法高亮",
                "支持多种编程语言的语法高亮\n让代码阅读更加清晰舒适"
        ));
    }

    private void setupViewPager() {
        com.renritia.coderead.ui.guide.GuideAdapter adapter = new GuideAdapter(this, fragments);
        viewPager.setAdapter(adapter);

        // Keeps dots and buttons in step with the visible page, whether the page changed by swipe
        // or through handleNextClick.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                updateButtons(position);
            }
        });
    }

    private void setupIndicator() {
        indicators = new ArrayList<>();
        // Adds one 8dp dot per page with 4dp margins on each side, so each dot takes 16dp of row
        // width and four pages give four dots.
        for (int i = 0; i < fragments.size(); i++) {
            View indicator = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(4), 0, dp(4), 0);
            indicator.setLayoutParams(params);
            indicator.setBackgroundResource(R.drawable.indicator_unselected);
            llIndicator.addView(indicator);
            indicators.add(indicator);
        }
        // Highlights the first dot for the page shown at start.
        updateIndicator(0);
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            if (i == position) {
                indicators.get(i).setBackgroundResource(R.drawable.indicator_selected);
            } else {
                indicators.get(i).setBackgroundResource(R.drawable.indicator_unselected);
            }
        }
    }

    private void updateButtons(int position) {
        // With four pages the last index is 3, and only at that index are skip and next hidden and
        // start shown.
        if (position == fragments.size() - 1) {
            btnSkip.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            btnStart.setVisibility(View.VISIBLE);
        } else {
            btnSkip.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.GONE);
        }
    }

    private void finishGuide() {
        SpUtils spUtils = SpUtils.getInstance(this);
        // The flag is stored before MainActivity is launched, and finish() takes the guide off the
        // back stack so the back key does not return to it.
        spUtils.setBoolean("guide_shown", true);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private int dp(int dp) {
        // Converts dp to whole pixels. For example, at density 1.5, dp(8) returns round(12.0) = 12
        // px and dp(4) returns 6 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Skip leads to the same exit as start, so leaving early still stores the guide_shown flag.
     */
    public static void handleSkipClick(GuideActivity activity, View v) {
        activity.finishGuide();
    }

    public static void handleNextClick(GuideActivity activity, View v) {
        // Moves forward one page. On the last page the guard turns the press into a no-op.
        int currentItem = activity.viewPager.getCurrentItem();
        if (currentItem < activity.fragments.size() - 1) {
            activity.viewPager.setCurrentItem(currentItem + 1);
        }
    }

    public static void handleStartClick(GuideActivity activity, View v) {
        activity.finishGuide();
    }
}
