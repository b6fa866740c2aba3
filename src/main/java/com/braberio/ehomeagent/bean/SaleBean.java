package com.braberio.ehomeagent.bean;

import java.io.Serializable;

/**
 * @category 产品销售实体类: the product whose orders PromotionDetailActivity lists (extra "saleBean");
 *           a ProductBean of the promotion list is one.
 */
public interface SaleBean extends Serializable {

	String getProductName();

	String getOnCode();
}
