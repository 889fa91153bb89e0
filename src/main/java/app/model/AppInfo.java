/*
 * Holds one selectable entry with a title, package name, action id, optional icon URL and sort
 * order. Identity rests on the action id alone, since equals and hashCode ignore every other
 * field.
 */
package app.model;

public class AppInfo {
    private String iconUrl;
    private int order;
    private int actionId;
    private String title;
    private String packageName;

    public AppInfo() {
    }

    /**
     * Entries built here get order -1, while the no-argument constructor leaves it at 0.
     */
    public AppInfo(int id, String title, String packageName) {
        this.order = -1;
        this.actionId = id;
        this.title = title;
        this.packageName = packageName;
    }

    public AppInfo(int id, String title, String packageName, int order) {
        this.order = -1;
        this.actionId = id;
        this.title = title;
        this.packageName = packageName;
        this.order = order;
    }

    public int getActionId() {
        return this.actionId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getTitle() {
        return this.title;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * Entries with the same action id but different titles or packages compare equal, so list
     * lookups and hash sets treat them as one.
     */
    public boolean equals(Object obj) {
        if (this.actionId == ((AppInfo) obj).getActionId()) {
            return true;
        }
        return false;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int hashCode() {
        return this.actionId;
    }
}
