// Stands in for the debug drawer's timber module (io.palaima.debugdrawer:debugdrawer-timber, renamed
// io.jaldenia, not on Maven Central): LumberYard keeps the app's recent log lines for the drawer's log
// viewer (bufferedLogs); cleanUp drops what an earlier run left.
package io.jaldenia.debugdrawer.timber.data;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;

import timber.log.Timber;

public final class LumberYard {

    static final int BUFFER_SIZE = 200;

    private static LumberYard instance;

    private final Deque<String> entries = new ArrayDeque<>();

    private LumberYard() {
    }

    public static synchronized LumberYard getInstance(Context context) {
        if (instance == null) {
            instance = new LumberYard();
        }
        return instance;
    }

    /**
     * A tree that records every line logged through Timber.
     */
    public Timber.Tree tree() {
        return new Timber.DebugTree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                addEntry(priority + " " + tag + ": " + message);
            }
        };
    }

    public synchronized List<String> bufferedLogs() {
        return new ArrayList<>(entries);
    }

    public synchronized void cleanUp() {
        entries.clear();
    }

    private synchronized void addEntry(String entry) {
        if (entries.size() == BUFFER_SIZE) {
            entries.removeFirst();
        }
        entries.addLast(entry);
    }
}
