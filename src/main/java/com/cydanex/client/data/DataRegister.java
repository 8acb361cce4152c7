/*
 * Relays competitor positions to registered GPS data handlers, passing on only those with a
 * positive time stamp and a non-zero coordinate. Handlers are called in registration order, and
 * each receives every accepted position. The config and message calls keep no state.
 */
package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class DataRegister implements IConfigHandler, IGPSDataHandler, IMessageHandler {
    /**
     * Duplicates are allowed: a handler registered twice gets each position twice, and each
     * unregister call removes only its first registration.
     */
    private final List<IGPSDataHandler> handlers = new LinkedList<IGPSDataHandler>();

    public void registerForGPSData(IGPSDataHandler handler) {
        handlers.add(handler);
    }

    public void unregisterForGPSData(IGPSDataHandler handler) {
        handlers.remove(handler);
    }

    public void registerForConfigs(IConfigHandler handler, int configTypes) {}

    public void unregisterForConfigs(IConfigHandler handler) {}

    public void registerForMessages(IMessageHandler handler) {}

    public void unregisterForMessages(IMessageHandler handler) {}

    public void newConfigs() {}

    public void newCompetitorPos(UUID compIdent, long timeStamp, PositionCompressed compPos, double personalMisplacement) {
        double lon = compPos.getLon();
        double lat = compPos.getLat();
        // A fix at exactly lon 0 and lat 0 is treated as empty and dropped. A fix where only one
        // coordinate is zero still passes, as does a time stamp of 1.
        if (timeStamp > 0 && !(lon == 0 && lat == 0)) {
            for (IGPSDataHandler handler : handlers) {
                handler.newCompetitorPos(compIdent, timeStamp, compPos, personalMisplacement);
            }
        }
    }

    public void newMessages(String message) {}

    public static final int CONFIG_INITIAL = 1;
    public static final int CONFIG_UPDATES = 2;
    /**
     * Flag values: 1 + 2 = 3 selects both the initial and the update configs.
     */
    public static final int CONFIG_ALL = CONFIG_INITIAL + CONFIG_UPDATES;
}
