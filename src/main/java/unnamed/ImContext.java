/*
 * Immutable bundle of one account's app key, session and contact service; each is fixed in the
 * constructor and returned unchanged by its getter, and nothing here changes them.
 */
package unnamed;

/**
 * One logged-in IM account as the host app holds it: its app key, its session and its contact
 * service.
 */
public class ImContext {

    private final String appKey;
    private final AccountSession accountSession;
    private final YWContactManagerImpl contactService;

    public ImContext(String appKey, AccountSession accountSession, YWContactManagerImpl contactService) {
        this.appKey = appKey;
        this.accountSession = accountSession;
        this.contactService = contactService;
    }

    public String getAppKey() {
        return appKey;
    }

    public AccountSession getAccountSession() {
        return accountSession;
    }

    public YWContactManagerImpl getContactService() {
        return contactService;
    }
}
