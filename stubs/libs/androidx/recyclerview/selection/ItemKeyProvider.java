package androidx.recyclerview.selection;

/**
 * Stand-in for androidx.recyclerview.selection (not on Maven Central): maps adapter positions to
 * selection keys and back.
 */
public abstract class ItemKeyProvider<K> {

    public static final int SCOPE_MAPPED = 0;

    public static final int SCOPE_CACHED = 1;

    /**
     * @param scope SCOPE_MAPPED or SCOPE_CACHED; this stand-in maps every position either way
     */
    protected ItemKeyProvider(int scope) {
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
