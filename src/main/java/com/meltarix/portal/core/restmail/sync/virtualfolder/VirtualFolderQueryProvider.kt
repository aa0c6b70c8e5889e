/*
 * Translates a virtual folder type number into a filter. The filter is either a SQL WHERE clause
 * with ? placeholders plus ordered arguments for the local mail database, or a tag-based search
 * string for the REST search API. getFolderQuery dispatches on the type to one private builder per
 * category, and each builder branches on the data source. Only the general category consults the
 * feature manager, to decide whether conversation mails are also excluded. isFolderTypeSupported
 * mirrors the same set of types, so the two must change together.
 */
package com.meltarix.portal.core.restmail.sync.virtualfolder

import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.model.MessageType
import dagger.Lazy
import dagger.Reusable

/**
 * The FeatureManager is injected lazily, so it is resolved only when a general category query is
 * first built.
 */
@Reusable
class VirtualFolderQueryProvider(private val featureManager: Lazy<FeatureManager>) {

    /**
     * Defines the sources for which we can generate queries for virtual folders
     */
    enum class VirtualFolderDataSource {
        DATABASE,
        REMOTE
    }

    /**
     * For REMOTE queries selectionArgs is always empty; for DATABASE queries its entries fill the
     * ? placeholders of selection in order.
     */
    data class VirtualFolderQuery(val selection: String, val selectionArgs: List<String>)

    /**
     * Always uses the REMOTE source, so for the unified inbox (-1) it returns null, meaning no
     * search filter.
     */
    fun getVirtualFolderSearchQuery(folderType: Int, accountId: Long): VirtualFolderQuery? =
            getFolderQuery(folderType, VirtualFolderDataSource.REMOTE, accountId)

    @JvmOverloads
    fun getFolderQuery(folderType: Int, dataSource: VirtualFolderDataSource = VirtualFolderDataSource.DATABASE,
                       accountId: Long): VirtualFolderQuery? = when (folderType) {
        -1 -> generateUnifiedInboxQuery(dataSource)
        12 -> generateGeneralCategoryQuery(dataSource, accountId)
        14 -> generateSocialCategoryQuery(dataSource, accountId)
        13 -> generateConversationsCategoryQuery(dataSource, accountId)
        10 -> generateNewslettersCategoryQuery(dataSource, accountId)
        9 -> generateFavoritesCategoryQuery(dataSource, accountId)
        else -> null
    }

    /**
     * The general category is every mail not sorted into the newsletter, social media or dating
     * categories, nor into conversations when that feature is enabled.
     */
    private fun generateGeneralCategoryQuery(dataSource: VirtualFolderDataSource, accountId: Long): VirtualFolderQuery {
        val selectionArgs = mutableListOf<String>()
        val builder = StringBuilder()
        val isConversationFeatureActive = featureManager.get()
                .isFeatureActivatedForAccount(accountId, FeatureEnum.CONVERSATIONS_CATEGORY)
        when (dataSource) {
            VirtualFolderDataSource.DATABASE -> {
                // The two placeholders are account_id and mail_type, matching the two args added
                // below in that order.
                builder.append("account_id = ? AND ")
                builder.append("hidden = 0 AND ")
                builder.append("mail_type = ? AND ")
                builder.append("is_newsletter = 0 AND ")
                builder.append("is_social_media = 0 AND ")
                builder.append("is_dating = 0 AND ")
                if (isConversationFeatureActive) {
                    builder.append("is_conversation = 0 AND ")
                }
                // excluded folder types
                builder.append("type NOT IN ('3','5','2','4','1')")
                selectionArgs.add(accountId.toString())
                selectionArgs.add(MessageType.EMAIL.text)
            }
            VirtualFolderDataSource.REMOTE -> {
                builder.append(REST_ATTRIBUTES_WITHOUT_TAG_SEARCH)
                // With the conversations feature on, this gives
                // mail.attribute.without-tag:@SOCIAL-MEDIA,@DATING,@NEWSLETTER,@CONVERSATION.
                builder.append(SOCIAL_MEDIA_TAG).append(",").append(DATING_TAG).append(",").append(NEWSLETTER_TAG)
                if (isConversationFeatureActive) {
                    builder.append(",").append(CONVERSATION_TAG)
                }
            }
        }
        return VirtualFolderQuery(builder.toString(), selectionArgs)
    }

    private fun generateNewslettersCategoryQuery(dataSource: VirtualFolderDataSource, accountId: Long):
            VirtualFolderQuery {
        val selectionArgs = mutableListOf<String>()
        val builder = StringBuilder()
        when (dataSource) {
            VirtualFolderDataSource.DATABASE -> {
                builder.append("account_id = ? AND is_newsletter = 1 AND hidden = 0 AND type NOT IN ('3','5')")
                selectionArgs.add(accountId.toString())
            }
            VirtualFolderDataSource.REMOTE -> {
                builder.append(REST_ATTRIBUTES_SEARCH).append(NEWSLETTER_TAG)
            }
        }
        return VirtualFolderQuery(builder.toString(), selectionArgs)
    }

    private fun generateFavoritesCategoryQuery(dataSource: VirtualFolderDataSource, accountId: Long):
            VirtualFolderQuery {
        val selectionArgs = mutableListOf<String>()
        val builder = StringBuilder()
        when (dataSource) {
            VirtualFolderDataSource.DATABASE -> {
                // Here starred and hidden are also placeholders, so the args become accountId,
                // "1", "0".
                builder.append("account_id = ? AND starred = ? AND hidden = ?")
                selectionArgs.add(accountId.toString())
                selectionArgs.add("1")
                selectionArgs.add("0")
            }
            VirtualFolderDataSource.REMOTE -> {
                // Favorites are matched by the flagged attribute, not by a tag.
                builder.append("mail.attribute.isFlagged:true")
            }
        }
        return VirtualFolderQuery(builder.toString(), selectionArgs)
    }

    private fun generateConversationsCategoryQuery(dataSource: VirtualFolderDataSource, accountId: Long):
            VirtualFolderQuery {
        val selectionArgs = mutableListOf<String>()
        val builder = StringBuilder()
        when (dataSource) {
            VirtualFolderDataSource.DATABASE -> {
                builder.append("account_id = ? AND is_conversation = 1 AND hidden = 0 AND type NOT IN ('3','5')")
                selectionArgs.add(accountId.toString())
            }
            VirtualFolderDataSource.REMOTE -> {
                builder.append(REST_ATTRIBUTES_SEARCH).append(CONVERSATION_TAG)
            }
        }
        return VirtualFolderQuery(builder.toString(), selectionArgs)
    }

    private fun generateSocialCategoryQuery(dataSource: VirtualFolderDataSource, accountId: Long): VirtualFolderQuery {
        val selectionArgs = mutableListOf<String>()
        val builder = StringBuilder()
        when (dataSource) {
            VirtualFolderDataSource.DATABASE -> {
                // Dating mails are shown in the social folder too, in both data sources; the
                // REMOTE form is mail.attribute.tag:@SOCIAL-MEDIA,@DATING.
                builder.append("account_id = ? AND (is_social_media = 1 OR is_dating = 1 ) AND hidden = 0 AND type NOT IN ('3','5')")
                selectionArgs.add(accountId.toString())
            }
            VirtualFolderDataSource.REMOTE -> {
                builder.append(REST_ATTRIBUTES_SEARCH).append(SOCIAL_MEDIA_TAG).append(",").append(DATING_TAG)
            }
        }
        return VirtualFolderQuery(builder.toString(), selectionArgs)
    }

    /**
     * There is no account_id filter, so the unified inbox spans all accounts; the args fill the
     * placeholders as type 0 or 6, hidden 0, and the email message type.
     */
    private fun generateUnifiedInboxQuery(dataSource: VirtualFolderDataSource): VirtualFolderQuery? = when (dataSource) {
        VirtualFolderDataSource.DATABASE -> {
            val args = mutableListOf<String>()
            val selection = StringBuilder()
                    .append("( type = ? OR type = ? ) AND hidden = ? AND mail_type = ?").toString()
            args.add("0")
            args.add("6")
            args.add("0")
            args.add(MessageType.EMAIL.text)
            VirtualFolderQuery(selection, args)
        }
        VirtualFolderDataSource.REMOTE -> {
            // No remote query, which means no filtering
            null
        }
    }


    /**
     * Returns true for -1 even though the REMOTE query for it is null.
     */
    fun isFolderTypeSupported(folderType: Int): Boolean {
        // Same folder types as handled by getFolderQuery
        return when (folderType) {
            -1,
            9,
            10,
            12,
            13,
            14 -> true
            else -> false
        }
    }

    companion object {
        /**
         * Each REMOTE tag query is one of these prefixes followed by a comma-separated tag list.
         */
        private const val REST_ATTRIBUTES_SEARCH = "mail.attribute.tag:"
        private const val REST_ATTRIBUTES_WITHOUT_TAG_SEARCH = "mail.attribute.without-tag:"
        const val SOCIAL_MEDIA_TAG = "@SOCIAL-MEDIA"
        const val DATING_TAG = "@DATING"
        const val NEWSLETTER_TAG = "@NEWSLETTER"
        const val CONTRACT_TAG = "@CONTRACT"
        const val SHOPPING_TAG = "@SHOPPING"
        const val CONVERSATION_TAG = "@CONVERSATION"
    }
}
