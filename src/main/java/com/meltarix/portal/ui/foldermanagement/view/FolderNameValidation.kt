/*
 * Picks a folder-name length limit and a regex pattern string from the brand. "gmxde" and "gmxcom"
 * share one rule and "eue" has its own. Any other value, including null, gets 128 characters and a
 * pattern that accepts anything.
 */
package com.meltarix.portal.ui.foldermanagement.view

class FolderNameValidation(val brand: String?) {

    val maxLength: Int
        get() = when (brand) {
            "gmxde", "gmxcom" -> MaxLength.GMX.length
            "eue" -> MaxLength.EUE.length
            else -> MaxLength.OTHER.length
        }

    val pattern: String
        get() = when (brand) {
            "gmxde", "gmxcom" -> Pattern.GMX.pattern
            "eue" -> Pattern.EUE.pattern
            else -> Pattern.OTHER.pattern
        }

    private enum class MaxLength(val length: Int) {
        GMX(60),
        EUE(128),
        OTHER(128)
    }

    private enum class Pattern(val pattern: String) {
        GMX("[a-zA-Z0-9\\u00a1-\\u00ff .\\-_@]+"),
        EUE("[a-zA-Z0-9äöüÄÖÜß@\\ _\\-\\.]+"),
        OTHER(".*")
    }
}
