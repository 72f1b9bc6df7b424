/*
 * Builds the handbook screen: a list view backed by HandBookAdapter over two parallel arrays, each
 * index holding a language name and the address of its tutorial page.
 */
package com.renritia.coderead.ui.handbook;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renritia.coderead.R;

public class HandBookFragment extends Fragment {

    ListView listView;
    View view;
    /**
     * Names and urls are matched by index, so adding, removing or reordering an entry in one array
     * needs the same change in the other. The name is also the only value that mode 2 of the click
     * listener passes on.
     */
    String[] names = {"Java", "Python", "Swift", "C", "C++", "JavaScript", "Go", "Html", "Linux", "Android", "ios", "Mysql", "Vue3", "Ajax", "Php", "C#"};
    /**
     * Mode 1 of the click listener opens the address found at the same index as the row's name in
     * WebViewActivity.
     */
    String[] urls = {
            "https://www.runoob.com/java/java-tutorial.html",
            "https://www.runoob.com/python3/python3-tutorial.html",
            "https://www.runoob.com/swift/swift-tutorial.html",
            "https://www.runoob.com/cprogramming/c-tutorial.html",
            "https://www.runoob.com/cplusplus/cpp-tutorial.html",
            "https://www.runoob.com/js/js-tutorial.html",
            "https://www.runoob.com/go/go-tutorial.html",
            "https://www.runoob.com/html/html-tutorial.html",
            "https://www.runoob.com/linux/linux-tutorial.html",
            "https://www.runoob.com/android/android-acitivities.html",
            "https://www.runoob.com/ios/ios-tutorial.html",
            "https://www.runoob.com/Mysql/Mysql-tutorial.html",
            "https://www.runoob.com/vue3/vue3-tutorial.html",
            "https://www.runoob.com/ajax/ajax-tutorial.html",
            "https://www.runoob.com/Php/Php-tutorial.html",
            "https://www.runoob.com/csharp/csharp-tutorial.html"
    };

    @SuppressLint("Range")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.hand, null);
        listView = view.findViewById(R.id.hand);
        // The fragment's host activity serves as the adapter's inflation context and as the
        // launcher for the screens that row clicks open.
        HandBookAdapter adapter = new HandBookAdapter(getActivity(), names, urls);
        listView.setAdapter(adapter);
        return view;
    }
}
