/*
 * Holds the immutable outcome of a patch load. PatchLoader leaves the error null on success and
 * fills it with the reason on failure.
 */
package unnamed;

/**
 * Outcome of loading a patch, with the reason when it failed.
 */
public class PatchResult {

    private final boolean success;
    private final String error;

    public PatchResult(boolean success, String error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
