package com.ralbemex.data;

/**
 * EventBus event posted by the import result screen: which kind of import ran (101 is the
 * e-mail import) and whether it succeeded.
 */
public class ImportEventData {
	private int requestType;
	private boolean successFlag;

	public ImportEventData(int requestType, boolean successFlag) {
		this.requestType = requestType;
		this.successFlag = successFlag;
	}

	public int getRequestType() {
		return requestType;
	}

	public boolean getSuccessFlag() {
		return successFlag;
	}
}
