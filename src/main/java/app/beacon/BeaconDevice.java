/*
 * A beacon device with its serial, original serial and the set of actions it triggers.
 */
package app.beacon;

import java.util.Set;

public interface BeaconDevice {

    String getSerial();

    String getOriginalSerial();

    Set<BeaconAction> getActions();

}
