/*
 * A toolbar screen with a query field and a result list. Pressing the keyboard's search action
 * with non-blank text records a tracker event and starts the view model's search. The search
 * results feed the list adapter, and its failure flag chooses the text shown when the list is
 * empty. Selection state is kept in the view model, and isSelected answers from there.
 */
package com.meltarix.portal.ui.search;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.contacts.ContactBadgeHelper;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.ui.BaseActivity;
import com.meltarix.portal.ui.MailListItemActions;
import com.meltarix.portal.ui.dialog.ConfirmDeletePreferences;
import com.meltarix.portal.ui.maillist.MailListActionProvider;
import com.meltarix.portal.ui.maillist.data.MailListItem;
import com.meltarix.portal.ui.maillist.data.MailListMailItem;
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions;
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface;

import java.util.List;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * Searches the mails of all accounts by sender and subject, on the server and in the mail
 * database. A long press selects a mail; while mails are selected a tap selects or deselects.
 */
public class SearchMailActivity extends BaseActivity implements MailListItemActions, MailSelectorInterface {
    private static final TrackerSection SEARCH = new TrackerSection("search.query");

    @Inject
    MailProviderClient mailProviderClient;
    @Inject
    AccountProviderClient accountProviderClient;
    @Inject
    Tracker tracker;
    @Inject
    PersistentCommandEnqueuer persistentCommandEnqueuer;
    @Inject
    ContactBadgeHelper contactBadgeHelper;
    @Inject
    FeatureManager featureManager;
    @Inject
    ActionModeMenuActions actionModeMenuActions;
    @Inject
    FolderNameExtractor folderNameExtractor;
    @Inject
    SearchActivityViewModelFactory searchActivityViewModelFactory;
    @Inject
    TrustedDialogRepo trustedDialogRepo;
    @Inject
    MailListActionProvider mailListActionProvider;
    @Inject
    ConfirmDeletePreferences confirmDeletePreferences;

    private SearchActivityViewModel viewModel;
    private SearchMailRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are injected before super.onCreate, because the injected factory is needed to
        // build the view model below.
        ComponentProvider.getApplicationComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_search);
        setupToolbar();
        setTitle(R.string.search_title);
        // The view model is scoped to this activity, so results and selection outlast a rotation
        // and a running search is not started again.
        viewModel = new ViewModelProvider(this, searchActivityViewModelFactory).get(SearchActivityViewModel.class);
        adapter = new SearchMailRecyclerViewAdapter(this, this, this, contactBadgeHelper, mailListActionProvider);
        RecyclerView results = findViewById(R.id.search_results);
        results.setLayoutManager(new LinearLayoutManager(this));
        results.setAdapter(adapter);
        TextView empty = findViewById(R.id.search_empty);
        // An empty list, whether from no match or from a failed search, shows the empty text
        // instead.
        viewModel.getResults().observe(this, mails -> {
            adapter.submitList(mails);
            empty.setVisibility(mails.isEmpty() ? View.VISIBLE : View.GONE);
        });
        // A failed server search shows search_failed, otherwise search_nothing_found is shown; the
        // text matters only while the list is empty.
        viewModel.getSearchFailed().observe(this, failed ->
                empty.setText(failed ? R.string.search_failed : R.string.search_nothing_found));
        EditText query = findViewById(R.id.search_query);
        query.setOnEditorActionListener((view, actionId, event) -> {
            // Other editor actions and blank queries return false so the editor handles them
            // itself; a query of only spaces trims to empty and starts nothing.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || view.getText().toString().trim().isEmpty()) {
                return false;
            }
            tracker.callTracker(SEARCH);
            // The trimmed text is what gets searched, so " inv " and "inv" give the same query.
            viewModel.search(view.getText().toString().trim());
            return true;
        });
    }

    @Override
    public void onMailClicked(MailListMailItem item) {
        // without a selection a tap has no mail screen to open in this build
        if (viewModel.hasSelection()) {
            toggle(item);
        }
    }

    @Override
    public void onMailLongClicked(MailListMailItem item) {
        // A long press always toggles, and it is the only way a first mail becomes selected.
        toggle(item);
    }

    private void toggle(MailListMailItem item) {
        // toggleSelection returns the new state: true after selecting a mail, false after
        // deselecting it.
        boolean selected = viewModel.toggleSelection(item.getId());
        List<MailListItem> mails = adapter.extractList();
        // The row's position is looked up in the adapter's current list by equality with the
        // tapped item.
        int position = mails.indexOf(item);
        // The contact badge animates to the new state, and the row is bound again so it shows the
        // selection.
        adapter.animateContactBadge(position, selected);
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean isSelected(long mailId) {
        // Answers from the view model's set of selected ids.
        return viewModel.isSelected(mailId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the search screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "search";
    }
}
