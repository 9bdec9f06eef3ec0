/*
 * Holds fields parsed from a template header; strings default to empty, except action and
 * strategy, which stay null.
 */
package unnamed;

class TemplateHeader {
    String title = "";
    String summary = "";
    String icon = "";
    String groupId = "";
    String action;
    String strategy;
    int groupType = 0;
    int defaultDegrade = 0;
    String degradeText = "";
    int expireTime = 0;
}
