/*
 * Serializable record of one logistics company: code, name, email and phone, all stored as plain
 * strings, with getters, setters and a toString that prints all four.
 */
package com.braberio.ehomeagent.bean;

import java.io.Serializable;

/**
 * 
 *@category 物流公司实体类
 */
public class OExpressBean implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String Code;
	
	private String CName;
	
	private String EMail;
	
	private String AccPhone;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getCName() {
		return CName;
	}

	public void setCName(String cName) {
		CName = cName;
	}

	public String getEMail() {
		return EMail;
	}

	public void setEMail(String eMail) {
		EMail = eMail;
	}

	public String getAccPhone() {
		return AccPhone;
	}

	public void setAccPhone(String accPhone) {
		AccPhone = accPhone;
	}

	@Override
	public String toString() {
		return "OExpressBean [Code=" + Code + ", CName=" + CName + ", EMail="
				+ EMail + ", AccPhone=" + AccPhone + "]";
	}
	
	
}
