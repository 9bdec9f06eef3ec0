// Stand-in for the app's server, which cannot be had: an error answer {resCode, resMsg}.
package backend;

public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
