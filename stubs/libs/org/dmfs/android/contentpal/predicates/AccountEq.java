// Stand-in for org.dmfs ContentPal (not served from Maven Central): the members the sync code calls, on ContentProviderClient batches.
package org.dmfs.android.contentpal.predicates;

import android.accounts.Account;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.TransactionContext;

import java.util.Arrays;
import java.util.List;


public final class AccountEq<T> implements Predicate<T>
{
    private final Account account;


    public AccountEq(Account account)
    {
        this.account = account;
    }


    @Override
    public CharSequence selection(TransactionContext transactionContext)
    {
        return "account_name = ? AND account_type = ?";
    }


    @Override
    public List<String> arguments(TransactionContext transactionContext)
    {
        return Arrays.asList(account.name, account.type);
    }
}
