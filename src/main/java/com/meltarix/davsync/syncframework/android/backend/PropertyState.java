package com.meltarix.davsync.syncframework.android.backend;

import android.text.TextUtils;

import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.model.HashId;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;


/**
 * The property state of a raw contact, kept in SYNC3: the hash ids of the properties it was last synced with, comma separated.
 * Properties in the state but no longer in the data rows were deleted on the device.
 */
public final class PropertyState
{
    private final Set<HashId> hashIds;


    public PropertyState(String sync3)
    {
        this.hashIds = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(sync3))
        {
            for (String hashId : sync3.split(","))
            {
                hashIds.add(new HashId(hashId));
            }
        }
    }


    public PropertyState(Iterable<? extends ContactProperty> properties)
    {
        this.hashIds = new LinkedHashSet<>();
        for (ContactProperty property : properties)
        {
            hashIds.add(property.id().hashId());
        }
    }



    /**
     * The hash ids of this state that the given properties lack.
     */
    public List<HashId> missingIn(Iterable<? extends ContactProperty> properties)
    {
        List<HashId> missing = new ArrayList<>(hashIds);
        missing.removeAll(new PropertyState(properties).hashIds);
        return missing;
    }


    @Override
    public String toString()
    {
        return TextUtils.join(",", hashIds);
    }
}
