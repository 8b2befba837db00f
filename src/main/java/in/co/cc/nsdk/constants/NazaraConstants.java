package in.co.cc.nsdk.constants;

import java.util.HashMap;

public class NazaraConstants {

    /**
     * Returned by getters called before init. Callers must not add to it.
     */
    public static final HashMap<String, String> EMPTY_HASHMAP = new HashMap<>();

    /**
     * Priorities of persisted requests: a higher value is sent first.
     */
    public static class Priority {
        public static final int DEFAULT = 5;
    }
}
