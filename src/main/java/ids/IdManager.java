package ids;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the device's ids by type, such as "gaid", for the game to read.
 */
public class IdManager {
    private static final Map<String, String> ids = new ConcurrentHashMap<>();

    /**
     * A null id forgets the type.
     */
    public static void setId(String type, String id) {
        if (id == null) {
            ids.remove(type);
        } else {
            ids.put(type, id);
        }
    }

    public static String getId(String type) {
        return ids.get(type);
    }
}
