package com.ralbemex.data;

/**
 * One detail line of a BillData. BillData only keeps these in its list; nothing reads fields from
 * them yet.
 */
public class BillDetailData {
}
