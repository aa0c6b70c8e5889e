/*
 * Caches presenters by the view's presenter id: the first getPresenter for an id has the view
 * create one, later calls with the same id get that instance back, and killPresenter forgets it.
 */
package com.meltarix.portal.android.onlinestorage.injection;

import com.meltarix.portal.android.onlinestorage.presenter.PresenterId;
import com.meltarix.portal.android.onlinestorage.presenter.PresenterView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one presenter per screen until the screen finishes for good.
 */
public class PresenterProvider {

    private final Map<PresenterId, Object> presenters = new HashMap<>();

    /**
     * Synchronized with killPresenter, so two first calls for one id cannot both create a
     * presenter.
     */
    public synchronized Object getPresenter(PresenterView view) {
        Object presenter = presenters.get(view.getPresenterId());
        if (presenter == null) {
            presenter = view.createPresenter();
            presenters.put(view.getPresenterId(), presenter);
        }
        return presenter;
    }

    public synchronized void killPresenter(PresenterView view) {
        presenters.remove(view.getPresenterId());
    }
}
