/*
 * Shows the selected account's login and its storage usage, and offers upselling. The usage text
 * first comes from the stored user info. Then the user info and system folders are downloaded
 * again and the store is read anew, so the figures refresh. The Rx subscription is held so it can
 * be disposed in onDestroy. Without a selected account the screen closes at once.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Userinfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UserInfoStore;
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The selected account's storage: its login and how much of its space is used, as the account's
 * user info tells, fetched again on opening.
 */
public class AccountInfoActivity extends AppCompatActivity {

    /**
     * When this extra is true on a first start, upselling opens right away, as it does when a
     * notification opens the screen.
     */
    public static final String EXTRA_UPSELLING_FROM_NOTIFICATION = "upselling_from_notification";

    /**
     * Held so onDestroy can stop the load, which keeps setText from running after the screen is
     * gone.
     */
    private Disposable load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_account_info);
        OnlineStorageAccount account = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount();
        TextView login = findViewById(R.id.account_info_login);
        TextView usage = findViewById(R.id.account_info_usage);
        // Without a selected account there is nothing to show, so the screen finishes before any
        // text or listener is set.
        if (account == null) {
            finish();
            return;
        }
        login.setText(account.getLoginName());
        findViewById(R.id.account_info_upselling).setOnClickListener(view -> new UpsellingPerformer().startUpsellingFromInfoScreen(this));
        // The null check keeps a recreated screen, for example after rotation, from starting the
        // upselling a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_UPSELLING_FROM_NOTIFICATION, false)) {
            new UpsellingPerformer().startUpsellingFromNotification(this);
        }
        // Single.fromCallable runs its callable on each subscribe, so the second subscription in
        // the concat reads the store again after the download. With no stored account, the text is
        // empty. Because of onErrorComplete, a failed download still leads to that second read.
        Single<String> figures = Single.fromCallable(() -> {
            Userinfo.Account info = new UserInfoStore(this).getAccount(account.getAccountId());
            return info == null ? "" : getString(R.string.cloud_account_info_usage, Formatter.formatShortFileSize(this, info.usedBytes),
                    Formatter.formatShortFileSize(this, info.totalBytes));
        });
        // the stored figures at once, then those of the user info fetched again (its fetch checks the storage notification)
        load = figures.concatWith(account.getSmartDriveCommunicator().downloadUserInfosAndSystemFolders().onErrorComplete().andThen(figures))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(usage::setText, error -> usage.setText(""));
    }

    @Override
    protected void onDestroy() {
        // Stays null when onCreate finished early without an account.
        if (load != null) {
            load.dispose();
        }
        super.onDestroy();
    }
}
