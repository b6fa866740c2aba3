package com.braberio.ehomeagent.activity;

/**
 * 推广（主菜单与新产品消息打开的推广页，即 PromotionFragment）
 */
public class Promotion2Activity extends PromotionFragment {
}
