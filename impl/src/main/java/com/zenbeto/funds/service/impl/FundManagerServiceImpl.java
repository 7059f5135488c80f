/*
 * Moves a user's money between the balance and the frozen amount on the assets row, writing one
 * funds row per movement with the balance after it. A recharge adds to the balance. taskPay
 * freezes the goods fee, takes the service fee out of the balance and marks the task as waiting
 * for audit; cancelTask returns both amounts. Each write method runs in one transaction, so a
 * runtime failure rolls back the assets update, funds rows and task change together. The list
 * methods build a filter map and share one paged query.
 */
package com.zenbeto.funds.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.SysUserAssetsDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.funds.domain.msg.ErrorMsgEnum;
import com.zenbeto.funds.service.FundManagerService;
import com.zenbeto.mtop.client.domain.MtopResult;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * A user's money on sys_user_assets (balance, frozen amount) and its record in jl_funds_detail.
 * Funds rows: direction "0" in, "1" out; source "1" recharge, "3" task; status "1" done.
 */
public class FundManagerServiceImpl implements FundManagerService {

    @Autowired
    private SysUserAssetsDao sysUserAssetsDao;

    @Autowired
    private JlFundsDetailDao fundsDetailDao;

    @Autowired
    private SysUserDao sysUserDao;

    @Autowired
    private JlMtaskDao jlMtaskDao;

    /**
     * Credits a positive recharge to the balance, records it as one incoming row and returns the
     * new balance. For example, a balance of 30 plus 20 gives 50, and the row shows 20 with 50
     * after.
     */
    @Override
    @Transactional
    public MtopResult memberRechargee(String userId, String cardNo, String accountNo, String thirdSerialNo,
                                      BigDecimal rechargeTotalAmount, Integer paytype) {
        SysUser user = sysUserDao.querySysUserById(userId);
        SysUserAssets assets = sysUserAssetsDao.selectById(userId);
        // Both rows are needed: the assets row holds the balance, and the user row supplies the
        // type and agent id for the funds row.
        if (user == null || assets == null) {
            return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
        }
        // Null, zero and negative amounts are refused before anything is written.
        if (rechargeTotalAmount == null || rechargeTotalAmount.signum() <= 0) {
            return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(), ExceptionMsgEnum.PRICE_ERROR.getCode());
        }
        BigDecimal balance = amount(assets.getBalance()).add(rechargeTotalAmount);
        assets.setBalance(balance);
        sysUserAssetsDao.updateByIdSelective(assets);
        // thirdSerialNo goes into the remark and is also passed to the row as its own argument.
        fundsDetailDao.addFundsDtl(userId, user.getUserType(), rechargeTotalAmount, balance,
                "会员充值，流水号(" + thirdSerialNo + ")", "0", "1", "1", accountNo, thirdSerialNo,
                user.getAgentId(), userId);
        return MtopResult.of(balance);
    }

    @Override
    public MtopResult userByBalance(String userId) {
        return MtopResult.of(sysUserAssetsDao.userByBalance(userId));
    }

    @Override
    public MtopResult VIPByDetails(String userId) {
        return MtopResult.of(sysUserAssetsDao.findByVipEndDate(userId));
    }

    /**
     * Pays for task partnerNo (number thirdSerialNo): the goods fee moves from the balance to the
     * frozen amount and the service fees leave the balance, each with its funds row; the paid task
     * then waits for audit.
     */
    @Override
    @Transactional
    public MtopResult taskPay(String userId, String username, BigDecimal payAmount, BigDecimal surAmount,
                              BigDecimal fee, String partnerNo, String thirdSerialNo) {
        SysUser user = sysUserDao.querySysUserById(userId);
        // Here the assets come from sysUserDao's ForUpdate query, not from
        // sysUserAssetsDao.selectById as in the other writes.
        SysUserAssets assets = sysUserDao.queryUserAssetsByIdForUpdate(userId);
        if (user == null || assets == null) {
            return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
        }
        BigDecimal balance = assets.getBalance();
        // Only payAmount is compared with the balance, and a null balance is refused. For example,
        // with balance 100, payAmount 80, fee 60 and surAmount 20, the frozen amount grows by 60,
        // the rows show 40 then 20, and the balance ends at 20.
        if (balance == null || balance.compareTo(payAmount) < 0) {
            return MtopResult.of(ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getMsg(),
                    ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getCode());
        }
        // Each funds row carries the balance right after its own step, so the order of subtracting
        // and recording matters.
        balance = balance.subtract(fee);
        assets.setFreezeAmt(amount(assets.getFreezeAmt()).add(fee));
        // partnerNo, the task id, is passed as the row's reference; thirdSerialNo appears only in
        // the remark.
        fundsDetailDao.addFundsDtl(userId, user.getUserType(), fee, balance,
                "发布任务，冻结本金。任务编号(" + thirdSerialNo + ")", "1", "3", "1", "", partnerNo,
                user.getAgentId(), userId);
        balance = balance.subtract(surAmount);
        fundsDetailDao.addFundsDtl(userId, user.getUserType(), surAmount, balance,
                "支付任务服务费。任务编号(" + thirdSerialNo + ")", "1", "3", "1", "", partnerNo,
                user.getAgentId(), userId);
        // The balance is saved once, after both rows, together with the frozen amount set above.
        assets.setBalance(balance);
        sysUserAssetsDao.updateByIdSelective(assets);
        // A missing task throws a NullPointerException, a runtime exception, which rolls back the
        // money moves above.
        JlMtask task = jlMtaskDao.queryTaskById(partnerNo);
        task.setStatus(BizConstant.TASK_STATUS_1);
        task.setUserPayDate(new Date());
        // saveOrUpdate with an id writes every column, as SaveOrUpdateTest shows. That is why the
        // task is read whole and only status and pay date change.
        jlMtaskDao.saveOrUpdate(task);
        return MtopResult.SUCCESS;
    }

    /**
     * Refunds a cancelled task: the frozen goods fee (surPlanMoney) and the service fees return to
     * the balance, each with its funds row. thirdSerialNo is the task id, status its number.
     */
    @Override
    @Transactional
    public MtopResult cancelTask(String userId, BigDecimal submitPrice, BigDecimal sysServicefee,
                                 BigDecimal surPlanMoney, String thirdSerialNo, String taskNo) {
        SysUser user = sysUserDao.querySysUserById(userId);
        SysUserAssets assets = sysUserAssetsDao.selectById(userId);
        if (user == null || assets == null) {
            return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
        }
        BigDecimal frozen = amount(assets.getFreezeAmt());
        // Refuses when less is frozen than the goods fee to return. For example, with frozen 60,
        // surPlanMoney 60, service fee 20 and balance 20, the frozen amount becomes 0 and the rows
        // show 80 then 100.
        if (frozen.compareTo(surPlanMoney) < 0) {
            return MtopResult.of(ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getMsg(),
                    ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getCode());
        }
        assets.setFreezeAmt(frozen.subtract(surPlanMoney));
        BigDecimal balance = amount(assets.getBalance()).add(surPlanMoney);
        // Here thirdSerialNo is passed as the row's reference and taskNo goes into the remark, the
        // reverse of taskPay's use of its arguments.
        fundsDetailDao.addFundsDtl(userId, user.getUserType(), surPlanMoney, balance,
                "撤销任务，退回本金。任务编号(" + taskNo + ")", "0", "3", "1", "", thirdSerialNo,
                user.getAgentId(), userId);
        balance = balance.add(sysServicefee);
        fundsDetailDao.addFundsDtl(userId, user.getUserType(), sysServicefee, balance,
                "撤销任务，退回服务费。任务编号(" + taskNo + ")", "0", "3", "1", "", thirdSerialNo,
                user.getAgentId(), userId);
        assets.setBalance(balance);
        sysUserAssetsDao.updateByIdSelective(assets);
        return MtopResult.SUCCESS;
    }

    @Override
    public MtopResult sellerFundsDetail(String username, String sTime, String eTime, String status, String taskId,
                                        int pageNo, int pageSize) {
        Map<String, Object> par = filter(sTime, eTime, status);
        par.put("userCode", username);
        // Seller rows are found by user code and narrowed to one task through busId.
        par.put("busId", taskId);
        return page(par, pageNo, pageSize);
    }

    @Override
    public MtopResult buyerFundsDetail(String userId, String startTime, String endTime, String status,
                                       int pageNo, int pageSize) {
        Map<String, Object> par = filter(startTime, endTime, status);
        // Buyer rows are found by user id instead of user code.
        par.put("userId", userId);
        return page(par, pageNo, pageSize);
    }

    /** The user's funds rows that belong to a task. */
    @Override
    public MtopResult findByTask(String username) {
        if (StringUtils.isEmpty(username)) {
            return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
        }
        Map<String, Object> par = new HashMap<String, Object>();
        par.put("userCode", username);
        // taskOnly is a flag for the query, and the result is not paged.
        par.put("taskOnly", "1");
        return MtopResult.of(fundsDetailDao.queryFundsDetail(par));
    }

    @Override
    public MtopResult extendUserFundsDetail(String username, String sTime, String eTime, String status,
                                            int pageNo, int pageSize) {
        Map<String, Object> par = filter(sTime, eTime, status);
        par.put("userCode", username);
        return page(par, pageNo, pageSize);
    }

    /**
     * Puts all three keys even when they are null; nothing here parses or checks the dates.
     */
    private static Map<String, Object> filter(String startTime, String endTime, String status) {
        Map<String, Object> par = new HashMap<String, Object>();
        par.put("startTime", startTime);
        par.put("endTime", endTime);
        par.put("status", status);
        return par;
    }

    private MtopResult page(Map<String, Object> par, int pageNo, int pageSize) {
        // A query with neither a user id nor a user code is refused.
        if (StringUtils.isEmpty((String) par.get("userId")) && StringUtils.isEmpty((String) par.get("userCode"))) {
            return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
        }
        // PageHelper pages the next query run on this thread, so startPage must stay right before
        // queryFundsDetail. Passing count true makes it fetch the total as well. For example,
        // pageNo 2, pageSize 10 and 25 matching rows give rows 11 to 20, with total 25.
        Page page = PageHelper.startPage(pageNo, pageSize, true);
        List<Map<String, Object>> list = fundsDetailDao.queryFundsDetail(par);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("list", list);
        result.put("total", page.getTotal());
        return MtopResult.of(result);
    }

    /**
     * Treats a null amount as zero, so an empty balance or frozen amount counts as nothing.
     */
    private static BigDecimal amount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
