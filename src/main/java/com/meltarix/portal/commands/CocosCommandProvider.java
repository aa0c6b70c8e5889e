/*
 * Builds the three config-download commands, each with a fresh request executor. The executors
 * differ only in the bundle id read from string resources and the document class used to build the
 * response type. getConfiguration gathers every other request input when it is called: lookup URL,
 * device class, package info, default WebView user agent, app header, payment and ad-free status,
 * accounts and several collaborators. So each command reflects account and billing state as of the
 * getter call that created it. All fields are final and set once in the constructor.
 */
package com.meltarix.portal.commands;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import com.meltarix.portal.CocosOnboardingWizardConfigHandler;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.cocos.DefaultCocosRequestExecutor;
import com.meltarix.portal.android.cocos.TypeConstructor;
import com.meltarix.portal.android.lib.rest.HeaderProvider;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.billing.BillingProduct;
import com.meltarix.portal.billing.BillingUserInventory;
import com.meltarix.portal.cocosconfig.CocosBucketProvider;
import com.meltarix.portal.cocosconfig.CocosConfigConfiguration;
import com.meltarix.portal.cocosconfig.CocosConfigHandler;
import com.meltarix.portal.cocosconfig.DownloadCocosConfigCommand;
import com.meltarix.portal.cocosconfig.DownloadCocosFAQConfigCommand;
import com.meltarix.portal.cocosconfig.DownloadOnboardingWizardConfigCommand;
import com.meltarix.portal.cocosconfig.faq.FAQConfigDocument;
import com.meltarix.portal.cocosconfig.faq.FAQConfigHandler;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingWizardConfigDocument;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.helper.VersionCodeProvider;
import com.meltarix.portal.manager.PayMailManager;

import dagger.Reusable;

import de.web.mobile.android.mail.R;

import timber.log.Timber;

@Reusable
public class CocosCommandProvider {

    private final Context context;
    private final CocosConfigHandler cocosConfigHandler;
    private final PayMailManager payMailManager;
    private final Preferences preferences;
    private final VersionCodeProvider versionCodeProvider;
    private final AccountProviderClient accountProviderClient;
    private final CocosBucketProvider cocosBucketProvider;
    private final CocosOnboardingWizardConfigHandler cocosOnboardingWizardConfigHandler;
    private final FAQConfigHandler faqConfigHandler;
    private final MailAppMonProxy mailAppMonProxy;
    private final BillingUserInventory billingUserInventory;

    public CocosCommandProvider(Context context,
                         CocosConfigHandler cocosConfigHandler,
                         CocosOnboardingWizardConfigHandler cocosOnboardingWizardConfigHandler,
                         FAQConfigHandler faqConfigHandler,
                         PayMailManager payMailManager,
                         Preferences preferences,
                         VersionCodeProvider versionCodeProvider,
                         AccountProviderClient accountProviderClient,
                         CocosBucketProvider cocosBucketProvider,
                         MailAppMonProxy mailAppMonProxy,
                         BillingUserInventory billingUserInventory) {
        this.context = context;
        this.cocosConfigHandler = cocosConfigHandler;
        this.payMailManager = payMailManager;
        this.preferences = preferences;
        this.versionCodeProvider = versionCodeProvider;
        this.accountProviderClient = accountProviderClient;
        this.cocosBucketProvider = cocosBucketProvider;
        this.cocosOnboardingWizardConfigHandler = cocosOnboardingWizardConfigHandler;
        this.faqConfigHandler = faqConfigHandler;
        this.mailAppMonProxy = mailAppMonProxy;
        this.billingUserInventory = billingUserInventory;
    }

    /**
     * Each call builds a new configuration, executor and command, and nothing is cached, so a
     * second call rereads paid-customer and ad-free status.
     */
    public DownloadCocosConfigCommand getCocosConfigCommand() {
        DefaultCocosRequestExecutor<ConfigDocument> requestExecutor =
                new DefaultCocosRequestExecutor<>(getConfiguration(context
                        .getString(R.string.configCocosBundleId)),
                        TypeConstructor.constructType(ConfigDocument.class), false);
        return new DownloadCocosConfigCommand(cocosConfigHandler, requestExecutor, mailAppMonProxy);
    }

    /**
     * Same construction as the main config command but with the onboarding bundle id and document
     * type; no monitoring proxy is passed to this command.
     */
    public DownloadOnboardingWizardConfigCommand getOnboardingUIConfigCommand() {
        DefaultCocosRequestExecutor<OnboardingWizardConfigDocument> requestExecutor =
                new DefaultCocosRequestExecutor<>(getConfiguration(context
                        .getString(R.string.onBoardingWizardCocosBundleId)),
                        TypeConstructor.constructType(OnboardingWizardConfigDocument.class), false);
        return new DownloadOnboardingWizardConfigCommand(cocosOnboardingWizardConfigHandler, requestExecutor);
    }

    /**
     * Same construction again with the FAQ bundle id and FAQConfigDocument type; like the
     * onboarding command, it gets no monitoring proxy.
     */
    public DownloadCocosFAQConfigCommand getFAQConfigCommand() {
        DefaultCocosRequestExecutor<FAQConfigDocument> requestExecutor =
                new DefaultCocosRequestExecutor<>(getConfiguration(context
                        .getString(R.string.mailFaqCocosBundleId)),
                        TypeConstructor.constructType(FAQConfigDocument.class), false);
        return new DownloadCocosFAQConfigCommand(faqConfigHandler, requestExecutor);
    }

    /**
     * bundleId is the only per-command input; for example, getFAQConfigCommand passes the string
     * from R.string.mailFaqCocosBundleId, and everything else is shared.
     */
    private CocosConfigConfiguration getConfiguration(String bundleId) {
        final String cocosLookUpURL = context.getString(R.string.cocosLookUpURL);
        // This reads the resource through getResources(), which returns the same string as
        // context.getString would for this id.
        final String deviceClass = context.getResources().getString(R.string.deviceclass);

        PackageInfo pInfo;
        try {
            // Flag 0 asks the package manager for basic package info with no extra sections.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Timber.e(ex, "Could not retrieve package info of our app");
            // A failed lookup does not abort the build; the configuration receives a null package
            // info, and the error is logged.
            pInfo = null;
        }

        // This is the system WebView's default user agent string, read again for each
        // configuration built.
        final String userAgent = WebSettings.getDefaultUserAgent(context);
        // A new HeaderProvider is created per configuration and used only to read the app header
        // value.
        HeaderProvider headerProvider = new HeaderProvider(context);

        // Arguments are positional, so their order must match the CocosConfigConfiguration
        // constructor. The two booleans are paid-customer status and ownership of the ADFREE
        // product, both evaluated at this moment.
        return new CocosConfigConfiguration(
                userAgent,
                headerProvider.getXuiAppHeader(),
                cocosLookUpURL,
                bundleId,
                deviceClass,
                payMailManager.isPayMailCustomer(),
                billingUserInventory.hasProduct(BillingProduct.ADFREE),
                preferences.getAccounts(),
                pInfo,
                versionCodeProvider,
                accountProviderClient,
                preferences,
                cocosBucketProvider);
    }
}
