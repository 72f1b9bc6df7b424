/*
 * An EditText that colours keywords again after every edit. A TextWatcher passes the changed
 * Editable to highlight. highlight strips every ForegroundColorSpan and then adds one span per
 * keyword match. The whole text is scanned on each change, so the work grows with the length of
 * the file.
 */
package com.renritia.coderead.ui.codeview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Code editor of EditActivity: after every change of the text the keywords are coloured again.
 */
public class HighlightEditor extends EditText {
    /**
     * The \b word boundaries stop matches inside longer words. For example, "int" inside "print"
     * or "for" inside "format" stays uncoloured.
     */
    private static final Pattern KEYWORDS = Pattern.compile("\\b(abstract|boolean|break|byte|case|catch|char|class|const|continue|def|default|do|double|else|enum|extends|final|finally|float|for|function|if|implements|import|instanceof|int|interface|long|new|null|package|private|protected|public|return|short|static|super|switch|this|throw|throws|try|var|void|while)\\b");
    private static final int KEYWORD_COLOR = Color.parseColor("#cc7832");

    public HighlightEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                highlight(s);
            }
        });
    }

    //关键字着色
    private void highlight(Editable s) {
        // Removing all old spans first means a word that stops being a keyword, such as "for"
        // edited into "fork", loses its colour. Setting spans changes no text, so afterTextChanged
        // is not triggered again.
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            s.removeSpan(span);
        }
        Matcher matcher = KEYWORDS.matcher(s);
        while (matcher.find()) {
            // EXCLUSIVE_EXCLUSIVE keeps characters typed right before or after a keyword from
            // taking its colour until the next pass.
            s.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
