/*
 * Exports the rows of a result table model as a semicolon-separated UTF-8 file named after the
 * base name plus ".csv". getColumnVector supplies a column set whose order matches the fixed
 * header. writeFile reads every cell of the model, puts the header in front, and writes the text
 * through a file channel only if it can take a lock at once. The model must be built with those
 * columns for the header to label the data correctly.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.ColumnCompetitorDescription;
import com.cydanex.client.gui.ColumnCompetitorIni;
import com.cydanex.client.gui.ColumnCompetitorName;
import com.cydanex.client.gui.ColumnCompetitorNationality;
import com.cydanex.client.gui.ColumnCompetitorOffset;
import com.cydanex.client.gui.ColumnCompetitorOffsetAfter;
import com.cydanex.client.gui.ColumnCompetitorOffsetTimeAfter;
import com.cydanex.client.gui.ColumnCompetitorSpeed;
import com.cydanex.client.gui.ColumnCompetitorTime;
import com.cydanex.client.gui.ColumnRowNumber;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.ResultTableModel;
import com.cydanex.client.gui.TableRowComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Vector;

public class CsvLeaderboard {
    private final ResultTableModel tableModel;

    /**
     * Ten names, one for each column from getColumnVector, in the same order. writeFile writes
     * this line as it stands rather than reading names from the model.
     */
    private String header = "Name;ShortName;Number;Country;Rank;MetersAfter;TimeAfter;MeterElapsed;TimeElapsed;Speed";

    private String baseName = "class";

    private static Charset charset = Charset.forName("UTF-8");
    /**
     * Shared by all instances; encode turns the whole text into a single byte buffer for one
     * channel write.
     */
    private static CharsetEncoder encoder = charset.newEncoder();

    public CsvLeaderboard(ResultTableModel tableModel, TableRowComparator comparator, String baseName) {
        this.tableModel = tableModel;
        this.baseName = baseName;
    }

    /**
     * The columns of the header, in its order, for the table model.
     */
    public static Vector<IColumnData> getColumnVector() {
        Vector<IColumnData> columns = new Vector<IColumnData>();
        columns.add(new ColumnCompetitorName());
        columns.add(new ColumnCompetitorIni("ShortName"));
        columns.add(new ColumnCompetitorDescription());
        columns.add(new ColumnCompetitorNationality());
        columns.add(new ColumnRowNumber());
        columns.add(new ColumnCompetitorOffsetAfter(ColumnCompetitorOffset.OffsetIn.meters, null));
        columns.add(new ColumnCompetitorOffsetTimeAfter("TimeAfter", 0));
        columns.add(new ColumnCompetitorOffset(ColumnCompetitorOffset.OffsetIn.meters, null));
        columns.add(new ColumnCompetitorTime("TimeElapsed", 0));
        columns.add(new ColumnCompetitorSpeed(ColumnCompetitorSpeed.SpeedIn.KmH));
        return columns;
    }

    public void writeFile() {

        String fileText = header + "\n";

        // Each row becomes its cells joined by ";" and ended with "\n". Cells are appended by
        // string conversion, so a null cell is written as the text null.
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            for (int col = 0; col < tableModel.getColumnCount(); col++) {
                if (col > 0) {
                    fileText += ";";
                }
                fileText += tableModel.getValueAt(row, col);
            }
            fileText += "\n";
        }
        try {
            File file = new File(baseName + ".csv");
            FileOutputStream fos = new FileOutputStream(file);
            FileChannel fc = fos.getChannel();
            // tryLock returns null without blocking when another holder has the lock. In that case
            // nothing is written and only a message is printed.
            FileLock flock = fc.tryLock();
            if (flock != null) {
                fc.write(encoder.encode(CharBuffer.wrap(fileText)));
                flock.release();
            } else {
                System.out.println("FILE LOCKED!!");
            }
            fc.close();
            fos.close();
        } catch (Exception e) {
            System.out.println("Error writing: " + baseName + ".csv - locked?");
        }
    }
}
