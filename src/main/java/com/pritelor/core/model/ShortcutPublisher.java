/*
 * Publishes launcher shortcuts built from the shortcut table through the system ShortcutManager.
 * publishShortcuts loads rows on the background queue, draws each icon as a tinted drawable
 * centred on a coloured circle, and replaces the app's dynamic shortcuts with the result;
 * removeAllShortcuts clears them. Each shortcut opens the activity class given at construction
 * with the row's link as intent data.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.model.ThemeResources;

import java.util.ArrayList;
import java.util.List;

import app.res2.Colors;
import app.res2.Drawables;
import app.sync.BackgroundExecutor;

public class ShortcutPublisher {
    private final Class activityClass;
    private final Context context;
    private final ShortcutManager shortcutManager;

    public ShortcutPublisher(Context context, Class activityClass) {
        this.context = context;
        // The manager is fetched once here and reused for every later publish or removal.
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.activityClass = activityClass;
    }

    private Icon createIcon(
        ApplicationShortcut shortcut,
        Point iconSize,
        Rect inner,
        Paint circlePaint,
        int drawableTint
    ) {
        // Rows without a picture fall back to the theme drawable named nav_eventbase; any name the
        // theme cannot resolve falls back to the default shortcut icon.
        String pictureUrl = shortcut.getPictureUrl();
        if (TextUtils.isEmpty(pictureUrl)) {
            pictureUrl = "nav_eventbase";
        }

        Bitmap iconBitmap = Bitmap.createBitmap(iconSize.x, iconSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(iconBitmap);
        // The circle is centred with a radius of 45 percent of the height; for a 192 by 192 icon
        // that is 86.4 pixels.
        canvas.drawCircle((float)(iconSize.x / 2), (float)(iconSize.y / 2), (float)iconSize.y * 0.45F, circlePaint);
        Drawable drawable = ThemeResources.getDrawable(pictureUrl, true);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(this.context, Drawables.defaultShortcutIcon);
        }

        // The drawable is confined to the inner rectangle and tinted before being drawn over the
        // circle.
        drawable.setBounds(inner.left, inner.top, inner.right, inner.bottom);
        drawable.setTint(drawableTint);
        drawable.draw(canvas);
        return Icon.createWithBitmap(iconBitmap);
    }

    public void publishShortcuts(ApplicationShortcutDao dao) {
        BackgroundExecutor.backgroundQueue().execute(new Runnable() {
            @Override
            public void run() {
                List<ApplicationShortcut> shortcuts = dao.loadShortcuts();
                List<ShortcutInfo> dynamicShortcuts = new ArrayList<>();
                int maxShortcutCount = ShortcutPublisher.this.shortcutManager.getMaxShortcutCountPerActivity();
                int iconMaxWidth = ShortcutPublisher.this.shortcutManager.getIconMaxWidth();
                int iconMaxHeight = ShortcutPublisher.this.shortcutManager.getIconMaxHeight();
                Point iconSize = new Point(iconMaxWidth, iconMaxHeight);
                // Inner bounds keep a 20 percent margin on each side; with a 192-pixel width, 192
                // * 0.2 = 38.4 and 192 * 0.8 = 153.6 truncate to 38 and 153.
                Rect inner = new Rect(
                    (int)((double)iconMaxWidth * 0.2),
                    (int)((double)iconMaxHeight * 0.2),
                    (int)((double)iconMaxWidth * 0.8),
                    (int)((double)iconMaxHeight * 0.8)
                );
                int drawableTint = ContextCompat.getColor(ShortcutPublisher.this.context, Colors.shortcutIconTint);
                int circleColor = ContextCompat.getColor(ShortcutPublisher.this.context, Colors.shortcutIconBackground);
                Paint circlePaint = new Paint();
                circlePaint.setColor(circleColor);

                // Stops at the end of the rows or at the per-activity maximum; rows skipped for an
                // empty title do not count toward that maximum.
                for(int i = 0; i < shortcuts.size() && dynamicShortcuts.size() < maxShortcutCount; ++i) {
                    ApplicationShortcut shortcutRow = shortcuts.get(i);
                    String title = shortcutRow.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity
                        // forward, closing activities above it, and hands it the intent instead of
                        // stacking a new one.
                        Intent shortcutIntent = new Intent(ShortcutPublisher.this.context, ShortcutPublisher.this.activityClass)
                            .setAction("android.intent.action.VIEW")
                            .setData(shortcutRow.getLinkUrl())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Icon shortcutIcon = ShortcutPublisher
                            .this
                            .createIcon(shortcutRow, iconSize, inner, circlePaint, drawableTint);
                        // The row serial becomes the shortcut id, so the same serial keeps the
                        // same id across publishes.
                        ShortcutInfo shortcut = (new ShortcutInfo.Builder(
                            ShortcutPublisher.this.context, String.valueOf(shortcutRow.getSerial())))
                            .setShortLabel(title)
                            .setIcon(shortcutIcon)
                            .setIntent(shortcutIntent)
                            .build();
                        dynamicShortcuts.add(shortcut);
                    }
                }

                // setDynamicShortcuts replaces the whole previous set, so an empty table clears
                // all dynamic shortcuts.
                ShortcutPublisher.this.shortcutManager.setDynamicShortcuts(dynamicShortcuts);
            }
        });
    }

    public void removeAllShortcuts() {
        this.shortcutManager.removeAllDynamicShortcuts();
    }
}
