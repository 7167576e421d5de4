package com.ralbemex.data;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * EventBus message from a favourites tab to the favourites screen with the tab's current
 * selection: backType 0 the selected card ids, 1 the coupon groups, 2 the supermarkets.
 */
public class FavourateBackData {
	private int backType;
	private HashSet<String> mCardMoveIds;
	private ArrayList<MainQuickData> mCouponDatas;
	private ArrayList<SupermarketData> mSupermarketData;

	public int getBackType() {
		return backType;
	}

	public void setBackType(int backType) {
		this.backType = backType;
	}

	public HashSet<String> getmCardMoveIds() {
		return mCardMoveIds;
	}

	public void setmCardMoveIds(HashSet<String> mCardMoveIds) {
		this.mCardMoveIds = mCardMoveIds;
	}

	public ArrayList<MainQuickData> getmCouponDatas() {
		return mCouponDatas;
	}

	public void setmCouponDatas(ArrayList<MainQuickData> mCouponDatas) {
		this.mCouponDatas = mCouponDatas;
	}

	public ArrayList<SupermarketData> getmSupermarketData() {
		return mSupermarketData;
	}

	public void setmSupermarketData(ArrayList<SupermarketData> mSupermarketData) {
		this.mSupermarketData = mSupermarketData;
	}
}
