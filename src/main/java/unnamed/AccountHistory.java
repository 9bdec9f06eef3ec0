/*
 * Keeps a most-recent-first list of patient accounts as one JSON array string under the key
 * ACCOUNT_DATA in the PATIENT_ACCOUNT_HISTORY preferences. getAccountArray parses that string, and
 * getAccountList copies its entries into an ArrayList. saveAccount, clearToken and removeAccount
 * each read the whole array through these, change at most one entry matched by its userid field,
 * then write the whole array back with commit. An entry holds userid and, when given, a masked
 * phone, an avatar and a token.
 */
package unnamed;

import android.content.SharedPreferences;

import com.dorvavan.common.DorvavanApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHistory {

    /***
     * 保存患者登录信息
     */
    public static void saveAccount(int userId, String phone, String avatar, String token) {

        // No entry is ever stored with userid 0. optInt also yields 0 for an entry that lacks
        // userid, so 0 could not tell entries apart.
        if (userId == 0) {
            return;
        }

        ArrayList<JSONObject> accountList = getAccountList();
        JSONObject currentData = null;
        try {
            int index = -1;
            // Linear search that stops at the first entry whose userid matches.
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.get(i).optInt("userid") == userId) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {

                currentData = new JSONObject();
                currentData.put("userid", userId);
                if (!ValidateUtils.isEmpty(phone)) {
                    // Keeps the first three characters and everything from index 7 on:
                    // "13812345678" becomes "138****5678". The phone needs at least 7 characters,
                    // or substring throws StringIndexOutOfBoundsException, which the JSONException
                    // handler does not catch.
                    currentData.put("phone", phone.substring(0, 3) + "****" + phone.substring(7));
                }

                // A null avatar or token leaves the field out, while an empty string is stored as
                // given.
                if (avatar != null) {
                    currentData.put("avatar", avatar);
                }
                if (token != null) {
                    currentData.put("token", token);
                }
            } else {
                // The stored JSONObject is changed in place. A null argument keeps the old value
                // and a non-null one replaces it.
                currentData = accountList.get(index);
                if (!ValidateUtils.isEmpty(phone)) {
                    currentData.put("phone", phone.substring(0, 3) + "****" + phone.substring(7));
                }

                if (avatar != null) {
                    currentData.put("avatar", avatar);
                }

                if (token != null) {
                    currentData.put("token", token);
                }

                // Taking the entry out of its old slot means that adding it at the front moves it
                // rather than duplicating it.
                accountList.remove(index);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (currentData != null) {
            // Index 0 puts the latest login first, which keeps the list in most-recent-first
            // order.
            accountList.add(0, currentData);
            JSONArray accountArray = new JSONArray();
            for (int i = 0; i < accountList.size(); i++) {
                accountArray.put(accountList.get(i));
            }

            // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously and returns a boolean
            // that is not checked here.
            SharedPreferences.Editor editor = DorvavanApp.APP_CONTEXT.getSharedPreferences("PATIENT_ACCOUNT_HISTORY", 0).edit();
            editor.putString("ACCOUNT_DATA", accountArray.toString());
            editor.commit();
        }
    }

    public static void clearToken(int userId) {

        // With no stored history there is nothing to clear, so nothing is written.
        JSONArray accountArray = getAccountArray();
        if (accountArray == null) {
            return;
        }
        SharedPreferences.Editor editor = DorvavanApp.APP_CONTEXT.getSharedPreferences("PATIENT_ACCOUNT_HISTORY", 0).edit();

        for (int i = 0; i < accountArray.length(); i++) {
            JSONObject account = accountArray.optJSONObject(i);
            if (account.optInt("userid") == userId) {
                try {
                    // The token is blanked rather than removed. A later saveAccount with a null
                    // token therefore leaves it empty.
                    account.put("token", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // The array is written back even when no entry matched.
        editor.putString("ACCOUNT_DATA", accountArray.toString());
        editor.commit();
    }

    public static void removeAccount(int userId) {

        JSONArray accountArray = getAccountArray();
        if (accountArray == null) {
            return;
        }
        SharedPreferences.Editor editor = DorvavanApp.APP_CONTEXT.getSharedPreferences("PATIENT_ACCOUNT_HISTORY", 0).edit();

        int index = -1;
        for (int i = 0; i < accountArray.length(); i++) {
            JSONObject account = accountArray.optJSONObject(i);
            if (account.optInt("userid") == userId) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            // Only the first match is removed, and the array that removeAt returns replaces the
            // old one.
            accountArray = JsonArrayUtils.removeAt(accountArray, index);
        }

        editor.putString("ACCOUNT_DATA", accountArray.toString());
        editor.commit();
    }

    public static ArrayList<JSONObject> getAccountList() {
        ArrayList<JSONObject> accountList = new ArrayList<>();

        JSONArray accountArray = getAccountArray();
        if (accountArray != null) {
            for (int i = 0; i < accountArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, so the list may
                // hold nulls.
                accountList.add(accountArray.optJSONObject(i));
            }
        }

        return accountList;
    }

    public static JSONArray getAccountArray() {
        SharedPreferences prefer = DorvavanApp.APP_CONTEXT.getSharedPreferences("PATIENT_ACCOUNT_HISTORY", 0);
        String accountListString = prefer.getString("ACCOUNT_DATA", "");
        JSONArray accountArray = null;

        // A missing key reads as "", which gives a null result here.
        if (!ValidateUtils.isEmpty(accountListString)) {
            try {
                // Any parse error is swallowed and leaves null, so corrupt data looks like empty
                // history. saveAccount then overwrites it with a fresh array.
                accountArray = new JSONArray(accountListString);
            } catch (Exception e) {
            }
        }

        return accountArray;
    }
}
