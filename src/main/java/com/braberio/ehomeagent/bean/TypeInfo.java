package com.braberio.ehomeagent.bean;

/**
 * @category 产品分类、省市区实体类
 */
public class TypeInfo {

	private String typeCode;
	private String typeName;
	private String pic;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
