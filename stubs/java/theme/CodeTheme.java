/*
 * Stand-in for the code themes of the CodeView library (thereisnospon/CodeView), which can't be
 * had here: each theme is its background, plain-text and keyword colours (#rrggbb).
 */
package theme;

public enum CodeTheme {
    ANDROIDSTUDIO("#2b2b2b", "#a9b7c6", "#cc7832"),
    ARTA("#222222", "#aaaaaa", "#6644aa"),
    ATELIER_PLATEAU_DARK("#1b1818", "#8a8585", "#8464c4"),
    ATELIER_PLATEAU_LIGHT("#f4ecec", "#585050", "#8464c4"),
    ATELIER_SAVANNA_DARK("#171c19", "#87928a", "#55859b"),
    ATELIER_SAVANNA_LIGHT("#ecf4ee", "#526057", "#55859b"),
    DARK("#444444", "#dddddd", "#ffffff"),
    DRACULA("#282a36", "#f8f8f2", "#ff79c6"),
    FAR("#000080", "#00ffff", "#ffff00"),
    GITHUB("#f8f8f8", "#333333", "#a71d5d"),
    GRUVBOX_LIGHT("#fbf1c7", "#3c3836", "#9d0006"),
    HYBRID("#1d1f21", "#c5c8c6", "#b294bb"),
    IDEA("#ffffff", "#000000", "#000080"),
    IR_BLACK("#000000", "#f8f8f8", "#96cbfe"),
    OBSIDIAN("#282b2e", "#e0e2e4", "#93c763"),
    PUREBASIC("#ffffdf", "#000000", "#006666"),
    QTCREATOR_DARK("#000000", "#aaaaaa", "#ffff55"),
    QTCREATOR_LIGHT("#ffffff", "#000000", "#808000"),
    RAINBOW("#474949", "#d1d9e1", "#cc99cc"),
    SUNBURST("#000000", "#f8f8f8", "#e28964"),
    TOMORROW_NIGHT_BLUE("#002451", "#ffffff", "#ebbbff"),
    TOMORROW_NIGHT_EIGHTIES("#2d2d2d", "#cccccc", "#cc99cc"),
    XCODE("#ffffff", "#000000", "#aa0d91"),
    XT256("#000000", "#eaeaea", "#ff00ff");

    public final String background;
    public final String text;
    public final String keyword;

    CodeTheme(String background, String text, String keyword) {
        this.background = background;
        this.text = text;
        this.keyword = keyword;
    }
}
