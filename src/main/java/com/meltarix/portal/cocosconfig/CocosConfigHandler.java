package com.meltarix.portal.cocosconfig;

import com.meltarix.portal.cocosconfig.network.ConfigDocument;

import java.util.List;

/**
 * Hands a downloaded app config to every config block, each keeping its own section; the blocks'
 * hooks run once all have the new document.
 */
public class CocosConfigHandler {
    private final List<ConfigBlock<ConfigDocument>> configBlocks;

    public CocosConfigHandler(List<ConfigBlock<ConfigDocument>> configBlocks) {
        this.configBlocks = configBlocks;
    }

    public void persistCocosConfig(ConfigDocument configDocument) {
        for (ConfigBlock<ConfigDocument> block : configBlocks) {
            block.persistConfiguration(configDocument);
        }
        for (ConfigBlock<ConfigDocument> block : configBlocks) {
            block.postConfigHook();
        }
    }
}
