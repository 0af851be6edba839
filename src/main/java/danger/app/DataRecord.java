package danger.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A record of a DataStore seen as rows of cells. mData is the record's bytes as the store keeps
 * them: [short rows], then per row [short cells], then per cell [int length (-1: no value)][bytes].
 * An int cell holds 4 bytes big-endian, a string cell its UTF-8 bytes. A put writes into mData's
 * own bytes while the record still fits them, so a store that holds them keeps the change; else
 * mData is new bytes, which go back to the store by setRecordData.
 */
public class
DataRecord
{
    public byte[] mData;

    /** An empty record of rows rows. */
    public
    DataRecord(int rows)
    {
        mRows = rows;
        mData = encode(new byte[rows][][]);
    }

    /** The record in data, as a store keeps it. */
    public
    DataRecord(byte[] data, int rows)
    {
        mRows = rows;
        mData = data;
    }

    /** 0 when the cell holds no int. */
    public int
    getInt(int row, int column)
    {
        byte[] cell = cell(row, column);
        if (cell == null || cell.length != 4)
            return 0;
        return (cell[0] << 24) | ((cell[1] & 0xff) << 16) | ((cell[2] & 0xff) << 8) | (cell[3] & 0xff);
    }

    public void
    putInt(int row, int column, int value)
    {
        put(row, column, new byte[] { (byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value });
    }

    /** Null when the cell holds none. */
    public String
    getString(int row, int column)
    {
        byte[] cell = cell(row, column);
        return cell == null ? null : new String(cell, StandardCharsets.UTF_8);
    }

    public void
    putString(int row, int column, String value)
    {
        put(row, column, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    /** Compares the string cell with other's, ignoring case; a cell with none is empty. */
    public int
    stringCompareIgnoreCase(int row, int column, DataRecord other, int otherRow, int otherColumn)
    {
        String a = getString(row, column), b = other.getString(otherRow, otherColumn);
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    /** Compares the string cell with s, ignoring case; a cell with none is empty. */
    public int
    stringCompareIgnoreCase(int row, int column, String s)
    {
        String a = getString(row, column);
        return (a == null ? "" : a).compareToIgnoreCase(s == null ? "" : s);
    }

    /** The same for two cells, each from its own character offset on (past its end: empty). */
    public int
    stringCompareIgnoreCase(int row, int column, int offset, DataRecord other, int otherRow, int otherColumn, int otherOffset)
    {
        String a = getString(row, column), b = other.getString(otherRow, otherColumn);
        a = a == null ? "" : a.substring(Math.min(Math.max(offset, 0), a.length()));
        b = b == null ? "" : b.substring(Math.min(Math.max(otherOffset, 0), b.length()));
        return a.compareToIgnoreCase(b);
    }

    /** Null when the cell holds none. */
    public byte[] getByteArray(int row, int column) { return cell(row, column); }

    public void putByteArray(int row, int column, byte[] value) { put(row, column, value); }

    /** Empties the row: it keeps no cells. */
    public void
    clearRowString(int row)
    {
        byte[][][] rows = decode();
        rows[row] = new byte[0][];
        mData = encode(rows);
    }

    /** How many cells the row has (its last one set, counting from 0, plus one). */
    public int
    countColumns(int row)
    {
        byte[][][] rows = decode();
        return row < rows.length ? rows[row].length : 0;
    }

    /** The byte length of the cell's string; 0 when it holds none. */
    public int
    getStringLength(int row, int column)
    {
        byte[] cell = cell(row, column);
        return cell == null ? 0 : cell.length;
    }

    /**
     * Whether the string cell matches keys (upper case), ignoring case; how is in the low bits of
     * flags: 0 equal, 1 contains, 2 starts with, 3 any cell. finder names the search.
     */
    public boolean
    findString(DataFinder finder, byte[] keys, int row, int column, int flags)
    {
        String s = getString(row, column);
        if (s == null)
            return false;
        String key = new String(keys, StandardCharsets.UTF_8);
        switch (flags & 0xff)
        {
        case 0: return s.equalsIgnoreCase(key);
        case 1: return s.toUpperCase().indexOf(key.toUpperCase()) >= 0;
        case 2: return s.regionMatches(true, 0, key, 0, key.length());
        default: return true;
        }
    }

    /**
     * Prints the record to the host's standard error; format gives each row's kind, one letter a
     * row from row 0: 'i' ints, '*' strings; rows past it are shown as bytes.
     */
    public void
    dump(String format)
    {
        byte[][][] rows = decode();
        for (int r = 0; r < rows.length; r++)
        {
            char kind = r < format.length() ? format.charAt(r) : 'x';
            StringBuffer line = new StringBuffer("  row " + r + ":");
            for (int c = 0; c < rows[r].length; c++)
            {
                line.append(' ');
                if (rows[r][c] == null)
                    line.append('-');
                else if (kind == 'i')
                    line.append(getInt(r, c));
                else if (kind == '*')
                    line.append('"').append(getString(r, c)).append('"');
                else
                    for (int i = 0; i < rows[r][c].length; i++)
                        line.append(Integer.toHexString((rows[r][c][i] & 0xff) | 0x100).substring(1));
            }
            System.err.println(line);
        }
    }

    private byte[]
    cell(int row, int column)
    {
        byte[][][] rows = decode();
        if (row >= rows.length || column >= rows[row].length)
            return null;
        return rows[row][column];
    }

    private void
    put(int row, int column, byte[] value)
    {
        byte[][][] rows = decode();
        if (column >= rows[row].length)
        {
            byte[][] cells = new byte[column + 1][];
            System.arraycopy(rows[row], 0, cells, 0, rows[row].length);
            rows[row] = cells;
        }
        rows[row][column] = value;
        byte[] data = encode(rows);
        if (data.length == mData.length)
            System.arraycopy(data, 0, mData, 0, data.length);
        else
            mData = data;
    }

    /** The cells of mData, with at least mRows rows. */
    private byte[][][]
    decode()
    {
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(mData));
            int n = in.readShort();
            byte[][][] rows = new byte[Math.max(n, mRows)][][];
            for (int r = 0; r < n; r++)
            {
                rows[r] = new byte[in.readShort()][];
                for (int c = 0; c < rows[r].length; c++)
                {
                    int length = in.readInt();
                    if (length >= 0)
                    {
                        rows[r][c] = new byte[length];
                        in.readFully(rows[r][c]);
                    }
                }
            }
            for (int r = n; r < rows.length; r++)
                rows[r] = new byte[0][];
            return rows;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("DataRecord: bad data: " + e);
        }
    }

    private static byte[]
    encode(byte[][][] rows)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeShort(rows.length);
            for (int r = 0; r < rows.length; r++)
            {
                byte[][] cells = rows[r] != null ? rows[r] : new byte[0][];
                out.writeShort(cells.length);
                for (int c = 0; c < cells.length; c++)
                {
                    out.writeInt(cells[c] == null ? -1 : cells[c].length);
                    if (cells[c] != null)
                        out.write(cells[c]);
                }
            }
        }
        catch (IOException e)
        {
            // a ByteArrayOutputStream does not fail
        }
        return bytes.toByteArray();
    }

    private int mRows;
}
