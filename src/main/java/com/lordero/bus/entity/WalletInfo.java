/*
 * Holds three wallet values, cashfee and mdegree as strings and caroll as an int, and is
 * Serializable, so it can be placed in an Intent or Bundle extra.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

public class WalletInfo implements Serializable{
	
	private String cashfee;
	private String mdegree;
	private int caroll;
	
	public String getCashfee() {
		return cashfee;
	}
	public void setCashfee(String cashfee) {
		this.cashfee = cashfee;
	}
	public String getMdegree() {
		return mdegree;
	}
	public void setMdegree(String mdegree) {
		this.mdegree = mdegree;
	}
	public int getCaroll() {
		return caroll;
	}
	public void setCaroll(int caroll) {
		this.caroll = caroll;
	}
	
}
