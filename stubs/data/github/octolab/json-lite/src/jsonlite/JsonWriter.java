package jsonlite;

import java.util.List;

public class JsonWriter {
    public static String write(Object value) {
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (sb.length() > 1) sb.append(',');
                sb.append(write(item));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(value);
    }
}
