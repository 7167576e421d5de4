package com.ralbemex.data;

/**
 * The title part of a BillData. BillData only creates it; nothing reads fields from it yet.
 */
public class BillTitleData {
}
