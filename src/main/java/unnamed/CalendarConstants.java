/*
 * Mutable static fields that any class can read or write without synchronization.
 */
package unnamed;

import org.json.JSONArray;

/**
 * Counters shown as badges on the work tab, the span of the price calendar, and the clinics of
 * the chat role panel's tabs.
 */
public class CalendarConstants {

    /**
     * Days from today that the base price fills: the five months the price calendar shows.
     */
    public static int dayCount = 150;

    /**
     * Counters stay 0 until something assigns them.
     */
    public static int taskCount;

    public static int commentCount;

    public static int clinicOrderCount;

    public static int clinicCommentCount;

    public static int doctorOrderCount;

    public static int patientOrderCount;

    /**
     * Clinics of the role panel's first tab (assistant) and of the other tab (doctor).
     */
    public static JSONArray firstTabClinics;

    /**
     * null until assigned.
     */
    public static JSONArray otherTabClinics;
}
