/*
 * Stops the navigation target's model with the application context, unless there is no model or
 * the model is pinned.
 */
package app.events;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

public class ModelUpdater {

    public void updateModel(Nav nav) {
        final DataObject baseEntity = nav.getModel();
        if (baseEntity != null && !baseEntity.isPinned()) {
            baseEntity.onStop(Controller.getAppContext());
        }
    }

}
