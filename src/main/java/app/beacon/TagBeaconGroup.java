/*
 * Presents a tag as a beacon device. The name serves as its serial and the tag as its original
 * serial.
 */
package app.beacon;

import java.util.Set;

public class TagBeaconGroup implements BeaconDevice {
    private BeaconDaoManager registry;
    private String tag;
    private String name;

    public TagBeaconGroup(
            BeaconDaoManager registry,
            String tag,
            String name,
            String singular,
            String plural,
            String group) {
        this.registry = registry;
        this.tag = tag;
        this.name = name;
    }

    @Override
    public String getSerial() {
        return name;
    }

    @Override
    public String getOriginalSerial() {
        return tag;
    }

    @Override
    public Set<BeaconAction> getActions() {
        // Queries the registry's link DAO by tag on every call. Nothing is cached, so each call
        // reflects the current links.
        return registry.getLinkDao().getActions(tag);
    }
}
