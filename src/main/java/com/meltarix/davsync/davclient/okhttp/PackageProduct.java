/*
 * Builds a product token from a fixed package name and version, plus a comment that holds the
 * given name followed by "release". All output goes through one CommentedProduct built in the
 * constructor.
 */
package com.meltarix.davsync.davclient.okhttp;

import android.text.TextUtils;

import org.dmfs.httpessentials.types.CommentedProduct;
import org.dmfs.httpessentials.types.Product;
import org.dmfs.httpessentials.types.SafeToken;
import org.dmfs.httpessentials.types.SimpleComment;

/**
 * Renders as a commented product token. For example, productName "Cal" gives
 * "com.meltarix.davsync/9.6.2 (Cal; release)".
 */
public final class PackageProduct implements Product {
    private final Product delegate;

    public PackageProduct(String productName) {
        delegate = new CommentedProduct(
                new SafeToken("com.meltarix.davsync"),
                new SafeToken("9.6.2"),
                new SimpleComment(TextUtils.join("; ", new String[]{productName, "release"})));
    }

    @Override
    public void appendTo(StringBuilder stringBuilder) {
        delegate.appendTo(stringBuilder);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
