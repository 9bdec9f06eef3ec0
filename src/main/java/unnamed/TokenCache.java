/*
 * Keeps, for each account, the web token and the uniq key/token pair, both in memory and in
 * WxSecurityStore under keys built from the encoded account id. A read checks the map first, falls
 * back to the store and fills the map from it. It then clears the value if the account's server
 * time has reached the stored expiry. An absent or expired value comes back as the marker
 * "wrongWebToken", or as "dumyKey" with an empty token; TokenCheckPost and TokenCheckGet answer
 * these markers locally with code 410.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TokenCache
{
  private static TokenCache instance;
  /**
   * Both maps are static and keyed by encoded account id. Each save clears its map before adding
   * its own entry.
   */
  private static final Map<String, WebTokenEntry> webEntries;
  private static final Map<String, UniqTokenEntry> uniqEntries;

  static
  {
    instance = new TokenCache();
    webEntries = new HashMap();
    uniqEntries = new HashMap();
  }

  private TokenCache()
  {
  }

  public static TokenCache getInstance()
  {
    return instance;
  }

  public String getWebToken(AccountInfo account)
  {
    String token = "wrongWebToken";

    if (account != null) {
      WebTokenEntry item = (WebTokenEntry)webEntries.get(account.getEncodedId());
      long expire = 0L;
      if (item != null) {
        token = item.getToken();
        expire = item.getExpireTime();
      } else {
        token = WxSecurityStore.getString(account.getEncodedId() + "_wxwebtoken");
        expire = WxSecurityStore.getLong(account.getEncodedId() + "_wxwebtoken_expire");

        if (!TextUtils.isEmpty(token)) {
          item = new WebTokenEntry();
          item.setToken(token);
          item.setExpireTime(expire);
          webEntries.put(account.getEncodedId(), item);
        } else {
          token = "wrongWebToken";
        }
      }
      // Expiry is measured in milliseconds on the account's server clock. For example, a server
      // time of 5000 with an expiry of 5000 already counts as expired.
      if (account.getServerTime() >= expire) {
        token = "wrongWebToken";
      }
    }
    return token;
  }

  public void saveWebToken(AccountInfo account, String token, int expire) {
    if (account != null) {
      // expire is in seconds. A save at server time 1,000,000 ms with expire 7200 stores an expiry
      // of 8,200,000 ms.
      long expireTime = account.getServerTime() + expire * 1000;

      WxSecurityStore.putString(account.getEncodedId() + "_wxwebtoken", token);
      WxSecurityStore.putLong(account.getEncodedId() + "_wxwebtoken_expire", expireTime);

      // Clearing first drops the entries of other accounts, so their next read reloads them from
      // the store.
      webEntries.clear();
      WebTokenEntry item = new WebTokenEntry();
      item.setToken(token);
      item.setExpireTime(expireTime);
      webEntries.put(account.getEncodedId(), item);
    }
  }

  public String[] getUniqToken(AccountInfo account) {
    String uniqKey = "dumyKey";
    String token = "";
    if (account != null) {
      UniqTokenEntry item = (UniqTokenEntry)uniqEntries.get(account.getEncodedId());
      long expire = 0L;

      if (item != null) {
        uniqKey = item.getUniqKey();
        token = item.getUniqToken();
        expire = item.getExpireTime();
      } else {
        uniqKey = WxSecurityStore.getString(account.getEncodedId() + "_uniqKey");
        token = WxSecurityStore.getString(account.getEncodedId() + "_uniqToken");
        expire = WxSecurityStore.getLong(account.getEncodedId() + "_expire");
        // Both parts must be non-empty for the pair to be cached in memory; otherwise the read
        // falls back to "dumyKey" with an empty token.
        if ((!TextUtils.isEmpty(uniqKey)) && (!TextUtils.isEmpty(token))) {
          item = new UniqTokenEntry();
          item.setUniqKey(uniqKey);
          item.setUniqToken(token);
          item.setExpireTime(expire);
          uniqEntries.put(account.getEncodedId(), item);
        } else {
          uniqKey = "dumyKey";
          token = "";
        }
      }
      if (account.getServerTime() >= expire) {
        uniqKey = "dumyKey";
        token = "";
      }
    }
    // The array always has two elements: the key first, then the token.
    return new String[] { uniqKey, token };
  }

  public void saveUniqToken(AccountInfo account, String uniqKey, String token, int expire)
  {
    if (account != null) {
      long expireTime = account.getServerTime() + expire * 1000;

      WxSecurityStore.putString(account.getEncodedId() + "_uniqKey", uniqKey);
      WxSecurityStore.putString(account.getEncodedId() + "_uniqToken", token);
      WxSecurityStore.putLong(account.getEncodedId() + "_expire", expireTime);

      String[] tokens = { uniqKey, token };

      uniqEntries.clear();
      UniqTokenEntry item = new UniqTokenEntry();
      item.setUniqKey(uniqKey);
      item.setUniqToken(token);
      item.setExpireTime(expireTime);
      uniqEntries.put(account.getEncodedId(), item);
    }
  }

  public static class UniqTokenEntry
  {
    private String uniqKey;
    private String uniqToken;
    private long expireTime;

    public String getUniqKey()
    {
      return this.uniqKey;
    }
    public void setUniqKey(String uniqKey) {
      this.uniqKey = uniqKey;
    }
    public String getUniqToken() {
      return this.uniqToken;
    }
    public void setUniqToken(String uniqToken) {
      this.uniqToken = uniqToken;
    }
    public long getExpireTime() {
      return this.expireTime;
    }
    public void setExpireTime(long expireTime) {
      this.expireTime = expireTime;
    }
  }

  public static class WebTokenEntry
  {
    private long expireTime;
    private String token;

    public long getExpireTime()
    {
      return this.expireTime;
    }
    public void setExpireTime(long expireTime) {
      this.expireTime = expireTime;
    }
    public String getToken() {
      return this.token;
    }
    public void setToken(String token) {
      this.token = token;
    }
  }
}
