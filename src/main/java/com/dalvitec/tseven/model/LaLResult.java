package com.dalvitec.tseven.model;

/**
 * 收款应用返回的交易明细(txndetail)，PayActivity只保存不读取，故无字段
 */
public class LaLResult {
}
