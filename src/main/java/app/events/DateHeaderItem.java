/*
 * A list row showing one formatted date. decorate() builds a new header view on every call, using
 * the recycled view's context when one is given and the application context otherwise, with 5 dp
 * of side padding converted to pixels once in the constructor.
 */
package app.events;

import android.content.Context;
import android.view.View;

import com.selbero.azimov.Controller;

import java.util.Date;

import app.ui.details.RowDecorator;

import app.util.AppUtil;
import app.util.DateUtil;
import app.util.ViewUtil;

/**
 * A row that shows a date header.
 */
public class DateHeaderItem implements RowDecorator {

    private Date date;
    private int padding;

    public DateHeaderItem(Date date) {
        this.padding = AppUtil.dpToPx(5);
        this.date = date;
    }

    @Override
    public View decorate(View convertView) {
        Context context = convertView != null ? convertView.getContext() : Controller.getAppContext();
        return ViewUtil.AlertDialogBuilder.fromString(context, DateUtil.formatAppDate(date)).setSidePadding(padding).build();
    }

    @Override
    public Date getDate() {
        return date;
    }
}
