package in.co.cc.nsdk.utils;

/**
 * Least-recently-used cache holding at most maxSize entries (each entry counts 1 unless sizeOf is
 * overridden).
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
