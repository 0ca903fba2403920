/*
 * Declares a sink with one void method per record shape, from bare codes and counts to
 * table-scoped entries and raw byte ranges; no write hands a result back to the caller.
 */
package PelvoRia;

public interface RecordWriter {
    void writeText(int id, String text);

    void writeNamedText(String table, int id, String text);

    void writeStatus(int id, String status);

    void writeCode(int code);

    void writeMessage(int type, String message);

    void writePair(String key, String value);

    void writeFlags(String owner, boolean[] flags);

    void writeEntry(String table, String key, String value, String ts1, String ts2, boolean flag);

    void writeBlock(byte[] data, String table, String owner, String ts1, boolean[] flags);

    void writeLabel(String text);

    void writeCount(int count);

    void writeNamedEntry(String table, int id, String value);

    /**
     * The offset is a long while size is an int, so a range may start past the int range but each
     * write covers at most an int's worth of bytes.
     */
    void writeBytes(int id, long offset, int size, byte[] data);
}
