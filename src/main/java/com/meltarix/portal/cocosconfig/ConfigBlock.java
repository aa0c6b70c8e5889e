package com.meltarix.portal.cocosconfig;

/**
 * One section of a downloaded config document, kept by the block that reads it.
 */
public interface ConfigBlock<T> {

    /**
     * The SharedPreferences file the blocks keep their sections in, each under its own key prefix.
     */
    String STORAGE_NAME = "cocos_config";

    void persistConfiguration(T configDocument);

    /**
     * Runs after every block has persisted the new document.
     */
    void postConfigHook();
}
