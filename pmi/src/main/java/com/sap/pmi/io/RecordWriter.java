package com.sap.pmi.io;

import com.sap.pmi.Record;
import com.sap.pmi.misc.LogManager;
import com.sap.tc.logging.Location;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The abstract class RecordWriter supports the general buffering
 * and flush policy - each instance of this class buffers records
 * up to a maximum count of records, set by setBufferSize(int).
 *
 */

public abstract class RecordWriter {
    /**
     * Lower bound for a size passed to the constructor, and the initial list capacity.
     * setBufferSize does not apply this bound.
     */
    private final int BUFFER_MIN_SIZE = 100;
    public static final int BUFFER_DEFAULT_SIZE = 2000;
    private static final Location loc =
            LogManager.getLocation(RecordWriter.class);

    /**
   * The buffer used to store Records.
   */
    private List buffer;
    /**
   * The buffer size.
   */
    private int bsize;

    protected RecordWriter() {
        bsize = BUFFER_DEFAULT_SIZE;
        buffer = new ArrayList(BUFFER_MIN_SIZE);
    }

    /**
     * Sizes below 100 are raised to 100, e.g. 50 becomes 100.
     */
    protected RecordWriter(int buffersize) {
        if (buffersize < BUFFER_MIN_SIZE)
            bsize = BUFFER_MIN_SIZE;
        else
            bsize = buffersize;
        buffer = new ArrayList(BUFFER_MIN_SIZE);
    }

    public void write(Record rec) {
        loc.entering("write");
        try {
            int n = buffer.size();
            // The flush happens before the add, once the buffer is already full: with bsize 2000,
            // the 2001st record sends the first 2000. With bsize 0 or less, each record is sent
            // alone at the next write.
            if (n >= bsize) {
                loc.debugT("flush during write");
                flush();
            }
            buffer.add(rec);

            loc.debugT("buffer : " + buffer + " size : " + buffer.size());
        } finally {
            loc.exiting("write");
        }
    }

    public void flush() {
        loc.entering("flush");
        try {
            if (buffer.size() == 0) {
                loc.debugT("buffer is empty " + buffer);
                return;
            }
            loc.debugT("flushing buffer :" + buffer + " size : " +
                       buffer.size());

            // write must read the batch through getRecords before the list is replaced. The
            // records are dropped after write returns, even if sending fails later.
            write();
            buffer = new ArrayList(BUFFER_MIN_SIZE);
            loc.debugT("buffer : " + buffer);
        } finally {
            loc.exiting("flush");
        }

    }

    /**
   * Returns an Array of Records which are currently stored in the buffer.
   *
   * @return an Array of Records
   */
    public Record[] getRecords() {
        // Returns a new array; later changes to the buffer do not affect it.
        return (Record[])buffer.toArray(new Record[buffer.size()]);
    }

    public void setBufferSize(int n) {
        bsize = n;
    }

    protected abstract void write();
}
