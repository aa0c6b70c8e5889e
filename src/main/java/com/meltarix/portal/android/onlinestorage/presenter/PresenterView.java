package com.meltarix.portal.android.onlinestorage.presenter;

/**
 * A screen whose presenter outlives configuration changes.
 */
public interface PresenterView {

    PresenterId getPresenterId();

    Object createPresenter();
}
