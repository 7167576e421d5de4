/*
 * Callback with one method for confirming and one for cancelling.
 */
package com.ralbemex.filter;

public interface FilterActionListener
{
    public void onConfirm();
    public void onCancel();
}
