/*
 * Turns a share link into a full sharing URL by filling the selected account's sharing-URI
 * template with a service id and the link's token. The service id comes from the link, or from the
 * account when the link has none, and the template comes through the network communicator. If any
 * piece is missing, the result is an empty string rather than null.
 */
package com.meltarix.portal.android.onlinestorage.shares;

import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.network.NetworkCommunicator;

public class ShareUrlConstructor {

    /**
     * These are markers inside the sharing-URI template, and String.replace swaps every occurrence
     * of each.
     */
    private final static String OS_SERVICE_ID_PLACEHOLDER = "<osServiceId>";
    private final static String SHARE_TOKEN_PLACEHOLDER = "<token>";

    private final NetworkCommunicator networkCommunicator;
    private final OnlineStorageAccountManager onlineStorageAccountManager;

    public ShareUrlConstructor(NetworkCommunicator networkCommunicator, OnlineStorageAccountManager onlineStorageAccountManager) {
        this.networkCommunicator = networkCommunicator;
        this.onlineStorageAccountManager = onlineStorageAccountManager;
    }

    public String constructShareUrl(String shareLink) {
        String result = "";

        OnlineStorageAccount onlineStorageAccount = onlineStorageAccountManager.getSelectedAccount();
        if (onlineStorageAccount != null) {
            String osServiceId = extractOsServiceId(shareLink);
            // A link without '@' gives null here, so the account's stored service id is used
            // instead.
            if(StringUtils.isEmpty(osServiceId)) {
                osServiceId = onlineStorageAccount.getUserAccountInfoManager().getOsServiceId();
            }
            AccountId accountId = onlineStorageAccount.getAccountId();

            if (!StringUtils.isEmpty(osServiceId)) {
                // If there is no exposer for this account, sharingUri stays null and the result
                // stays empty.
                String sharingUri = this.networkCommunicator.getPacExposer(accountId.getValue()) == null
                        ? null
                        : this.networkCommunicator.getPacExposer(accountId.getValue()).getSharingUri();

                if (sharingUri != null) {
                    // The id is inserted with an '@' prefix, so id abc and token t1 turn a
                    // template ending in <osServiceId>/<token> into one ending in @abc/t1.
                    String returnSharingUri = sharingUri.replace(OS_SERVICE_ID_PLACEHOLDER,
                            "@" + osServiceId);

                    returnSharingUri = returnSharingUri.replace(SHARE_TOKEN_PLACEHOLDER, extractShareToken(shareLink));
                    result = returnSharingUri;
                }
            }
        }
        return result;
    }

    private String extractShareToken(String shareLink) {
        // If the link has no '/', the index is -1, so the whole link becomes the token.
        int tokenStartIndex = shareLink.lastIndexOf('/');
        return shareLink.substring(tokenStartIndex + 1);
    }

    private String extractOsServiceId(String shareLink) {
        String result = null;
        if(shareLink.contains("@")) {
            // Takes the text between the first '@' and the next '/', so x/@abc/t1 gives abc.
            result = shareLink.substring(shareLink.indexOf('@')  + 1);
            result = result.substring(0, result.indexOf('/'));
        }
        return result;
    }
}
