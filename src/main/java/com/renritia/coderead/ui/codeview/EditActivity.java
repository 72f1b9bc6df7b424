/*
 * Shows code handed over in the launching Intent ("code", "title", "editfile") in a highlighting
 * editor and lets the user either cancel or save the text back to the given file path. Saving
 * overwrites the file. It then returns the edited text to the caller under "editcode" with result
 * code 1000 and closes. Cancel closes without setting any result.
 */
package com.renritia.coderead.ui.codeview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renritia.coderead.R;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class EditActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous click listeners have a Context for their Toasts.
     */
    Activity activity;
    HighlightEditor editor;//高亮代码编辑器
    TextView title;//标题
    Button baocun;//保存按钮
    Button quxiao;//取消按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editview);
        activity= EditActivity.this;


        editor=findViewById(R.id.hed);
        title=findViewById(R.id.title);
        baocun=findViewById(R.id.baocun);
        quxiao=findViewById(R.id.quxiao);

        String code=getIntent().getStringExtra("code");
        String t=getIntent().getStringExtra("title");
        // Declared final because the save listener captures it; it is null when the caller passed
        // no "editfile" extra.
        final String filename=getIntent().getStringExtra("editfile");//文件路径


        title.setText(t);
        title.setFocusable(true);
        title.setEnabled(true);
        title.setClickable(true);
        title.setFocusableInTouchMode(true);

        editor.setText(code);

        //取消
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //保存
        baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // With no path, nothing is written, no result is set and the screen stays
                    // open.
                    if (filename==null){
                        Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // FileWriter truncates the file at this path and replaces its whole content;
                    // it is closed whether or not the write succeeds.
                    try (Writer fw = new FileWriter(filename)) {
                        fw.write(editor.getText().toString());
                        fw.flush();
                    }

                    //返回代码：1000
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    // The returned text is read from the editor again after the write, so it
                    // matches what was saved.
                    Intent i = new Intent();
                    i.putExtra("editcode", editor.getText().toString());
                    // Callers must check for 1000 rather than RESULT_OK to detect a successful
                    // save.
                    setResult(1000,i);
                    finish();
                } catch (IOException e) {
                    // On a failed write the activity stays open and sets no result, so the user
                    // can retry.
                    e.printStackTrace();
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
