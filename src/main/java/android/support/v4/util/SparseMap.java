/*
 * Maps int keys to objects using two parallel arrays kept sorted by key, so lookups binary-search
 * the keys and read the value at the same index. While garbage is true, slots may hold the DELETED
 * marker. gc then packs the live entries down before any index-based read, and put reuses a marked
 * slot when the new key belongs there. The arrays grow through ContainerHelpers.idealIntArraySize
 * when full, and copy and clone return a map with its own arrays.
 */
package android.support.v4.util;

public class SparseMap<E> implements Cloneable {
    /**
     * Marker stored in values for a removed entry; it is compared by identity, so no real value
     * can equal it.
     */
    private static final Object DELETED = new Object();
    /**
     * True when values may hold DELETED markers; size, keyAt and valueAt run gc first so that
     * indexes count only live entries.
     */
    private boolean garbage;
    private int[] keys;
    /**
     * Number of used slots at the front of keys and values, counting any marked DELETED; slots
     * from size to the array end are free.
     */
    private int size;
    private Object[] values;

    public SparseMap() {
        this(10);
    }

    public SparseMap(int initialCapacity) {
        this.garbage = false;
        // A zero capacity shares the helper's empty arrays; the first put then sees size 0 >=
        // length 0 and allocates.
        if (initialCapacity == 0) {
            this.keys = ContainerHelpers.EMPTY_INTS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            int capacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.keys = new int[capacity];
            this.values = new Object[capacity];
        }
        this.size = 0;
    }

    // Drops entries marked as deleted and packs the remaining ones together.
    private void gc() {
        int oldSize = this.size;
        int[] keyArray = this.keys;
        Object[] valueArray = this.values;
        int newSize = 0;
        for (int index = 0; index < oldSize; index++) {
            Object value = valueArray[index];
            if (value != DELETED) {
                // An entry is moved only when an earlier slot was freed; the old slot is nulled so
                // the array does not keep a second reference.
                if (index != newSize) {
                    keyArray[newSize] = keyArray[index];
                    valueArray[newSize] = value;
                    valueArray[index] = null;
                }
                newSize++;
            }
        }
        this.garbage = false;
        this.size = newSize;
    }

    public SparseMap<E> copy() {
        SparseMap<E> sparseMap = null;
        try {
            sparseMap = (SparseMap<E>) (super.clone());
            // super.clone copies only the array references, so both arrays are cloned to keep
            // inserts in the copy from changing this map; the stored values are still shared.
            sparseMap.keys = this.keys.clone();
            sparseMap.values = this.values.clone();
        } catch (CloneNotSupportedException unused) {
            // the class is Cloneable, so this does not happen
        }
        return sparseMap;
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int index = ContainerHelpers.binarySearch(this.keys, this.size, key);
        // A negative search result means the key is absent, and a DELETED slot counts as absent
        // too.
        if (index < 0 || this.values[index] == DELETED) {
            return valueIfKeyNotFound;
        }
        return (E) this.values[index];
    }

    public int size() {
        if (this.garbage) {
            gc();
        }
        return this.size;
    }

    public int keyAt(int index) {
        if (this.garbage) {
            gc();
        }
        return this.keys[index];
    }

    public void put(int key, E value) {
        // A negative result is the bitwise complement of the insertion point. Example: with keys
        // {2, 5, 9}, put(7) gets ~2, so insertAt is 2; slot 2 holds a live 9, so 9 shifts up and
        // the keys become {2, 5, 7, 9}.
        int index = ContainerHelpers.binarySearch(this.keys, this.size, key);
        if (index >= 0) {
            this.values[index] = value;
        } else {
            int insertAt = ~index;
            // If the insertion slot holds a DELETED marker, the key is written over it without
            // shifting; sorted order holds because that slot lies between the key's neighbours.
            if (insertAt >= this.size || this.values[insertAt] != DELETED) {
                if (this.garbage && this.size >= this.keys.length) {
                    gc();
                    // gc moves entries, so the insertion point has to be searched again.
                    insertAt = ~ContainerHelpers.binarySearch(this.keys, this.size, key);
                }
                if (this.size >= this.keys.length) {
                    int capacity = ContainerHelpers.idealIntArraySize(this.size + 1);
                    int[] newKeys = new int[capacity];
                    Object[] newValues = new Object[capacity];
                    System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                    System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                    this.keys = newKeys;
                    this.values = newValues;
                }
                if (this.size - insertAt != 0) {
                    System.arraycopy(this.keys, insertAt, this.keys, insertAt + 1, this.size - insertAt);
                    System.arraycopy(this.values, insertAt, this.values, insertAt + 1, this.size - insertAt);
                }
                this.keys[insertAt] = key;
                this.values[insertAt] = value;
                this.size++;
                return;
            }
            this.keys[insertAt] = key;
            this.values[insertAt] = value;
        }
    }

    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }
        return (E) this.values[index];
    }

    public void append(int key, E value) {
        int currentSize = this.size;
        // A key that is not above the last one would break sorted order, so it goes through put.
        // Example: with keys {1, 4}, append(9) writes at index 2, while append(3) calls put.
        if (currentSize != 0 && key <= this.keys[currentSize - 1]) {
            put(key, value);
            return;
        }
        if (this.garbage && this.size >= this.keys.length) {
            gc();
        }
        int position = this.size;
        if (position >= this.keys.length) {
            int capacity = ContainerHelpers.idealIntArraySize(position + 1);
            int[] newKeys = new int[capacity];
            Object[] newValues = new Object[capacity];
            System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, newValues, 0, this.values.length);
            this.keys = newKeys;
            this.values = newValues;
        }
        this.keys[position] = key;
        this.values[position] = value;
        this.size = position + 1;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        // size() runs gc first, so the loop below walks only live entries.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(keyAt(i));
            sb.append('=');
            E value = valueAt(i);
            // A map that holds itself is printed as a label instead of recursing into its own
            // toString.
            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
