/*
 * Callback that receives a chosen filter's key, title and value.
 */
package com.ralbemex.filter;

public interface OnFilterSelectedListener
{
    public void onFilterSelected(String key, String title, String value);
}
