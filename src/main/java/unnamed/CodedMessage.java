package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs a numeric code with a message.
 */
public class CodedMessage {
    private int code;
    private String message;

    private static Map<Integer, String> cache = new HashMap<>();

    public CodedMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
