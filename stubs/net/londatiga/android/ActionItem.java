// Stand-in for net.londatiga.android.ActionItem (NewQuickAction): one entry (id + title) of a
// QuickAction popup.
package net.londatiga.android;

public class ActionItem {
    private final int actionId;
    private final String title;

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }
}
