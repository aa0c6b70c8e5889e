package com.meltarix.portal.cocosconfig;

/**
 * One section of a downloaded config document, kept by the block that reads it.
 */
public interface ConfigBlock<T> {

    void persistConfiguration(T configDocument);

    /**
     * Runs after every block has persisted the new document.
     */
    void postConfigHook();
}
