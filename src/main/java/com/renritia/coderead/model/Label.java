package com.renritia.coderead.model;

/**
 * A file opened in the viewer, kept as Gson JSON under "label": its name and its path.
 */
public class Label {
    private String name, road;

    /**
     * road is the full file path, matched by ViewActivity against the project folder.
     */
    public Label(String name, String road) {
        this.name = name;
        this.road = road;
    }

    public String getName() {
        return name;
    }

    public String getRoad() {
        return road;
    }
}
