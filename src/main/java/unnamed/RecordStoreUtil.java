package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** One record per record store, read and written whole. */
public final class RecordStoreUtil {

    /** The record of the named store, or null when it cannot be read. */
    public static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            putRecord(store, data);
            store.closeRecordStore();
        } catch (Exception e) {
            GameCanvas.log("writeRecord " + name + ": " + e);
        }
    }

    /** Writes data as the open store's only record, record 1. */
    static void putRecord(RecordStore store, byte[] data) throws RecordStoreException {
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
    }
}
