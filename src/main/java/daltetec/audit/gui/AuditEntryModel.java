package daltetec.audit.gui;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import daltetec.audit.AuditEntry;
import daltetec.audit.license.HeaderEntry;
import daltetec.audit.license.LicenseAuditor;
import daltetec.audit.license.RowEntry;

/**
 * Table model of the entries of a license audit file: the first column is the entry timestamp,
 * the others are the column names of the header record ({@link HeaderEntry}), one table row per
 * {@link RowEntry}. Entries that are neither header nor row are left out.
 * LicenseAuditor.initialize() must have been called.
 */
public class AuditEntryModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<String> columns = new ArrayList<String>();
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public AuditEntryModel(List<AuditEntry> entries) {
        columns.add("Timestamp");
        for (AuditEntry entry : entries) {
            Object info = LicenseAuditor.parseAuditInfo(entry.info);
            if (info instanceof HeaderEntry) {
                // Every month's file repeats the header; the latest one names the columns
                String[] names = ((HeaderEntry) info).columnNames;
                columns.subList(1, columns.size()).clear();
                if (names != null) {
                    columns.addAll(Arrays.asList(names));
                }
            } else if (info instanceof RowEntry) {
                int[] data = ((RowEntry) info).row;
                Object[] row = new Object[data.length + 1];
                row[0] = entry.timestamp;
                for (int i = 0; i < data.length; i++) {
                    row[i + 1] = data[i];
                }
                rows.add(row);
            }
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        int count = columns.size();
        for (Object[] row : rows) {
            count = Math.max(count, row.length);
        }
        return count;
    }

    @Override
    public String getColumnName(int column) {
        return column < columns.size() ? columns.get(column) : super.getColumnName(column);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object[] row = rows.get(rowIndex);
        return columnIndex < row.length ? row[columnIndex] : null;
    }

    /**
     * Writes the table as CSV (UTF-8): a line with the column names, then one line per row with
     * the timestamp as yyyy-MM-dd HH:mm:ss. An existing file is overwritten.
     */
    public void covertToCsv(File csvFile) throws IOException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try (PrintWriter out = new PrintWriter(csvFile, StandardCharsets.UTF_8.name())) {
            int columnCount = getColumnCount();
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < columnCount; c++) {
                appendCsvValue(line, c, getColumnName(c));
            }
            out.print(line.append("\r\n"));
            for (int r = 0; r < getRowCount(); r++) {
                line.setLength(0);
                for (int c = 0; c < columnCount; c++) {
                    Object value = getValueAt(r, c);
                    appendCsvValue(line, c, value == null ? "" : c == 0 ? df.format(value) : value.toString());
                }
                out.print(line.append("\r\n"));
            }
            if (out.checkError()) {
                throw new IOException("Error writing " + csvFile.getAbsolutePath());
            }
        }
    }

    private static void appendCsvValue(StringBuilder line, int column, String value) {
        if (column > 0) {
            line.append(',');
        }
        if (value.indexOf(',') != -1 || value.indexOf('"') != -1 || value.indexOf('\n') != -1 || value.indexOf('\r') != -1) {
            line.append('"').append(value.replace("\"", "\"\"")).append('"');
        } else {
            line.append(value);
        }
    }
}
