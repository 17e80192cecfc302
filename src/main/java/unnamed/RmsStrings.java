package unnamed;

/** Strings kept under a key, each in a record store of that name. */
public final class RmsStrings {

    /** The stored string, or null when nothing is stored. */
    public static String readString(String key) {
        byte[] data = RecordStoreUtil.readRecord(key);
        return data == null ? null : new String(data);
    }

    public static void writeString(String value, String key) {
        RecordStoreUtil.writeRecord(key, value.getBytes());
    }
}
