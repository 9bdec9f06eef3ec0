/*
 * An immutable key and value pair, read by CommonContactRequest from a settings reply.
 */
package unnamed;

/**
 * One common setting of the account on the server.
 */
public class ContactEntry {

    public final String key;
    public final String value;

    public ContactEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
