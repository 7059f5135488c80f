/*
 * Declares the funds operations behind one interface: member recharge, balance and detail lookups,
 * task payment and cancellation, and filtered, paged record queries. Each call returns an
 * MtopResult, and the interface holds no shared state or call order.
 */
package com.zenbeto.funds.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.math.BigDecimal;

public interface FundManagerService{
	//会员充值
	MtopResult memberRechargee(String userId, String cardNo, String accountNo, String thirdSerialNo, BigDecimal rechargeTotalAmount, Integer paytype);
	/**
	 * Lookups here and on the next line take only a user id.
	 */
	MtopResult userByBalance(String userId);
	MtopResult VIPByDetails(String userId);
	//任务支付
	MtopResult taskPay(String userId, String username, BigDecimal payAmount, BigDecimal surAmount, BigDecimal fee, String partnerNo, String thirdSerialNo);
	//商家根据条件查询记录
	MtopResult sellerFundsDetail(String username, String sTime, String eTime, String status, String taskId, int pageNo, int pageSize);
	//任务取消/接手失败
	MtopResult cancelTask(String userId, BigDecimal submitPrice, BigDecimal sysServicefee, BigDecimal surPlanMoney, String thirdSerialNo, String taskNo);

	// 买家根据条件查询记录
	MtopResult buyerFundsDetail(String userId, String startTime, String endTime, String status, int pageNo, int pageSize);

	/**
	 * Keyed by username rather than user id, like the seller and extended queries.
	 */
	MtopResult findByTask(String username);

    // 根据条件查询用户资金记录
    MtopResult extendUserFundsDetail(String username, String sTime, String eTime, String status, int pageNo, int pageSize);
}
