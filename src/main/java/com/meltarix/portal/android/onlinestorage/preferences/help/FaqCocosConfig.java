package com.meltarix.portal.android.onlinestorage.preferences.help;

/**
 * The module's help document from COCOS: the page the help entry opens.
 */
public class FaqCocosConfig {

    public String url;
}
