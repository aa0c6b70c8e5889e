// Stands in for the debug drawer library's module interface (DebugDrawer, not on Maven Central): a
// panel of the debug drawer, told when the drawer shows and hides it and of the host's lifecycle.
package io.jaldenia.debugdrawer.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface DebugModule {

    View onCreateView(LayoutInflater inflater, ViewGroup parent);

    void onOpened();

    void onClosed();

    void onResume();

    void onPause();

    void onStart();

    void onStop();
}
