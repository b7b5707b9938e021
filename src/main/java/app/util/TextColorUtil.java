package app.util;

import android.view.View;
import android.widget.TextView;

import res.ColorRes;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import java.util.ArrayList;
import java.util.List;

/**
 * TextColorUtil changes the appearance of the text within a widget to match the application's theme
 */
public class TextColorUtil {
    /**
     * Applies the panel background to the child with the content id, or to the pane itself when
     * there is none.
     */
    protected static void applyPanelBackground(View pane) {
        View content = findContentView(pane);
        if(content != null) {
            ResourceHelper.setBackground(content, ThemeResources.getDrawableById(Controller.getInstance(), DrawableRes.panelBackground));
        }
    }

    /**
     * Primary colors are set before secondary ones. A view in both lists ends up with the
     * secondary color.
     */
    private static void applyColors(List<TextView> primaryText, List<TextView> secondaryText) {
        setPrimaryColors(primaryText);
        setSecondaryColors(secondaryText);
    }

    /**
     * Null lists are treated as empty, so only the background changes. Null entries in the lists
     * are skipped.
     */
    public static void styleView(View boxView, List<TextView> primary, List<TextView> secondary) {
        if(primary == null) {
            primary = new ArrayList<>();

        }
        if(secondary == null) {
            secondary = new ArrayList<>();
        }
        applyPanelBackground(boxView);
        applyColors(primary, secondary);
    }

    protected static View findContentView(View pane) {
        View content = pane.findViewById(ResourceIds.content);

        if(content != null) {
            return content;
        } else {
            return pane;
        }
    }

    private static void setSecondaryColor(TextView tv) {
        // Each call builds the color again from the theme's secondaryText resource, with no
        // prefix.
        tv.setTextColor(ThemeResources.ColorBuilder.create(Controller.getInstance())
                .withDefaultRes(ColorRes.secondaryText)
                .getColor());
    }

    public static void setSecondaryColors(List<TextView> secondary) {
        for(TextView tv : secondary) {
            if(tv != null) {
                setSecondaryColor(tv);
            }
        }
    }

    /**
     * Requires a non-null view. The list version below skips nulls before calling this.
     */
    public static void setPrimaryColor(TextView tv) {
        tv.setTextColor(ThemeResources.ColorBuilder.create(Controller.getInstance())
                .withDefaultRes(ColorRes.primaryText)
                .getColor());
    }

    public static void setPrimaryColors(List<TextView> primary) {
        for(TextView tv : primary) {
            if(tv != null) {
                setPrimaryColor(tv);
            }
        }
    }
}
