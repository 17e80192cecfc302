/*
 * Keeps the game's saved values as twelve static fields and moves them as one record of the record
 * store named "RmsStore". Each use goes initStore, then loadState or saveState, then closeStore.
 * Load and save work only on the store initStore opened; without it they throw inside their try
 * and just log.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's stored state: the points balance, picture progress, payments, deals, best
 * score and the four item counts, kept in one record. Callers open the store, load or save, and
 * close it again.
 */
public final class RmsStore {
    public static int points = 0;
    public static int nextPicture = 0;
    public static int viewCount = 0;
    public static int resetCount = 0;
    public static int resetMonth = 0;
    public static byte paidCount = 0;
    public static int dealCount = 0;
    public static int bestScore = 0;
    public static int patternItemCount = 0;
    public static int swapItemCount = 0;
    public static int shadowHandItemCount = 0;
    public static int doubleItemCount = 0;

    private static RecordStore store = null;

    public static void initStore() {
        try {
            // Opened with create set, so the first run makes an empty store. A failure leaves
            // store as it was, null after closeStore, and loadState and saveState then only log.
            store = RecordStore.openRecordStore("RmsStore", true);
        } catch (Exception e) {
            GameCanvas.log("RmsStore open: " + e);
        }
    }

    /** Reads every field; all are 0 while nothing is stored. */
    public static void loadState() {
        try {
            // The record is eleven ints and one byte, 11 × 4 + 1 = 45 bytes, so an empty store
            // reads as 45 zero bytes.
            byte[] data = store.getNumRecords() == 0 ? new byte[45] : store.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // A record shorter than 45 bytes makes a read throw. Fields read before it keep their
            // new values and the rest keep their old ones.
            points = in.readInt();
            nextPicture = in.readInt();
            viewCount = in.readInt();
            resetCount = in.readInt();
            resetMonth = in.readInt();
            // paidCount is the only one-byte field, at offset 20. Reads must follow saveState's
            // write order exactly, or every later field is misread.
            paidCount = in.readByte();
            dealCount = in.readInt();
            bestScore = in.readInt();
            patternItemCount = in.readInt();
            swapItemCount = in.readInt();
            shadowHandItemCount = in.readInt();
            doubleItemCount = in.readInt();
        } catch (Exception e) {
            GameCanvas.log("RmsStore load: " + e);
        }
    }

    public static void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(points);
            out.writeInt(nextPicture);
            out.writeInt(viewCount);
            out.writeInt(resetCount);
            out.writeInt(resetMonth);
            out.writeByte(paidCount);
            out.writeInt(dealCount);
            out.writeInt(bestScore);
            out.writeInt(patternItemCount);
            out.writeInt(swapItemCount);
            out.writeInt(shadowHandItemCount);
            out.writeInt(doubleItemCount);
            // putRecord adds record 1 to an empty store and overwrites it otherwise, so the store
            // holds one record.
            RecordStoreUtil.putRecord(store, bytes.toByteArray());
        } catch (Exception e) {
            GameCanvas.log("RmsStore save: " + e);
        }
    }

    /** Closes the store; a second call in a row does nothing. */
    public static void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            GameCanvas.log("RmsStore close: " + e);
        }
        // Cleared even when closing throws, so a later initStore opens anew instead of reusing a
        // half-closed store.
        store = null;
    }
}
