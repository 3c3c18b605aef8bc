/*
 * Holds one audit row as integers; the given array is stored, not copied.
 */
package daltetec.audit.license;

public class RowEntry {
    public int[] row;

    public RowEntry(int[] data){
        row = data;
    }
}
