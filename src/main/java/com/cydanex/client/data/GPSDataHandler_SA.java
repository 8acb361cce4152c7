package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.util.UUID;

import javax.swing.SwingUtilities;

/**
 * Hands the records of GPSDataLoader_SA on to the data register on the event thread, as the viewer
 * reads its data sets there; a record's source id N is the competitor comp&lt;N&gt; of the parameter
 * file.
 */
public class GPSDataHandler_SA implements IGPSDataHandler_SA {

    private static final Logger log = Logger.getLogger(GPSDataHandler_SA.class);

    private final ClientParameters params;
    private final DataRegister dataRegister;

    public GPSDataHandler_SA(ClientParameters params, DataRegister dataRegister) {
        this.params = params;
        this.dataRegister = dataRegister;
    }

    public void newGPSData(int sourceID, int seqno, long timestamp, float lon, float lat) {
        // The short form has no seqinfo, angle, incline or height, so they are passed as 0.
        newGPSData(sourceID, seqno, 0, timestamp, lon, lat, 0, 0, 0);
    }

    public void newGPSData(int sourceID, long seqno, int seqinfo, long timestamp, float lon, float lat, float angle, float incline, float height) {
        // Negative source ids are dropped.
        if (sourceID < 0)
            return;
        // Source 7 maps to the parameter comp7uuid; a source without such a parameter is logged
        // and dropped.
        String key = "comp" + sourceID + "uuid";
        if (params.isParameter(key)) {
            final UUID uuid = params.getParameterUUID(key);
            // The record has no speed, so it goes in as 0.
            final PositionCompressed pos = new PositionCompressed(lon, lat, height, 0, angle);
            SwingUtilities.invokeLater(() -> dataRegister.newCompetitorPos(uuid, timestamp, pos, 0.0));
        } else {
            log.warn("No competitor for GPS source " + sourceID);
        }
    }
}
