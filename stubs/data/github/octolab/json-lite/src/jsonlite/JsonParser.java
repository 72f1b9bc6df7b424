package jsonlite;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {
    private final String text;
    private int pos;

    public JsonParser(String text) {
        this.text = text.trim();
    }

    public Object parse() {
        char c = text.charAt(pos);
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            while (text.charAt(pos) != ']') {
                list.add(parse());
                if (text.charAt(pos) == ',') pos++;
            }
            pos++;
            return list;
        }
        int start = pos;
        while (pos < text.length() && ",]".indexOf(text.charAt(pos)) < 0) pos++;
        return Double.parseDouble(text.substring(start, pos));
    }
}
