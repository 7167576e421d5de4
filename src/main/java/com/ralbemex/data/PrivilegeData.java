package com.ralbemex.data;

import java.util.ArrayList;

/**
 * The credit-privilege page, parsed by fastjson from "data": the user's credit score, the share
 * of users the score beats, how many privileges it unlocks, and the privileges.
 */
public class PrivilegeData {
	private String creditScores;
	private String topRate;
	private String privilegeCount;
	private ArrayList<PrivilegeItemData> privilegeDetail;

	public String getCreditScores() {
		return creditScores;
	}

	public void setCreditScores(String creditScores) {
		this.creditScores = creditScores;
	}

	public String getTopRate() {
		return topRate;
	}

	public void setTopRate(String topRate) {
		this.topRate = topRate;
	}

	public String getPrivilegeCount() {
		return privilegeCount;
	}

	public void setPrivilegeCount(String privilegeCount) {
		this.privilegeCount = privilegeCount;
	}

	public ArrayList<PrivilegeItemData> getPrivilegeDetail() {
		return privilegeDetail;
	}

	public void setPrivilegeDetail(ArrayList<PrivilegeItemData> privilegeDetail) {
		this.privilegeDetail = privilegeDetail;
	}
}
