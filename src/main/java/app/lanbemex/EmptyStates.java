package app.lanbemex;

import com.selbero.azimov.R;

/**
 * Icons of the map's empty states: each field hands on R's drawable.
 */
public final class EmptyStates {
    public static final int ic_no_network = R.drawable.ic_no_network;
    public static final int ic_network_error = R.drawable.ic_network_error;
    public static final int ic_invalid_data = R.drawable.ic_invalid_data;
    public static final int ic_error = R.drawable.ic_error;

    private EmptyStates() {
    }
}
