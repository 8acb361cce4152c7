package com.cydanex.client.data;

import com.cydanex.client.gui.ResultTableModel;
import com.cydanex.client.gui.TableRowComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Writes the rows of a result table model to a semicolon-separated file named after baseName.
 */
public class CsvLeaderboard {
    private final ResultTableModel tableModel;

    /**
     * The header is fixed and is not taken from the table model, so its field count must match the
     * model's column count.
     */
    private String header = "Name;ShortName;Number;Country;Rank;MetersAfter;TimeAfter;MeterElapsed;TimeElapsed;Speed";

    private String baseName = "class";

    private static Charset charset = Charset.forName("UTF-8");
    private static CharsetEncoder encoder = charset.newEncoder();

    public CsvLeaderboard(ResultTableModel tableModel, TableRowComparator comparator, String baseName) {
        this.tableModel = tableModel;
        this.baseName = baseName;
    }

    public void writeFile() {

        String fileText = header + "\n";

        for (int row = 0; row < tableModel.getRowCount(); row++) {
            for (int col = 0; col < tableModel.getColumnCount(); col++) {
                if (col > 0) {
                    fileText += ";";
                }
                // Cell values go in unquoted, so a value holding a semicolon or newline breaks the
                // row layout.
                fileText += tableModel.getValueAt(row, col);
            }
            fileText += "\n";
        }
        try {
            File file = new File(baseName + ".csv");
            FileOutputStream fos = new FileOutputStream(file);
            FileChannel fc = fos.getChannel();
            // tryLock returns null rather than waiting when another process holds the lock, and
            // the write is then skipped. Opening the stream has already truncated the file.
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
