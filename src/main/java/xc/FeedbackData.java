package xc;

/**
 * A user's feedback as the preview screen stores it in the database: their words and the account
 * they chose.
 */
public class FeedbackData {
    /**
     * Both fields stay null until set, and nothing here checks them.
     */
    public String message;
    public String email;
}
