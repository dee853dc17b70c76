package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A keyed text resource: a big-endian u2 entry count, then each entry as a modified-UTF-8 key and
 * value (DataOutputStream.writeUTF). A missing or broken resource reads as empty.
 */
public final class DataFile {
    private final Hashtable entries = new Hashtable();

    public DataFile(String resourcePath) {
        InputStream in = getClass().getResourceAsStream(resourcePath);
        if (in == null) {
            return;
        }
        try {
            DataInputStream data = new DataInputStream(in);
            int count = data.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                String key = data.readUTF();
                entries.put(key, data.readUTF());
            }
            data.close();
        } catch (Exception e) {
            entries.clear();
        }
    }

    // Null when the key is absent.
    public String readString(String key) {
        return (String) entries.get(key);
    }
}
