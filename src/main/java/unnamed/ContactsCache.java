/*
 * Keeps two static lists built from the same group array: the groups to pick receivers from, and
 * every group's patients flattened for search. Each setter replaces its list, so both stay null
 * until first set.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The contact list handed from the contacts tab to the group-message and search screens: the
 * patient groups ({id, name, patientList[]}) and the contacts of all groups ({remark, user}).
 */
public class ContactsCache {

    public static ArrayList<JSONObject> contactGroups;

    public static ArrayList<JSONObject> contacts;

    /**
     * The groups to pick message receivers from; groups without patients are left out unless
     * withEmptyGroups.
     */
    public static void setSendList(ArrayList<JSONObject> groups, boolean withEmptyGroups) {
        // A fresh list on every call, so a null input leaves an empty list, not the previous one.
        contactGroups = new ArrayList<>();
        if (groups != null) {
            for (JSONObject group : groups) {
                JSONArray patients = group.optJSONArray("patientList");
                // A group with no patientList array counts as empty and is dropped unless
                // withEmptyGroups.
                if (withEmptyGroups || (patients != null && patients.length() > 0)) {
                    contactGroups.add(group);
                }
            }
        }
    }

    /**
     * The contacts of every group, one list to search in.
     */
    public static void setSearchList(ArrayList<JSONObject> groups) {
        contacts = new ArrayList<>();
        if (groups != null) {
            for (JSONObject group : groups) {
                JSONArray patients = group.optJSONArray("patientList");
                // Patients are appended group by group in input order; a patient listed in two
                // groups appears twice.
                for (int i = 0; patients != null && i < patients.length(); i++) {
                    contacts.add(patients.optJSONObject(i));
                }
            }
        }
    }
}
