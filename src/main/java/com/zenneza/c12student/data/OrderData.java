package com.zenneza.c12student.data;

/**
 * Plain holder with no parsing or checks. Callers fill every field.
 */
public class OrderData {
    public String title; // 标题
    public String intro; // 介绍
    public String orderId; // 订单id
    public float price; // 价格
    public int payType; // 支付类型
}
