/*
 * Writes a comma-separated UTF-8 file, named after the race's RaceName parameter, with a row for
 * each competitor that passed each control point of the current route. For each point in route
 * order it fetches that point's pass list, drops entries with no pass time, and finds the earliest
 * pass. That time fixes the point's location label; then each remaining pass adds a row of rank,
 * timing and speed values. The fields hold the state of the point being processed and are
 * overwritten for each point.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.IProgressDataGetter;
import com.cydanex.utils.StringUtils;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class CsvMarkPassedWriter {
    private static Charset charset = Charset.forName("UTF-8");
    private static CharsetEncoder encoder = charset.newEncoder();

    /**
     * The "0" pattern prints whole numbers with no grouping or decimals, so 1234.6 becomes 1235.
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("0");

    /**
     * Locale.ROOT fixes the decimal separator to a dot, so a formatted value never adds a comma to
     * the comma-separated row.
     */
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));

    // 6 decimals results in precision of 0.1 meters
    private static final DecimalFormat preciseFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private final IProgressDataGetter progressDataGetter;

    private ClientEventRaceData raceData;

    private Vector<ControlPoint> controlPoints = null;
    /**
     * Pass list of the point being processed; it is reloaded on each turn of the outer loop and
     * pruned in place.
     */
    private List<CompetitorMarkPassInfo> markPassInfos = null;

    /**
     * Earliest pass time in milliseconds at the current point. It is reset to Long.MAX_VALUE so
     * that the first timed pass replaces it.
     */
    private long minPassTime;
    private float minAdjustedTime;

    /**
     * Sixteen headers, matching the sixteen values written in each row, in the same order.
     */
    private String[] columnHeaders = {"identifier", "location", "image", "label", "rank", "delta rank", "name", "short name",
            "nationality", "after in secs", "leg rank", "leg time", "SOG", "VMG", "top speed", "traveled distance"};

    /**
     * Location labels handed out during one writeFile call; uniqueLabel checks this list so that
     * no two points share a label.
     */
    private List usedLabels = new LinkedList();


    public CsvMarkPassedWriter(IProgressDataGetter progressDataGetter, ClientEventRaceData raceData) {
        this.progressDataGetter = progressDataGetter;
        this.raceData = raceData;
    }

    public void writeFile() {
        // Resetting the list means labels only have to be unique within one file.
        usedLabels = new LinkedList();

        // The outer quotes together with the "," separator wrap each header in quotes. The line
        // ends in CRLF like every row.
        String fileText = "\"" + StringUtils.merge(columnHeaders, "\",\"") + "\"\r\n";

        // Index i in this route is the same index passed to getMarkPassInfoList, so point and pass
        // list stay paired.
        controlPoints = new Vector(progressDataGetter.getCurrentRoute(null));
        String raceName = raceData.params.getParameter("RaceName");
        if (controlPoints != null && controlPoints.size() > 0) {
            for (int i = 0; i < controlPoints.size(); i++) {
                this.markPassInfos = progressDataGetter.getMarkPassInfoList(i);
                this.minPassTime = Long.MAX_VALUE;
                this.minAdjustedTime = Float.NaN;
                // Passes without a time are removed through the iterator, so the row loop below
                // only sees timed entries. The earliest remaining time becomes minPassTime.
                Iterator<CompetitorMarkPassInfo> passIterator = this.markPassInfos.iterator();
                while (passIterator.hasNext()) {
                    CompetitorMarkPassInfo passInfo = passIterator.next();
                    Date passTime = passInfo.getPassTime();
                    if (passTime == null) {
                        passIterator.remove();
                    } else {
                        if (new Long(passTime.getTime()).longValue() < this.minPassTime) {
                            this.minPassTime = new Long(passTime.getTime()).longValue();
                        }
                        if (passInfo.getTotalTime() > 0L) {
                            float f = Float.NaN;
                            if (raceData.getHandicapSystem().equals("ToT")) {
                                f = passInfo.getTotalTime() * passInfo.getCompetitor().getHandicapToT();
                            }
                            if (raceData.getHandicapSystem().equals("ToD")) {
                                f = passInfo.getTotalTime() - new Double(passInfo.getDistFromStart() * passInfo.getCompetitor().getHandicapToD() * 1000.0D * 5.39956803E-4D).floatValue();
                            }
                            if (raceData.getHandicapSystem().equals("PL")) {
                                f = passInfo.getTotalTime() * passInfo.getCompetitor().getHandicapToT() - new Double(passInfo.getDistFromStart() * passInfo.getCompetitor().getHandicapToD() * 1000.0D * 5.39956803E-4D).floatValue();
                            }
                            if ((Float.isNaN(this.minAdjustedTime)) || (f < this.minAdjustedTime)) {
                                this.minAdjustedTime = f;
                            }
                        }
                    }
                }
                // The location is the point's position at the earliest pass. If no pass has a
                // time, minPassTime is still Long.MAX_VALUE, no rows follow for this point, and a
                // label is still reserved.
                String location = uniqueLabel(((ControlPoint) controlPoints.get(i)).getGeoPos(new Date(this.minPassTime)));
                String cpName = ((ControlPoint) controlPoints.get(i)).getName();
                Iterator<CompetitorMarkPassInfo> infoIterator = this.markPassInfos.iterator();
                while (infoIterator.hasNext()) {
                    CompetitorMarkPassInfo markPassInfo = infoIterator.next();
                    markPassInfo.getPassTime();

                    // The identifier column is the zero-based route index.
                    fileText = fileText + String.valueOf(i) + ",";

                    fileText = fileText + location + ",";

                    fileText = fileText + "http://www.buoyimages.example/demo/buoy.png#" + String.valueOf(i) + ",";

                    int labelNumber = i + 1;
                    // The label is one-based and padded to two digits: i = 0 gives "01 - " plus
                    // the name, and i = 11 gives "12 - ".
                    fileText = fileText + "\"" + (labelNumber < 10 ? "0" + String.valueOf(labelNumber) : String.valueOf(labelNumber)) + " - " + cpName + "\",";

                    fileText = fileText + String.valueOf(markPassInfo.getPos()) + ",";

                    // The first two route points are written with delta rank 0; later points use
                    // the pass info's value.
                    fileText = fileText + (i == 0 || i == 1 ? "0" : String.valueOf(markPassInfo.getDeltaPos())) + ",";

                    fileText = fileText + "\"" + markPassInfo.getCompetitor().getName() + "\",";

                    fileText = fileText + "\"" + markPassInfo.getCompetitor().getInitials() + "\",";

                    fileText = fileText + "\"" + markPassInfo.getCompetitor().getNationality() + "\",";

                    // Whole seconds behind the earliest passer at this point, truncated: a pass
                    // 61500 ms later gives 61.
                    fileText = fileText + String.valueOf((markPassInfo.getPassTime().getTime() - this.minPassTime) / 1000L) + ",";

                    // The first point has no preceding leg, so every column from leg rank to
                    // traveled distance is written as 0 there.
                    fileText = fileText + (i == 0 ? "0" : String.valueOf(markPassInfo.getLegPos())) + ",";

                    // Leg time is held in milliseconds and written as whole seconds.
                    fileText = fileText + (i == 0 ? "0" : String.valueOf(integerFormat.format(markPassInfo.getLegTime() / 1000L))) + ",";

                    // SOG is the traveled distance divided by the leg time, scaled by a fixed
                    // factor. The leg time is first cut to whole seconds by long division.
                    fileText = fileText + (i == 0 ? "0" : String.valueOf(oneDecimalFormat.format(markPassInfo.getTravelledDistance() / (markPassInfo.getLegTime() / 1000L) * 1.94384449D))) + ",";

                    // VMG and top speed are divided by 1.852 before being formatted with one
                    // decimal.
                    fileText = fileText + (i == 0 ? "0" : String.valueOf(oneDecimalFormat.format(markPassInfo.getVMG() / 1.852D))) + ",";

                    fileText = fileText + (i == 0 ? "0" : String.valueOf(oneDecimalFormat.format(markPassInfo.getMaxSpeed() / 1.852D))) + ",";

                    fileText = fileText + (i == 0 ? "0" : String.valueOf(integerFormat.format(markPassInfo.getTravelledDistance()))) + ",";

                    // Each row ends with a trailing comma after the sixteenth value, then CRLF.
                    fileText = fileText + "\r\n";
                }
            }
            // The file is written only when the route has at least one point. As in the
            // leaderboard export, bytes go out only if the lock is taken at once, and errors are
            // printed with a stack trace.
            try {
                File file = new File(raceName + ".csv");
                FileOutputStream fos = new FileOutputStream(file);
                FileChannel fileChannel = fos.getChannel();
                FileLock fileLock = fileChannel.tryLock();
                if (fileLock != null) {
                    fileChannel.write(encoder.encode(CharBuffer.wrap((CharSequence) fileText)));
                    fileLock.release();
                } else {
                    System.out.println("FILE LOCKED!!");
                }
                fileChannel.close();
                fos.close();
            } catch (Exception exception) {
                System.out.println("Error writing: " + raceName + ".csv - locked?");
                exception.printStackTrace();
            }
        }
    }

    private String uniqueLabel(Point2D geoPos) {
        // The label is latitude then longitude with six decimals, joined by ";" so that it stays a
        // single comma-separated field.
        String str = preciseFormat.format(geoPos.getY()) + ";" + preciseFormat.format(geoPos.getX());
        // A duplicate gets "1" appended until it is unused: a second point at
        // "54.100000;10.200000" becomes "54.100000;10.2000001", and a third ends in "00011".
        while (this.usedLabels.contains(str)) {
            str = str + "1";
        }
        this.usedLabels.add(str);
        return str;
    }
}
