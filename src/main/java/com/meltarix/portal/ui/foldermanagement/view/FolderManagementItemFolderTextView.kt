/*
 * A compound view that inflates its own layout and shows a folder's name plus three "label: value"
 * info lines for expire days, subfolders and sync. Callers set each line's text and visibility
 * separately. Every info text goes through one span helper, which greys the part up to the first
 * colon differently from the rest, so callers are expected to pass the label before the colon.
 */
package com.meltarix.portal.ui.foldermanagement.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.meltarix.portal.android.mail.compose.lazyBindView
import de.web.mobile.android.mail.R

class FolderManagementItemFolderTextView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val folderName: AppCompatTextView by lazyBindView(R.id.foldername)
    private val expireDays: AppCompatTextView by lazyBindView(R.id.folder_expire_days)
    private val subfolders: AppCompatTextView by lazyBindView(R.id.subfolders)
    private val syncText: AppCompatTextView by lazyBindView(R.id.sync_text)

    // Inflates with this view as the root, so the ids bound above become children of this view and
    // the lazy lookups can find them.
    init {
        LayoutInflater.from(context).inflate(R.layout.folder_management_item_information_text_view, this)
    }

    fun setFolderNameText(text: String) {
        folderName.text = text
    }

    fun setExpireDaysVisibility(visibility: Int) {
        expireDays.visibility = visibility
    }

    fun setExpireDaysText(text: String) {
        expireDays.text = getSpannableStringForText(text)
    }

    fun setSubfolderVisibility(visibility: Int) {
        subfolders.visibility = visibility
    }

    fun setSubfolderText(text: String) {
        subfolders.text = getSpannableStringForText(text)
    }

    fun setSyncVisibility(visibility: Int) {
        syncText.visibility = visibility
    }

    fun setSyncText(text: String) {
        syncText.text = getSpannableStringForText(text)
    }

    // Splits at the first ':', colouring the label and colon with L45 and the remainder with L15;
    // e.g. "Sync: on" has indexOf 4, so 0..5 covers "Sync:" and 5..8 covers " on". With no colon,
    // indexOf is -1, so the first span is empty (0..0) and the whole text gets the second colour.
    private fun getSpannableStringForText(text: String): SpannableString {
        val spannableString = SpannableString(text)
        val color = getColor(R.color.general_grey_C_L45)
        spannableString.setSpan(ForegroundColorSpan(color), 0, text.indexOf(":") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(getColor(R.color.general_grey_C_L15)), text.indexOf(":") + 1, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannableString
    }

    @ColorInt
    private fun getColor(@ColorRes colorId: Int): Int {
        return ResourcesCompat.getColor(resources, colorId, context.theme)
    }
}
