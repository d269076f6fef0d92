package net.soltedex.gasi.statastic.basketball.tools;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A map that can also be read from value to key. Several keys may share a value; getKey then gives
 * the first of them that was put.
 */
public class BidirectionalMap<K, V> {

    private final Map<K, V> map = new LinkedHashMap<>();

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    /**
     * Null when no key maps to the value.
     */
    public K getKey(V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Iterable<K> keys() {
        return map.keySet();
    }
}
