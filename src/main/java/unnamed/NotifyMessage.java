/*
 * Holds a parsed "BIZ" object for PushNotifyParser; string fields start as "" so absent keys never
 * yield null.
 */
package unnamed;

class NotifyMessage {
    int tmpId;
    String title = "";
    String summary = "";
    String bizType = "";
    String icon = "";
    String action = "";
    String body = "";
    String itemId = "";
    int bizMode = 0;
    int expTime = 0;
}
