/*
 * Supplies the user-visible labels of the multi-event screens by resolving string resources
 * through the stored context. Each getter looks up its resource afresh on every call, so the text
 * follows the context's current configuration, such as its locale, and nothing is stored between
 * calls. All getters share the same pattern and differ only in which StringRes id they read, so a
 * new label needs only a new resource id and a matching getter.
 */
package app.multievent;

import android.content.Context;

import app.res2.StringRes;

public class MultiEventStrings {

    /**
     * The only state; every label lookup goes through it.
     */
    private final Context context;

    public MultiEventStrings(Context context) {
        this.context = context;
    }

    /**
     * getString throws Resources.NotFoundException if the id has no matching resource, and the
     * same applies to every getter below.
     */
    public String getHomeLabel() {
        return context.getString(StringRes.homeLabel);
    }

    public String getListLabel() {
        return context.getString(StringRes.listLabel);
    }

    public String getMapLabel() {
        return context.getString(StringRes.mapLabel);
    }

    public String getSearchLabel() {
        return context.getString(StringRes.searchLabel);
    }

    public String getFilterLabel() {
        return context.getString(StringRes.filterLabel);
    }

    public String getSortLabel() {
        return context.getString(StringRes.sortLabel);
    }

    public String getShareLabel() {
        return context.getString(StringRes.shareLabel);
    }

    public String getInfoLabel() {
        return context.getString(StringRes.infoLabel);
    }

    public String getAboutLabel() {
        return context.getString(StringRes.aboutLabel);
    }

    public String getContactLabel() {
        return context.getString(StringRes.contactLabel);
    }

    public String getTagLabel() {
        return context.getString(StringRes.tagLabel);
    }

    public String getCategoryLabel() {
        return context.getString(StringRes.categoryLabel);
    }

    public String getDetailLabel() {
        return context.getString(StringRes.detailLabel);
    }

    public String getNoteLabel() {
        return context.getString(StringRes.noteLabel);
    }

    public String getFavoriteLabel() {
        return context.getString(StringRes.favoriteLabel);
    }

    public String getReminderLabel() {
        return context.getString(StringRes.reminderLabel);
    }

    public String getHistoryLabel() {
        return context.getString(StringRes.historyLabel);
    }

    public String getAlertLabel() {
        return context.getString(StringRes.alertLabel);
    }

    public String getStatusLabel() {
        return context.getString(StringRes.statusLabel);
    }

    public String getSummaryLabel() {
        return context.getString(StringRes.summaryLabel);
    }

    public String getHelpLabel() {
        return context.getString(StringRes.helpLabel);
    }

    /**
     * Like the rest, there is no fallback text: the label is whatever the resource currently
     * resolves to.
     */
    public String getErrorLabel() {
        return context.getString(StringRes.errorLabel);
    }
}
