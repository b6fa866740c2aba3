/*
 * Pairs a code value with a display name. toString returns only the name, while getValue returns
 * the code.
 */
package com.braberio.ehomeagent.bean;

/**
 * @category 省市区实体类，Spinner 显示名称
 */
public class ProvInfoBean {

	private String value;
	private String name;

	public ProvInfoBean(String value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
