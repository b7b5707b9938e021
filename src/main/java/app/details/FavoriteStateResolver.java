/*
 * Maps a favorite status to a resource id: FAVORITED gives the favorited id and every other status
 * gives the not-favorited one. Despite the compare name, no ordering is computed.
 */
package app.details;

import com.selbero.azimov.model.DataObject;

import app.model.FavoriteStatus;

import app.ui.details.Sorter;

import app.res2.ResIdsSecond;

public class FavoriteStateResolver implements Sorter {
    @Override
    public int compare(FavoriteStatus type, DataObject entity) {
        int resId;
        switch (type) {
            case FAVORITED:
                resId = ResIdsSecond.favorited;
                break;
            default:
                resId = ResIdsSecond.notFavorited;
        }
        return resId;
    }
}
