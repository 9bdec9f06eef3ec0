/*
 * Pairs an integer code with a message text and renders both through TCMResult, whose string form
 * the existing comment gives as the push service's reply format.
 */
package unnamed;

import com.alibaba.tcms.TCMResult;

import java.util.HashMap;
import java.util.Map;

public class CodedMessage {
    private int code;
    private String message;

    private static Map<Integer, String> cache = new HashMap<>();

    public CodedMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** {"code":..,"msg":..}, the form the push service answers in. */
    @Override
    public String toString() {
        return new TCMResult(code, message).toString();
    }
}
