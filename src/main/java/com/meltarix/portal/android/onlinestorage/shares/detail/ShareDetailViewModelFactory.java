/*
 * Creates ShareDetailViewModel instances for ViewModelProvider, whose constructor is
 * package-private. It keeps the four dependencies received in its constructor and passes them
 * unchanged to every view model it builds. Its constructor parameters come in a different order
 * from the view model's, and the fields are mapped by name.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor;
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

public class ShareDetailViewModelFactory implements ViewModelProvider.Factory {
    private final SharesRepository sharesRepository;

    private final ShareExpirityDecider shareExpirityDecider;

    private final ShareUrlConstructor shareUrlConstructor;

    private final Tracker tracker;

    public ShareDetailViewModelFactory(
            Tracker tracker,
            ShareUrlConstructor shareUrlConstructor,
            SharesRepository sharesRepository,
            ShareExpirityDecider shareExpirityDecider) {
        this.sharesRepository = sharesRepository;
        this.shareUrlConstructor = shareUrlConstructor;
        this.shareExpirityDecider = shareExpirityDecider;
        this.tracker = tracker;
    }

    /**
     * modelClass is not inspected. Every call returns a new ShareDetailViewModel, cast unchecked
     * to T.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        //noinspection unchecked
        return (T) new ShareDetailViewModel(sharesRepository, shareUrlConstructor, shareExpirityDecider, tracker);
    }
}
