/*
 * Stand-in for thereisnospon.codeview.CodeView of the CodeView library, which can't be had here:
 * a WebView that shows code as escaped HTML in the colours of its theme, keywords coloured.
 */
package thereisnospon.codeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import theme.CodeTheme;

public class CodeView extends WebView {
    private static final Pattern KEYWORDS = Pattern.compile("\\b(abstract|boolean|break|byte|case|catch|char|class|const|continue|def|default|do|double|else|enum|export|extends|final|finally|float|for|from|func|function|if|implements|import|in|instanceof|int|interface|let|long|native|new|null|package|private|protected|public|return|short|static|struct|super|switch|synchronized|this|throw|throws|try|var|void|volatile|while)\\b");
    private CodeTheme theme = CodeTheme.GITHUB;

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeView setTheme(CodeTheme theme) {
        this.theme = theme;
        return this;
    }

    /** Paints the view itself in the theme's background colour. */
    public CodeView fillColor() {
        setBackgroundColor(Color.parseColor(theme.background));
        return this;
    }

    public void showCode(String code) {
        String escaped = (code == null ? "" : code).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        Matcher matcher = KEYWORDS.matcher(escaped);
        String body = matcher.replaceAll("<span style=\"color:" + theme.keyword + "\">$1</span>");
        String html = "<html><body style=\"margin:0;background:" + theme.background + ";color:" + theme.text
                + "\"><pre><code>" + body + "</code></pre></body></html>";
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
