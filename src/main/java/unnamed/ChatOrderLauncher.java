/*
 * Maps both kinds of chat partner onto one IM id for AccountCleaner.openChat.
 */
package unnamed;

import android.app.Activity;

/**
 * Opens the chat with a clinic or a doctor, and holds the address of the grade page.
 */
public class ChatOrderLauncher {

    /**
     * The grade page shown from About us.
     */
    public static String gradeUrl = "";

    /**
     * A doctor chats under the user id; a clinic under its own IM account, "clinic" + clinic id.
     */
    public static void launch(Activity activity, boolean isClinic, String id) {
        // Clinic id 42 opens "clinic42"; a doctor's id is passed on as it is.
        AccountCleaner.openChat(activity, isClinic ? "clinic" + id : id);
    }
}
