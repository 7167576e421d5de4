package com.ralbemex.data;

/**
 * A quick entry of the voucher page, read from XML and cached in the voucher quick-entry table:
 * type ("0" topic, "1" and "2" link entries), title, subtitle, picture and target (a topic id or
 * URL), as a MainQuickData holds them.
 */
public class QuickEnterData extends MainQuickData {
}
