package unnamed;

/**
 * Settings of the feedback contact view that the host app may set: the contact shown by default,
 * and whether the view is hidden.
 */
public class FeedbackContactConfig {

    public static volatile String defaultContact;
    public static volatile boolean hideFeedback;
}
