/*
 * Holds a card's raise-limit reply as getter/setter beans: the outer object carries status strings
 * and the validity text, a list of ApplyTypesBean, one CardInfosBean and one DiagnoseReportBean.
 * Every value, flags and amounts alike, is a String, so callers compare and parse them themselves.
 * Of these types only CardInfosBean implements Parcelable; the outer object and the other nested
 * beans have no Parcel or Serializable support. Fields nobody set stay null, and each getter hands
 * back the stored object itself rather than a copy.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A card's raise-limit detail: whether and how it can be raised, how long the result stays valid,
 * the ways to apply, the card's limits and a short diagnosis.
 */
public class LimitDetailData {
	private String cardupType;
	private String validityDate;
	private String isFixedMoneyPromoting; // "0": 固额提升处理中
	private String isZeroMoneyPromoting; // "0": 临额提升处理中
	/**
	 * May be null when no list was set; a caller that adds to or removes from the returned list
	 * changes this bean's list too.
	 */
	private List<ApplyTypesBean> applyTypes;
	private CardInfosBean cardInfos;
	private DiagnoseReportBean diagnoseReport;

	public String getCardupType() {
		return cardupType;
	}

	public void setCardupType(String cardupType) {
		this.cardupType = cardupType;
	}

	public String getValidityDate() {
		return validityDate;
	}

	public void setValidityDate(String validityDate) {
		this.validityDate = validityDate;
	}

	public String getIsFixedMoneyPromoting() {
		return isFixedMoneyPromoting;
	}

	public void setIsFixedMoneyPromoting(String isFixedMoneyPromoting) {
		this.isFixedMoneyPromoting = isFixedMoneyPromoting;
	}

	public String getIsZeroMoneyPromoting() {
		return isZeroMoneyPromoting;
	}

	public void setIsZeroMoneyPromoting(String isZeroMoneyPromoting) {
		this.isZeroMoneyPromoting = isZeroMoneyPromoting;
	}

	public List<ApplyTypesBean> getApplyTypes() {
		return applyTypes;
	}

	public void setApplyTypes(List<ApplyTypesBean> applyTypes) {
		this.applyTypes = applyTypes;
	}

	public CardInfosBean getCardInfos() {
		return cardInfos;
	}

	public void setCardInfos(CardInfosBean cardInfos) {
		this.cardInfos = cardInfos;
	}

	public DiagnoseReportBean getDiagnoseReport() {
		return diagnoseReport;
	}

	public void setDiagnoseReport(DiagnoseReportBean diagnoseReport) {
		this.diagnoseReport = diagnoseReport;
	}

	/**
	 * One way to apply: type "0" SMS, "1" phone, "2" WeChat, "3" online bank.
	 */
	public static class ApplyTypesBean {
		private String type;
		private String iBankUrl;
		/**
		 * Nothing here ties iBankUrl, message or phoneNum to a given type value; each may be null.
		 */
		private String message;
		private String phoneNum;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getIBankUrl() {
			return iBankUrl;
		}

		public void setIBankUrl(String iBankUrl) {
			this.iBankUrl = iBankUrl;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}
	}

	/**
	 * The card and its limits (amounts as strings). Parcelable because the detail screen hands it
	 * to the raise-limit screen, which writes the wanted amount into needUpToMoney.
	 */
	public static class CardInfosBean implements Parcelable {
		private String bankId;
		private String cardId;
		private String card4num;
		private String cardCurrentMoney; // 当前额度
		private String cardSurplusMoney; // 可用额度
		private String cardUptoMoney; // 固额可提升至
		private String cardTemporary; // 临额可提升至
		private String cardCurrentTempMoney;
		private String cardCurrentFixedMoney;
		private String needUpToMoney; // 用户申请的额度

		/**
		 * Left empty so a mapper or caller can create the bean and fill it through setters; every
		 * field starts null.
		 */
		public CardInfosBean() {
		}

		/**
		 * Reads the ten strings in exactly the order writeToParcel writes them. A Parcel has no
		 * field names, so adding, removing or moving a field must change both methods in step, or
		 * every later value lands in the wrong field.
		 */
		protected CardInfosBean(Parcel in) {
			bankId = in.readString();
			cardId = in.readString();
			card4num = in.readString();
			cardCurrentMoney = in.readString();
			cardSurplusMoney = in.readString();
			cardUptoMoney = in.readString();
			cardTemporary = in.readString();
			cardCurrentTempMoney = in.readString();
			cardCurrentFixedMoney = in.readString();
			needUpToMoney = in.readString();
		}

		/**
		 * Android looks up this static field by name to rebuild instances through the protected
		 * constructor and to size arrays of them.
		 */
		public static final Creator<CardInfosBean> CREATOR = new Creator<CardInfosBean>() {
			@Override
			public CardInfosBean createFromParcel(Parcel in) {
				return new CardInfosBean(in);
			}

			@Override
			public CardInfosBean[] newArray(int size) {
				return new CardInfosBean[size];
			}
		};

		/**
		 * Returns 0 because none of the fields is a file descriptor.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Order is fixed: bankId first through needUpToMoney tenth. For example, if
			// needUpToMoney is "50000", it is written as the tenth string and comes back into
			// needUpToMoney on the receiving side only because the constructor also reads it
			// tenth.
			dest.writeString(bankId);
			dest.writeString(cardId);
			dest.writeString(card4num);
			dest.writeString(cardCurrentMoney);
			dest.writeString(cardSurplusMoney);
			dest.writeString(cardUptoMoney);
			dest.writeString(cardTemporary);
			dest.writeString(cardCurrentTempMoney);
			dest.writeString(cardCurrentFixedMoney);
			dest.writeString(needUpToMoney);
		}

		public String getBankId() {
			return bankId;
		}

		public void setBankId(String bankId) {
			this.bankId = bankId;
		}

		public String getCardId() {
			return cardId;
		}

		public void setCardId(String cardId) {
			this.cardId = cardId;
		}

		public String getCard4num() {
			return card4num;
		}

		public void setCard4num(String card4num) {
			this.card4num = card4num;
		}

		public String getCardCurrentMoney() {
			return cardCurrentMoney;
		}

		public void setCardCurrentMoney(String cardCurrentMoney) {
			this.cardCurrentMoney = cardCurrentMoney;
		}

		public String getCardSurplusMoney() {
			return cardSurplusMoney;
		}

		public void setCardSurplusMoney(String cardSurplusMoney) {
			this.cardSurplusMoney = cardSurplusMoney;
		}

		public String getCardUptoMoney() {
			return cardUptoMoney;
		}

		public void setCardUptoMoney(String cardUptoMoney) {
			this.cardUptoMoney = cardUptoMoney;
		}

		public String getCardTemporary() {
			return cardTemporary;
		}

		public void setCardTemporary(String cardTemporary) {
			this.cardTemporary = cardTemporary;
		}

		public String getCardCurrentTempMoney() {
			return cardCurrentTempMoney;
		}

		public void setCardCurrentTempMoney(String cardCurrentTempMoney) {
			this.cardCurrentTempMoney = cardCurrentTempMoney;
		}

		public String getCardCurrentFixedMoney() {
			return cardCurrentFixedMoney;
		}

		public void setCardCurrentFixedMoney(String cardCurrentFixedMoney) {
			this.cardCurrentFixedMoney = cardCurrentFixedMoney;
		}

		public String getNeedUpToMoney() {
			return needUpToMoney;
		}

		/**
		 * Only values set before the bean is written to a Parcel reach the copy the receiving
		 * screen rebuilds; a later call here changes the sender's object alone.
		 */
		public void setNeedUpToMoney(String needUpToMoney) {
			this.needUpToMoney = needUpToMoney;
		}
	}

	/**
	 * The diagnosis shown under the card: reportType indexes the report icons (0 to 5).
	 */
	public static class DiagnoseReportBean {
		/**
		 * Kept as a String, so a caller must parse it to a number before using it as an index;
		 * nothing here checks that it is numeric or in range.
		 */
		private String reportType;
		private String rePorttitle;
		private String reportContent;

		public String getReportType() {
			return reportType;
		}

		public void setReportType(String reportType) {
			this.reportType = reportType;
		}

		public String getRePorttitle() {
			return rePorttitle;
		}

		public void setRePorttitle(String rePorttitle) {
			this.rePorttitle = rePorttitle;
		}

		public String getReportContent() {
			return reportContent;
		}

		public void setReportContent(String reportContent) {
			this.reportContent = reportContent;
		}
	}
}
