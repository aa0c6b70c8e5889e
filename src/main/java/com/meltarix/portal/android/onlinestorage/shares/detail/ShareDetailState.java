/*
 * Holds everything the share settings screen shows, as one object per screen update. A state
 * starts from the no-argument constructor, with every field null and the spinner flag false. Later
 * states are made by passing the last one to Builder, changing some fields with its setters, and
 * calling build. Fields left alone keep their earlier values, so an error or dialog flag stays set
 * until a setter replaces it.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareDetail;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.utils.Unique;

/**
 * What the share settings screen shows; a new state is built from the last one.
 */
public class ShareDetailState {

    private Resource resource;
    private ShareDetailActivity.IndicatorState stateIndicator;
    private Unique<ErrorType> generalError;
    private Unique<ErrorType> createShareError;
    private ShareDetail shareDetail;
    /**
     * Primitive, so a new state reports a read-only spinner until setSpinnerWritable(true) is
     * called.
     */
    private boolean spinnerWritable;
    private String shareUrl;
    private SharePermissionPinValidity permissionPinValidity;
    /**
     * Boxed so it can be null; the builder's setter takes a primitive, so once set it can only
     * change between true and false, never back to null.
     */
    private Boolean finishOnSuccess;
    private Unique<Boolean> finishOnSuccessError;
    private Unique<Boolean> showConfirmationDialog;

    /**
     * The starting state: all references null and spinnerWritable false.
     */
    public ShareDetailState() {
    }

    public Resource getResource() {
        return resource;
    }

    public ShareDetailActivity.IndicatorState getStateIndicator() {
        return stateIndicator;
    }

    public Unique<ErrorType> getGeneralError() {
        return generalError;
    }

    public Unique<ErrorType> getCreateShareError() {
        return createShareError;
    }

    public ShareDetail getShareDetail() {
        return shareDetail;
    }

    public boolean getIsSpinnerWritable() {
        return spinnerWritable;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public SharePermissionPinValidity getPermissionPinValidity() {
        return permissionPinValidity;
    }

    /**
     * Null until a change was saved or the share stopped.
     */
    public Boolean getFinishOnSuccess() {
        return finishOnSuccess;
    }

    public Unique<Boolean> getFinishOnSuccessError() {
        return finishOnSuccessError;
    }

    public Unique<Boolean> getShowConfirmationDialog() {
        return showConfirmationDialog;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance, and build hands out that same object.
         */
        private final ShareDetailState state = new ShareDetailState();

        /**
         * Copies each field by reference, so the new state shares the same Resource, ShareDetail
         * and Unique objects as from; a null from throws NullPointerException on the first read.
         */
        public Builder(ShareDetailState from) {
            state.resource = from.resource;
            state.stateIndicator = from.stateIndicator;
            state.generalError = from.generalError;
            state.createShareError = from.createShareError;
            state.shareDetail = from.shareDetail;
            state.spinnerWritable = from.spinnerWritable;
            state.shareUrl = from.shareUrl;
            state.permissionPinValidity = from.permissionPinValidity;
            state.finishOnSuccess = from.finishOnSuccess;
            state.finishOnSuccessError = from.finishOnSuccessError;
            state.showConfirmationDialog = from.showConfirmationDialog;
        }

        public Builder setResource(Resource resource) {
            state.resource = resource;
            return this;
        }

        public Builder setStateIndicator(ShareDetailActivity.IndicatorState stateIndicator) {
            state.stateIndicator = stateIndicator;
            return this;
        }

        public Builder setGeneralError(Unique<ErrorType> generalError) {
            state.generalError = generalError;
            return this;
        }

        public Builder setCreateShareError(Unique<ErrorType> createShareError) {
            state.createShareError = createShareError;
            return this;
        }

        public Builder setShareDetail(ShareDetail shareDetail) {
            state.shareDetail = shareDetail;
            return this;
        }

        public Builder setSpinnerWritable(boolean spinnerWritable) {
            state.spinnerWritable = spinnerWritable;
            return this;
        }

        public Builder setShareUrl(String shareUrl) {
            state.shareUrl = shareUrl;
            return this;
        }

        public Builder setPermissionPinValidity(SharePermissionPinValidity permissionPinValidity) {
            state.permissionPinValidity = permissionPinValidity;
            return this;
        }

        /**
         * The primitive argument is autoboxed into the Boolean field.
         */
        public Builder setFinishOnSuccess(boolean finishOnSuccess) {
            state.finishOnSuccess = finishOnSuccess;
            return this;
        }

        public Builder setFinishOnSuccessError(Unique<Boolean> finishOnSuccessError) {
            state.finishOnSuccessError = finishOnSuccessError;
            return this;
        }

        public Builder setShowConfrimationDialog(Unique<Boolean> showConfirmationDialog) {
            state.showConfirmationDialog = showConfirmationDialog;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called on this builder
         * after build also change the returned state; use a fresh Builder for each new state.
         */
        public ShareDetailState build() {
            return state;
        }
    }
}
