package com.talrito.zhiweibao.model;

/**
 * Result of point.money_list; nothing reads its content.
 */
public class MoneyList {
}
