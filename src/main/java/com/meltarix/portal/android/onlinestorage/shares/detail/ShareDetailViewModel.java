/*
 * Drives the share-detail screen for one resource: it creates a share or loads the existing one,
 * and it saves PIN, writable-flag and expiration changes through SharesRepository. Each change is
 * built as a new ShareDetailState from the current one with its Builder and handed to
 * publishState. publishState compares the new state with the previous one field by field, pushes
 * only changed non-null fields to their own LiveData, and then replaces the stored state.
 * Repository results are observed on the Android main thread, and every subscription joins one
 * CompositeDisposable. Later calls read the resource and share detail from state, so
 * requestShareDetail has to run first.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.meltarix.portal.android.lib.architecture.SingleLiveData;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor;
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.utils.Unique;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class ShareDetailViewModel extends ViewModel {
    /**
     * Keys for the parameter string that trackShareModification builds and hands to the tracker.
     */
    private static final String PIXEL_LABEL_TYPE = "type";

    private static final String PIXEL_LABEL_SHARESTATE = "sharestate";

    private static final String PIXEL_LABEL_SHARECONTENT = "sharecontent";

    private final MutableLiveData<String> shareUriLiveData = new MutableLiveData<>();

    /**
     * Receives the unwrapped value only when publishState sees a new general error in the state.
     */
    private final SingleLiveData<ErrorType> generalErrorLiveData =
            new SingleLiveData<>();

    /**
     * Set only for failures while creating a share, or when a loaded share yields no usable URL.
     */
    private final MutableLiveData<ErrorType> createShareErrorLiveData =
            new MutableLiveData<>();

    /**
     * Fed from two places in publishState: a changed share detail and a changed writable flag.
     */
    private final MutableLiveData<SharePermissions> showPermissionLiveData =
            new MutableLiveData<>();

    private final MutableLiveData<Long> expirationDateLiveData =
            new MutableLiveData<>();

    /**
     * Reflects LOADING, DONE or ERROR as published through the state.
     */
    private final MutableLiveData<ShareDetailActivity.IndicatorState> stateIndicatorLiveData =
            new MutableLiveData<>();

    private final MutableLiveData<SharePermissionPinValidity> permissionPinValidityLiveData =
            new MutableLiveData<>();

    private final MutableLiveData<Boolean> finishOnSuccessLiveData =
            new MutableLiveData<>();

    private final MutableLiveData<Boolean> finishOnSuccessErrorLiveData =
            new MutableLiveData<>();

    private final SingleLiveData<Boolean> confirmationDialogLiveData =
            new SingleLiveData<>();

    private final SharesRepository sharesRepository;

    private final ShareUrlConstructor shareUrlConstructor;

    private final ShareExpirityDecider shareExpirityDecider;

    private final Tracker tracker;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Last published state. publishState diffs against it. Most async callbacks rebuild from this
     * field when they complete, not from the state at call time.
     */
    private ShareDetailState state = new ShareDetailState();

    /**
     * Set to true by requestShareDetail and never reset afterwards.
     */
    private boolean isViewModelInitialized;


    ShareDetailViewModel(SharesRepository sharesRepository, ShareUrlConstructor shareUrlConstructor, ShareExpirityDecider shareExpirityDecider, Tracker tracker) {
        this.sharesRepository = sharesRepository;
        this.shareUrlConstructor = shareUrlConstructor;
        this.shareExpirityDecider = shareExpirityDecider;
        this.tracker = tracker;
    }

    boolean isViewModelInitialized() {
        return isViewModelInitialized;
    }

    /**
     * Publishes the resource with LOADING, then branches on the resource's shared flag. At that
     * point state already holds the published resource, so the createShare and fetchShareDetail
     * helpers receive it.
     */
    void requestShareDetail(final Resource resource) {
        isViewModelInitialized = true;

        publishState(new ShareDetailState.Builder(state)
                .setResource(resource)
                .setStateIndicator(ShareDetailActivity.IndicatorState.LOADING)
                .build());
        if (!resource.isShared()) {
            createShare(state);
        } else {
            fetchShareDetail(state);
        }
    }

    private void createShare(final ShareDetailState currentState) {
        // fromCallable runs the blocking createShare call on the io scheduler, and the result is
        // delivered on the main thread.
        disposables.add(Single.fromCallable(() -> sharesRepository.createShare(currentState.getResource()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        shareDetail -> publishState(createShareDetailStateBasedOnNewShareDetail(currentState, shareDetail)),
                        throwable -> {
                            // Failure is published as a create-share error rather than a general
                            // error, so it reaches createShareErrorLiveData.
                            publishState(createShareErrorState(currentState, throwable));
                            Timber.e(throwable);
                        }));
    }


    /**
     * Returns the exception's own type only for a SmartDriveException whose type is non-null. Any
     * other throwable, including a SmartDriveException with a null type, is reported as a handled
     * crash and mapped to UNKNOWN.
     */
    private ErrorType mapErrorType(Throwable throwable) {
        ErrorType errorType = ErrorType.UNKNOWN;

        if (throwable instanceof SmartDriveException) {
            SmartDriveException exception = (SmartDriveException) throwable;
            if (exception.getType() != null) {
                return exception.getType();
            }
        }
        CrashInfo.submitHandledCrash(throwable, "exception not mapped for user");
        return errorType;
    }

    private ShareDetailState createGeneralErrorState(ShareDetailState currentState, Throwable throwable) {
        return new ShareDetailState.Builder(currentState)
                .setStateIndicator(ShareDetailActivity.IndicatorState.ERROR)
                .setGeneralError(new Unique<>(mapErrorType(throwable)))
                .build();
    }

    private ShareDetailState createShareErrorState(ShareDetailState currentState, Throwable throwable) {
        return new ShareDetailState.Builder(currentState)
                .setStateIndicator(ShareDetailActivity.IndicatorState.ERROR)
                .setCreateShareError(new Unique<>(mapErrorType(throwable)))
                .build();
    }

    /**
     * Shared by the create and fetch paths. Both branches store the detail and its writable flag,
     * so permissions are shown either way. A non-empty URL from constructShareUrl gives DONE plus
     * that URL. A null or empty URL gives ERROR with an UNKNOWN create-share error.
     */
    private ShareDetailState createShareDetailStateBasedOnNewShareDetail(ShareDetailState currentState, ShareDetail shareDetail) {
        final String shareUri = shareUrlConstructor.constructShareUrl(shareDetail.getShareId());
        if (null != shareUri && !shareUri.isEmpty()) {
            return new ShareDetailState.Builder(currentState)
                    .setShareDetail(shareDetail)
                    .setSpinnerWritable(shareDetail.getWritable())
                    .setStateIndicator(ShareDetailActivity.IndicatorState.DONE)
                    .setShareUrl(shareUri)
                    .build();
        } else {
            return new ShareDetailState.Builder(currentState)
                    .setShareDetail(shareDetail)
                    .setSpinnerWritable(shareDetail.getWritable())
                    .setStateIndicator(ShareDetailActivity.IndicatorState.ERROR)
                    .setCreateShareError(new Unique<>(ErrorType.UNKNOWN))
                    .build();
        }
    }

    /**
     * When called from requestShareDetail the snapshot is already LOADING, so this publish changes
     * nothing observable. Results are built from the snapshot passed in, not from the state at
     * completion time.
     */
    private void fetchShareDetail(ShareDetailState currentState) {
        publishState(new ShareDetailState.Builder(currentState)
                .setStateIndicator(ShareDetailActivity.IndicatorState.LOADING)
                .build());
        disposables.add(sharesRepository.getShareDetail(currentState.getResource().getResourceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        shareDetail -> {
                            publishState(createShareDetailStateBasedOnNewShareDetail(currentState, shareDetail));
                        },
                        throwable -> {
                            publishState(createGeneralErrorState(currentState, throwable));
                            // Failure here goes to the general error, not the create-share error.
                            Timber.w(throwable, "Was not able to fetch the Share information");
                        }
                )
        );
    }

    /**
     * Uses the resource argument rather than the stored one. On completion it publishes DONE and
     * finishOnSuccess=true, and that flag goes out through finishOnSuccessLiveData.
     */
    void requestStopSharing(final Resource resource) {
        publishState(new ShareDetailState.Builder(state)
                .setStateIndicator(ShareDetailActivity.IndicatorState.LOADING)
                .build());
        disposables.add(sharesRepository.stopSharing(resource.getResourceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> publishState(new ShareDetailState.Builder(state)
                                .setStateIndicator(ShareDetailActivity.IndicatorState.DONE)
                                .setFinishOnSuccess(true)
                                .build()),
                        throwable -> {
                            // Built from state at failure time, so the LOADING published above
                            // becomes ERROR.
                            publishState(createGeneralErrorState(state, throwable));
                            Timber.e(throwable);
                        }));
    }

    /**
     * Validates the PIN and publishes the validity and the writable choice at once. Only VALID_PIN
     * continues to a server update, using the share detail held in state. Any other validity only
     * updates the LiveData.
     */
    void updatePermissions(final SharePermissions sharePermissions, final boolean finishOnSuccess) {
        SharePermissionPinValidity validity = SharePermissionPinValidator.Companion.checkPermissionPinValidity(sharePermissions);

        publishState(new ShareDetailState.Builder(state)
                .setPermissionPinValidity(validity)
                .setSpinnerWritable(sharePermissions.isWritable())
                .build());

        if (SharePermissionPinValidity.VALID_PIN.equals(validity)) {
            // Dereferenced inside performUpdatePermission, so a share detail must already have
            // been loaded or created.
            performUpdatePermission(state.getShareDetail(), sharePermissions, finishOnSuccess);
        }
    }

    /**
     * Same validation as updatePermissions, but it publishes only the validity. It sends no
     * request and leaves the writable flag alone.
     */
    void verifyPermissionPin(final SharePermissions sharePermissions) {
        SharePermissionPinValidity validity = SharePermissionPinValidator.Companion.checkPermissionPinValidity(sharePermissions);

        publishState(new ShareDetailState.Builder(state)
                .setPermissionPinValidity(validity)
                .build());
    }

    /**
     * Keeps the ids and expiration of the given detail and takes PIN and writable from the user's
     * permissions. An empty PIN is stored as null.
     */
    private void performUpdatePermission(ShareDetail shareDetail, SharePermissions sharePermissions, final boolean finishOnSuccess) {
        final ShareDetail shareDetailForSave;
        shareDetailForSave = new ShareDetail(
                shareDetail.getResourceId(),
                shareDetail.getShareId(),
                StringUtils.isEmpty(sharePermissions.getPin()) ? null : sharePermissions.getPin(),
                shareDetail.getExpirationDate(),
                sharePermissions.isWritable());

        publishState(new ShareDetailState.Builder(state)
                .setStateIndicator(ShareDetailActivity.IndicatorState.LOADING)
                .build());

        disposables.add(sharesRepository.updateShare(shareDetailForSave)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // On success the saved copy becomes the state's detail. publishState then
                    // re-emits expiration and permissions from it.
                    publishState(new ShareDetailState.Builder(state)
                            .setStateIndicator(ShareDetailActivity.IndicatorState.DONE)
                            .setFinishOnSuccess(finishOnSuccess)
                            .setShareDetail(shareDetailForSave)
                            .build());

                    // The PIN event fires only when areEqual reports the old and saved PINs as
                    // different. Because an empty input becomes null, clearing a PIN that was
                    // already null compares null with null.
                    if (!StringUtils.areEqual(shareDetail.getPin(), shareDetailForSave.getPin())) {
                        tracker.callTracker(TrackerSection.SHARE_PIN_CHANGED);
                    }
                    trackShareModification(shareDetailForSave);
                }, throwable -> {
                    // The general error is published first. The following builder starts from that
                    // new state, so it keeps ERROR and adds only the finish-error flag.
                    publishState(createGeneralErrorState(state, throwable));
                    if (finishOnSuccess) {
                        publishState(new ShareDetailState.Builder(state)
                                .setFinishOnSuccessError(new Unique<>(true))
                                .build());
                    }
                    Timber.e(throwable);
                }));
    }

    /**
     * Copies the current detail with only the expiration replaced, so a share detail must be in
     * state. Success stores the copy, which re-emits expiration and permissions. Unlike permission
     * updates, it never sets finishOnSuccess.
     */
    void updateExpirationDate(long expirationDate) {
        ShareDetail currentShareDetail = state.getShareDetail();
        ShareDetail updatedShareDetail = new ShareDetail(
                currentShareDetail.getResourceId(),
                currentShareDetail.getShareId(),
                currentShareDetail.getPin(),
                expirationDate,
                currentShareDetail.getWritable());
        publishState(new ShareDetailState.Builder(state)
                .setStateIndicator(ShareDetailActivity.IndicatorState.LOADING)
                .build());

        disposables.add(sharesRepository.updateShare(updatedShareDetail)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                            publishState(new ShareDetailState.Builder(state)
                                    .setStateIndicator(ShareDetailActivity.IndicatorState.DONE)
                                    .setShareDetail(updatedShareDetail)
                                    .build());
                            trackShareModification(updatedShareDetail);
                        }, throwable -> {
                            publishState(createGeneralErrorState(state, throwable));
                            Timber.e(throwable);
                        }
                ));
    }

    /**
     * Builds three parameters joined by '&'. Example: a writable folder share with PIN "1234" and
     * expiration -1 gives "sharecontent=editshare&sharestate=write_pin_lifetime&type=folder". Any
     * expiration other than -1 yields "withoutlifetime".
     */
    private void trackShareModification(ShareDetail updatedShareDetail) {
        String typeParams = PIXEL_LABEL_SHARECONTENT + "=editshare";
        typeParams += "&";
        typeParams += PIXEL_LABEL_SHARESTATE + "=" +
                (updatedShareDetail.getWritable() ? "write" : "read") + "_" +
                (StringUtils.isEmpty(updatedShareDetail.getPin()) ? "withoutpin" : "pin") + "_" +
                (-1 == updatedShareDetail.getExpirationDate() ? "lifetime" : "withoutlifetime");

        // The folder/file type comes from the stored resource, not from the detail argument.
        String type = state.getResource().isContainer() ? "folder" : "file";
        typeParams += "&" + PIXEL_LABEL_TYPE + "=" + type;
        tracker.callTracker(TrackerSection.SHARE_SAVE, typeParams);
    }

    /**
     * Every comparison runs against the old state, and the field is replaced only at the end. If
     * the assignment moved earlier, each check would compare the new state with itself and nothing
     * would be emitted. Unique wrappers are unwrapped with get() before being set.
     */
    private void publishState(final ShareDetailState shareDetailState) {
        if (areDifferentAndValid(state.getCreateShareError(), shareDetailState.getCreateShareError())) {
            createShareErrorLiveData.setValue(shareDetailState.getCreateShareError().get());
        }

        if (areDifferentAndValid(state.getGeneralError(), shareDetailState.getGeneralError())) {
            generalErrorLiveData.setValue(shareDetailState.getGeneralError().get());
        }

        // A new share detail pushes its expiration and a permissions value. The permissions use
        // the new state's writable flag and resource, with a null PIN shown as "".
        if (areDifferentAndValid(state.getShareDetail(), shareDetailState.getShareDetail())) {
            expirationDateLiveData.setValue(shareDetailState.getShareDetail().getExpirationDate());
            String pin = shareDetailState.getShareDetail().getPin();
            String emptyPin = pin == null ? "" : pin;
            showPermissionLiveData.setValue(new SharePermissions(
                    shareDetailState.getIsSpinnerWritable(),
                    emptyPin,
                    shareDetailState.getResource().isContainer()));
        }

        // A writable change alone also re-emits permissions. It reads the new state's share
        // detail, so it relies on a detail being present. When detail and flag change together,
        // the LiveData is set twice.
        if (areDifferentAndValid(state.getIsSpinnerWritable(), shareDetailState.getIsSpinnerWritable())) {
            String pin = shareDetailState.getShareDetail().getPin();
            String emptyPin = pin == null ? "" : pin;
            showPermissionLiveData.setValue(new SharePermissions(
                    shareDetailState.getIsSpinnerWritable(),
                    emptyPin,
                    shareDetailState.getResource().isContainer()));
        }

        if (areDifferentAndValid(state.getStateIndicator(), shareDetailState.getStateIndicator())) {
            stateIndicatorLiveData.setValue(shareDetailState.getStateIndicator());
        }

        if (areDifferentAndValid(state.getShareUrl(), shareDetailState.getShareUrl())) {
            shareUriLiveData.setValue(shareDetailState.getShareUrl());
        }
        if (areDifferentAndValid(state.getPermissionPinValidity(), shareDetailState.getPermissionPinValidity())) {
            permissionPinValidityLiveData.setValue(shareDetailState.getPermissionPinValidity());
        }
        // Only a non-null value that differs from the previous one reaches
        // finishOnSuccessLiveData.
        if (areDifferentAndValid(state.getFinishOnSuccess(), shareDetailState.getFinishOnSuccess())) {
            finishOnSuccessLiveData.setValue(shareDetailState.getFinishOnSuccess());
        }
        if (areDifferentAndValid(state.getShowConfirmationDialog(), shareDetailState.getShowConfirmationDialog())) {
            confirmationDialogLiveData.setValue(shareDetailState.getShowConfirmationDialog().get());
        }
        if (areDifferentAndValid(state.getFinishOnSuccessError(), shareDetailState.getFinishOnSuccessError())) {
            finishOnSuccessErrorLiveData.setValue(shareDetailState.getFinishOnSuccessError().get());
        }
        // Replaced only after all comparisons have run.
        state = shareDetailState;
    }

    /**
     * True only when the new value is non-null and not equal to the old one. For example (null, X)
     * gives true and (X, null) gives false, so a field cleared to null never reaches its LiveData.
     */
    private boolean areDifferentAndValid(Object firstObject, Object secondObject) {
        return secondObject != null && !secondObject.equals(firstObject);
    }

    LiveData<String> getShareUriLiveData() {
        return shareUriLiveData;
    }

    LiveData<ErrorType> getGeneralErrorLiveData() {
        return generalErrorLiveData;
    }

    LiveData<ErrorType> getCreateShareErrorLiveData() {
        return createShareErrorLiveData;
    }

    LiveData<SharePermissions> getShowPermissionLiveData() {
        return showPermissionLiveData;
    }

    LiveData<Long> getExpirationDateLiveData() {
        return expirationDateLiveData;
    }

    LiveData<ShareDetailActivity.IndicatorState> getStateIndicatorLiveData() {
        return stateIndicatorLiveData;
    }

    LiveData<SharePermissionPinValidity> getPermissionPinValidityLiveData() {
        return permissionPinValidityLiveData;
    }

    LiveData<Boolean> getFinishOnSuccessLiveData() {
        return finishOnSuccessLiveData;
    }

    LiveData<Boolean> getFinishOnSuccessErrorLiveData() {
        return finishOnSuccessErrorLiveData;
    }

    LiveData<Boolean> getConfirmationDialogLiveData() {
        return confirmationDialogLiveData;
    }

    /**
     * clear() disposes every pending repository subscription, so no callback publishes after the
     * ViewModel is cleared.
     */
    @Override
    protected void onCleared() {
        disposables.clear();
    }

    /**
     * False until a create or fetch result has been published.
     */
    boolean hasShareDetail() {
        return state.getShareDetail() != null;
    }

    /**
     * Reads the expiration LiveData rather than state. Before any detail is published its value is
     * null, and the result is false.
     */
    boolean isShareExpired() {
        Long expirationDate = getExpirationDateLiveData().getValue();
        return expirationDate != null && shareExpirityDecider.isExpired(expirationDate);
    }

    /**
     * Lets SharePermissionChangeDecider judge the pending PIN and writable choice against the
     * stored detail and validity. It returns true only in the default branch; both other branches
     * return false.
     */
    public boolean onBackPress(String pin) {
        boolean isSpinnerWritable = state.getIsSpinnerWritable();
        SharePermissionChangeDecision sharePermissionChangeDecision = SharePermissionChangeDecider.Companion.getSharePermissionChangeDecision(
                state.getPermissionPinValidity(),
                state.getShareDetail(),
                pin,
                isSpinnerWritable);
        boolean exitSuccess;
        switch (sharePermissionChangeDecision) {
            case CHANGE_REQURES_CONFIRMATION_DIALOG:
                exitSuccess = false;
                // Requests the confirmation dialog through confirmationDialogLiveData.
                publishState(new ShareDetailState.Builder(state)
                        .setShowConfrimationDialog(new Unique<>(true))
                        .build());
                break;
            case CHANGE_REQUIRES_PERMISSIONS_UPDATE:
                exitSuccess = false;
                // Goes through updatePermissions, so an invalid PIN sends nothing and only
                // publishes validity. finishOnSuccess=true makes a successful save emit
                // finishOnSuccessLiveData, and a failed save emits finishOnSuccessErrorLiveData.
                updatePermissions(new SharePermissions(isSpinnerWritable, pin, state.getResource().isContainer()), true);
                break;
            default:
                exitSuccess = true;
                break;
        }
        return exitSuccess;
    }
}
