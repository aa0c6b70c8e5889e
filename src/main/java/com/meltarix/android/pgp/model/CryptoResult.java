package com.meltarix.android.pgp.model;

/**
 * Outcome of a crypto operation. Callers treat RESULT_WRONG_PASSWORD and RESULT_PASSWORD_MISSING
 * as recoverable (they ask for the password again) and every other failure as final.
 */
public class CryptoResult {

    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_NOT_ENCRYPTED = 3;
    public static final int RESULT_NO_SECRET_KEY = 4;
    public static final int RESULT_CANCELLED = 5;
    public static final int RESULT_WRONG_PASSWORD = 8;
    public static final int RESULT_PASSWORD_MISSING = 12;
    public static final int RESULT_INTEGRITY_FAILED = 13;

    public static final int SIGNATURE_NONE = 0;
    public static final int SIGNATURE_VALID = 1;
    public static final int SIGNATURE_INVALID = 2;
    /** Signed, but the signer's public key is not stored for the account. */
    public static final int SIGNATURE_KEY_UNKNOWN = 3;
    /** A valid signature by a key whose user ids do not name the sender's address. */
    public static final int SIGNATURE_SENDER_MISMATCH = 4;

    private final int resultCode;
    private int signatureStatus = SIGNATURE_NONE;

    public CryptoResult(final int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getSignatureStatus() {
        return signatureStatus;
    }

    protected void setSignatureStatus(final int signatureStatus) {
        this.signatureStatus = signatureStatus;
    }
}
