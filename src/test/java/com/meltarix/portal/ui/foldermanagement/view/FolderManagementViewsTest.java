/*
 * Robolectric tests for the folder management views, hosted in an AppCompatActivity with the app
 * theme. They check a folder row's label colouring and a progress dialog that back does not close.
 * They check the popup menu that FolderPopMenuClickListener builds from a folder item's action
 * set, which reports choices to a recording callback. They also check FolderNameValidation's
 * character pattern and maximum length applied as input filters, per brand string.
 */
package com.meltarix.portal.ui.foldermanagement.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.text.InputFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.view.menu.MenuItemImpl;

import com.meltarix.portal.ui.foldermanagement.data.FolderManagementAction;
import com.meltarix.portal.ui.foldermanagement.data.FolderManagementFolderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import de.web.mobile.android.mail.R;

@RunWith(RobolectricTestRunner.class)
public class FolderManagementViewsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    @Test
    public void aFolderRowGreysItsLabelsApartFromTheirValues() {
        FolderManagementItemFolderTextView row = new FolderManagementItemFolderTextView(activity);
        activity.setContentView(row);
        row.setFolderNameText("Invoices");
        row.setSyncVisibility(android.view.View.VISIBLE);
        row.setSyncText("Sync: on");

        TextView sync = row.findViewById(R.id.sync_text);
        Spanned text = (Spanned) sync.getText();
        // In "Sync: on", positions 0 to 5 cover the label "Sync:" and positions 6 to 8 cover the
        // value "on". The label must use the L45 grey and the last span over the value the L15
        // grey.
        ForegroundColorSpan[] label = text.getSpans(0, 5, ForegroundColorSpan.class);
        ForegroundColorSpan[] value = text.getSpans(6, 8, ForegroundColorSpan.class);
        assertEquals(ContextCompat.getColor(activity, R.color.general_grey_C_L45), label[0].getForegroundColor());
        assertEquals(ContextCompat.getColor(activity, R.color.general_grey_C_L15), value[value.length - 1].getForegroundColor());
        assertEquals("Invoices", ((TextView) row.findViewById(R.id.foldername)).getText().toString());
        // A row shows no subfolders view unless one is set.
        assertEquals(android.view.View.GONE, row.findViewById(R.id.subfolders).getVisibility());
    }

    @Test
    public void theProgressDialogShowsItsTextAndCannotBeCancelled() {
        FolderOperationProgressDialog progress = FolderOperationProgressDialog.Companion.newInstance("Deleting", "Deleting Invoices…");
        progress.show(activity.getSupportFragmentManager(), FolderOperationProgressDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Deleting Invoices…", ((TextView) progress.getDialog().findViewById(R.id.txtMessage)).getText().toString());
        // A back press on the dialog leaves it showing, because it cannot be cancelled.
        progress.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.getDialog().isShowing());
        progress.dismiss();
    }

    /**
     * Each callback invocation is recorded as text. The list is kept across popUp calls within a
     * test, so a later menu's choice appends after earlier ones.
     */
    private final List<String> calls = new ArrayList<>();

    private final FolderManagementAdapterCallback callback = new FolderManagementAdapterCallback() {
        public void expireDaysChangeClicked(FolderManagementFolderItem item) {
            calls.add("expire " + item.getName());
        }

        public void renameClicked(FolderManagementFolderItem item) {
            calls.add("rename " + item.getName());
        }

        public void deleteClicked(FolderManagementFolderItem item) {
            calls.add("delete " + item.getName());
        }

        public void syncClicked(FolderManagementFolderItem item, boolean newState) {
            calls.add("sync " + item.getName() + " " + newState);
        }
    };

    /**
     * Sets a new ImageView as the content, wires the menu listener to it, and clicks it. It then
     * returns the list inside the most recent popup window recorded by the shadow application.
     */
    private ListView popUp(FolderManagementFolderItem folder) {
        ImageView anchor = new ImageView(activity);
        activity.setContentView(anchor);
        anchor.setOnClickListener(new FolderPopMenuClickListener(activity, anchor, folder, callback));
        anchor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView();
    }

    private String title(ListAdapter adapter, int position) {
        // The popup adapter's items are MenuItemImpl objects, so their titles are read from them
        // directly.
        return ((MenuItemImpl) adapter.getItem(position)).getTitle().toString();
    }

    @Test
    public void theFolderMenuOffersTheFoldersActionsAndReportsTheChoice() {
        ListView list = popUp(new FolderManagementFolderItem(7L, "Invoices", true, EnumSet.of(
                FolderManagementAction.HAS_OVERFLOW_MENU, FolderManagementAction.RENAME, FolderManagementAction.CHANGE_SYNC)));

        // Rename plus the sync toggle gives two entries; HAS_OVERFLOW_MENU adds no entry of its
        // own.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.folder_management_menu_rename), title(list.getAdapter(), 0));
        // the sync entry names the opposite of the folder's state
        assertEquals(activity.getString(R.string.folder_management_menu_disable_sync), title(list.getAdapter(), 1));
        // Choosing the sync entry on a synced folder reports the new state false.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(List.of("sync Invoices false"), calls);

        ListView unsynced = popUp(new FolderManagementFolderItem(8L, "Archive", false, EnumSet.of(
                FolderManagementAction.HAS_OVERFLOW_MENU, FolderManagementAction.DELETE,
                FolderManagementAction.CHANGE_EXPIRE_DAYS, FolderManagementAction.CHANGE_SYNC)));
        // With DELETE, CHANGE_EXPIRE_DAYS and CHANGE_SYNC, the sync entry is at position 2 and
        // delete is at position 0. For an unsynced folder, the sync entry offers to enable.
        assertEquals(activity.getString(R.string.folder_management_menu_enable_sync), title(unsynced.getAdapter(), 2));
        unsynced.performItemClick(unsynced.getAdapter().getView(0, null, unsynced), 0, 0);
        // The second recorded call comes from this menu, after the first menu's sync call.
        assertEquals("delete Archive", calls.get(1));

        // without an overflow menu there is nothing to offer, also not the sync toggle
        assertEquals(0, popUp(new FolderManagementFolderItem(9L, "Inbox", true,
                EnumSet.of(FolderManagementAction.CHANGE_SYNC))).getAdapter().getCount());
    }

    /**
     * Filters a new EditText by the brand's name pattern and by its maximum length, then appends
     * each input separately. Each chunk is therefore judged against the text typed so far, and the
     * final text is returned.
     */
    private String type(String brand, String... inputs) {
        FolderNameValidation validation = new FolderNameValidation(brand);
        EditText name = new EditText(activity);
        name.setFilters(new InputFilter[] {new MailFolderNameInputFilter(validation.getPattern()),
                new InputFilter.LengthFilter(validation.getMaxLength())});
        for (String input : inputs) {
            name.getText().append(input);
        }
        return name.getText().toString();
    }

    @Test
    public void folderNamesFollowTheBrandsCharactersAndLength() {
        assertEquals(60, new FolderNameValidation("gmxde").getMaxLength());
        assertEquals(60, new FolderNameValidation("gmxcom").getMaxLength());
        assertEquals(128, new FolderNameValidation("eue").getMaxLength());
        assertEquals(128, new FolderNameValidation(null).getMaxLength());

        // For "gmxde", "ä" and "-" pass while "€" and "/" are dropped; for "eue", "ß" passes while
        // "é" and "€" are dropped; "webde" accepts all of them.
        assertEquals("Bills ä-2", type("gmxde", "Bills", " ä-2", "€", "/"));
        assertEquals("Bills ß", type("eue", "Bills", " ß", "é", "€"));
        assertEquals("Bills €/é", type("webde", "Bills", " €/é"));
        // a name must not be blank, "." or ".."
        assertEquals("", type("eue", " "));
        assertEquals("", type("gmxde", "."));
        assertEquals(".a", type("gmxde", ".a"));
        assertEquals("", type(null, ".."));
        // The length filter cuts 61 characters to the brand's maximum of 60, and 129 characters to
        // 128.
        assertEquals(60, type("gmxde", "a".repeat(61)).length());
        assertEquals(128, type("eue", "a".repeat(129)).length());
    }
}
