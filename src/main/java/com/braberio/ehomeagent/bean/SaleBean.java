package com.braberio.ehomeagent.bean;

import java.io.Serializable;

/**
 * @category 产品销售实体类
 */
public class SaleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productName;
	private String onCode;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOnCode() {
		return onCode;
	}

	public void setOnCode(String onCode) {
		this.onCode = onCode;
	}
}
