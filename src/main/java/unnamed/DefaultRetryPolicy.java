/*
 * Volley retry policy that grows the timeout on each retry and gives up once the retry count
 * passes the limit.
 */
package unnamed;

import com.alibaba.android.volley.RetryPolicy;
import com.alibaba.android.volley.VolleyError;

/**
 * Default retry policy for requests.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    /** The current timeout in milliseconds. */
    private int currentTimeout;

    /** The current retry count. */
    private int currentRetryCount;

    /** The maximum number of attempts. */
    private final int maxRetries;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;

    /**
     * Constructs a new retry policy.
     */
    public DefaultRetryPolicy() {
        // Defaults are a first timeout of 15000 ms, two retries and a multiplier of 1.0, which
        // doubles the timeout each time.
        this(15000, 2, 1.0F);
    }

    /**
     * Constructs a new retry policy.
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxNumRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeout = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getCurrentTimeout() {
        return currentTimeout;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }



    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @param error The error code of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // The compound assignment casts the float product back to int. With 15000 ms and
        // multiplier 1.0, the timeouts run 15000, 30000, 60000.
        currentTimeout += (currentTimeout * backoffMultiplier);
        if (!hasRetriesLeft()) {
            throw error;
        }
    }

    /**
     * Returns true if this policy has attempts left.
     */
    protected boolean hasRetriesLeft() {
        // Uses <=, so with maxRetries 2 the first and second retries go ahead and the third call
        // to retry throws the error.
        return (currentRetryCount <= maxRetries);
    }
}
