package com.meltarix.portal.ui.maillist.view.adapter

/**
 * The folder a mail list shows; a list across folders (null) names each mail's folder.
 */
class MailListAdapterFolderUpdate(var folderId: Long? = null)
