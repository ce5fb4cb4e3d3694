/*
 * Groups an amount, a car number string, an int mode, fndt, pno and an optional RedPacket, with
 * plain accessors and no logic. It is Serializable with no declared serialVersionUID, so the
 * stream version follows the class shape. A non-null redStation is serialized along with it, and
 * writing fails with NotSerializableException unless RedPacket is Serializable too.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

public class GetOnBusResult implements Serializable {
	private double amount;
	private String carno;
	private int fmode;
	private String fndt;
	private String pno;
	private RedPacket redStation;
	public RedPacket getRedStation() {
		return redStation;
	}
	public void setRedStation(RedPacket redStation) {
		this.redStation = redStation;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getCarno() {
		return carno;
	}
	public void setCarno(String carno) {
		this.carno = carno;
	}
	public int getFmode() {
		return fmode;
	}
	public void setFmode(int fmode) {
		this.fmode = fmode;
	}
	public String getPno() {
		return pno;
	}
	public void setPno(String pno) {
		this.pno = pno;
	}
	public String getFndt() {
		return fndt;
	}
	public void setFndt(String fndt) {
		this.fndt = fndt;
	}
}
