/*
 * Holds a payment amount as a boxed Double together with its description text; both stay null
 * until set, so unboxing an unset amount throws NullPointerException.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 支付参数信息
 */
public class AmountPayInfo {
	private Double amountPay;//	花费金额
	private String amountPayDesc;//		描述信息
	
	
	public Double getAmountPay() {
		return amountPay;
	}

	public void setAmountPay(Double amountPay) {
		this.amountPay = amountPay;
	}

	public String getAmountPayDesc() {
		return amountPayDesc;
	}

	public void setAmountPayDesc(String amountPayDesc) {
		this.amountPayDesc = amountPayDesc;
	}
}
