/*
 * Handles the seller-side actions on buyer task orders: a paged list, a step-by-step progress
 * timeline, screenshot detail for one step, and the state changes for ship, refund, reject,
 * cancel, blacklist and remark. Every public method reads a loosely typed parameter map and wraps
 * its answer in MtopResult. Orders are loaded by id through oprDao, changed in memory and written
 * back. The oprStatus code that queryOprDtl puts on each timeline row is the same code that
 * queryDetail takes as orderStatus to choose which screenshots to return. The status moves shown
 * here are "2" to "3"/"16" on ship, "4" to "5" on refund, "4" to "1" on reject and "1" to "6" on
 * cancel.
 */
package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.GeneralizeDetailDao;
import com.zenbeto.actv.dao.GeneralizeListDao;
import com.zenbeto.actv.dao.JlBlacklistDao;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlMtaskOrderOprDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.JlMtaskOprService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlBlacklist;
import com.zenbeto.cmn.domain.JlBrowseShop;
import com.zenbeto.cmn.domain.JlBuyerGoods;
import com.zenbeto.cmn.domain.JlCompGoods;
import com.zenbeto.cmn.domain.JlDesignGoods;
import com.zenbeto.cmn.domain.JlGeneralizeList;
import com.zenbeto.cmn.domain.JlGoodsEval;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderDetail;
import com.zenbeto.cmn.domain.JlMtaskOrderOpr;
import com.zenbeto.cmn.domain.JlPayOrder;
import com.zenbeto.cmn.domain.JlSpreadConfig;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.cmn.vo.actv.ExportOprVO;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

public class JlMtaskOprServiceImpl implements JlMtaskOprService {

    @Resource
    private JlMtaskOrderOprDao oprDao;

    @Resource
    private SysUserDao sysUserDao;

    @Resource
    private JlFundsDetailDao fundsDetailDao;

    @Resource
    private JlBlacklistDao blacklistDao;

    @Resource
    private JlMtaskOrderDao orderDao;

    @Resource
    private JlMtaskDao jlMtaskDao;

    @Resource
    private GeneralizeListDao generListDao;

    @Resource
    private GeneralizeDetailDao generDtlDao;

    @Override
    public MtopResult queryOprList(Map<String, Object> par) {
        Map<String, Object> result = new HashMap<>();

        Integer pageSize = (Integer) par.get("pageSize");
        Integer pageNo = (Integer) par.get("pageNo");

        // PageHelper applies paging to the next query run on this thread, so startPage must stay
        // directly before oprDao.queryOprList. The true flag asks for a count, which is why
        // page.getTotal() is filled once the list query has run.
        Page page = PageHelper.startPage(pageNo, pageSize, true);
        result.put("list", oprDao.queryOprList(par));
        result.put("total", page.getTotal());

        return MtopResult.of(result);
    }

    @Override
    public MtopResult queryOprDtl(Map<String, Object> par) {
        Map<String, Object> result = new HashMap<>();

        String id = (String) par.get("id");
        // The timeline needs oprInfo for the task type, main task type, platform and status, and
        // the code does not check it for null. A missing id fails at the first get.
        Map<String, Object> oprInfo = oprDao.queryOprDtl(id);
        result.put("oprInfo", oprInfo);

        String mainTaskType = (String) oprInfo.get("mainTaskType");
        String taskType = (String) oprInfo.get("taskType");
        String platform = (String) oprInfo.get("platform");

        //处理订单状态
        List<SysDict> statusList = SysCacheUtils.getDictList("opr_status");
        List<SysDict> ls = new ArrayList<>();
        for (SysDict dict : statusList) {

            //主任务类型1只保留1、4、5、6四个状态
            if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
                String vlue = dict.getValue();
                if ("1".equals(vlue) || "4".equals(vlue) || "5".equals(vlue) || "6".equals(vlue)) {
                    ls.add(dict);
                }
            } else {
                ls.add(dict);
            }
        }
        result.put("statusList", ls);


        String taskStatus = (String) oprInfo.get("status");

        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> res;
        String status = "";
        String oprStatus = "";
        String isShow = "";

        //第一个流程节点，使用接单时间
        List<SysDict> oprList = SysCacheUtils.getDictList("opr_process");
        // Each step reads a fixed position in the opr_process dictionary list, from 0 through 13.
        // The dictionary must keep at least 14 entries in that order, because reordering it
        // relabels the timeline rows.
        SysDict dict = oprList.get(0);
        JlMtaskOrderOpr opr = oprDao.queryOprById(id);
        Date receiveDate = opr.getReceiveDate();
        // The first row is always present and always marked done, dated by the order's receive
        // date. Its oprStatus and isShow are still the empty strings set above.
        res = this.getRetMap(dict.getLabel(), receiveDate, "完成", oprStatus, isShow);
        list.add(res);


        //状态为1时，流程节点只列出名称
        if ("1".equals(taskStatus)) {

            // Only task type "5" gets the designated-competitor step, which is dictionary entry
            // 13.
            if ("5".equals(taskType)) {
                //指定竞品
                dict = oprList.get(13);
                res = this.getRetMap(dict.getLabel(), null, "", "", "");
                list.add(res);
            }

            // Task types "1", "6" and "7" skip the bulk-goods step; every other type shows it.
            if (!"1".equals(taskType) && !"6".equals(taskType) && !"7".equals(taskType)) {
                //大货
                dict = oprList.get(1);
                res = this.getRetMap(dict.getLabel(), null, "", "", "");
                list.add(res);
            }

            //平台浏览
            dict = oprList.get(2);
            res = this.getRetMap(dict.getLabel(), null, "", "", "");
            list.add(res);

            //目标商品
            dict = oprList.get(3);
            res = this.getRetMap(dict.getLabel(), null, "", "", "");
            list.add(res);


            //聊天内容
            dict = oprList.get(4);
            // A missing browse record is allowed here. The chat and deep-browse rows are then
            // simply left out, because chatPhoto and depthFlag stay null.
            JlBrowseShop browse = oprDao.queryBrowseById(id);
            String chatPhoto = browse == null ? null : browse.getChatPhoto();
            if (StringUtils.isNotEmpty(chatPhoto)) {
                res = this.getRetMap(dict.getLabel(), null, "", "", "");
                list.add(res);

            }


            //深度游览
            dict = oprList.get(5);
            isShow = "";
            String depthFlag = browse == null ? null : browse.getDepthFlag();
            if ("1".equals(depthFlag)) {
                res = this.getRetMap(dict.getLabel(), null, "", "", "");
                list.add(res);
            }


            // The message and share rows depend on the pay record and are skipped when it is
            // absent. The message row is also left out on platforms "7" and "8", and whenever
            // quesFlag is empty or "0".
            JlPayOrder pay = oprDao.queryPayOrderById(id);
            if (pay != null) {
                // 分享下留言
                if (!"7".equals(platform) && !"8".equals(platform)) {
                    String quesFlag = pay.getQuesFlag();
                    if (!"0".equals(quesFlag) && StringUtils.isNotEmpty(quesFlag)) {
                        dict = oprList.get(6);
                        res = this.getRetMap(dict.getLabel(), null, "", "", "");
                        list.add(res);
                    }
                }


                //分享任务
                String shareType = pay.getShareType();
                // The share row appears when shareType is set to something other than "0". Unlike
                // the message row, it shows on every platform.
                if (!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
                    dict = oprList.get(7);
                    res = this.getRetMap(dict.getLabel(), null, "", "", "");
                    list.add(res);
                }


            }


            //主任务类型1不显示申请返款、发货、评价
            if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
                //申请返款
                dict = oprList.get(8);
                res = this.getRetMap(dict.getLabel(), null, "", "", "");
                list.add(res);

                //发货
                dict = oprList.get(9);
                res = this.getRetMap(dict.getLabel(), null, "", "", "");
                list.add(res);

                //评价
                dict = oprList.get(10);
                res = this.getRetMap(dict.getLabel(), null, "", "", "");
                list.add(res);
            }


            //返款完成
            dict = oprList.get(11);
            res = this.getRetMap(dict.getLabel(), null, "", "", "");
            list.add(res);

            // Entry 12, the rating row, is added unconditionally as the last row in both branches.
            dict = oprList.get(12);
            res = this.getRetMap(dict.getLabel(), null, "", "", "");
            list.add(res);



        }

        //其他状态，按各步骤记录填写时间和完成情况
        else {

            //指定竞品
            if ("5".equals(taskType)) {
                dict = oprList.get(13);
                // The designated-competitor row is added only when a design record exists. The
                // bulk-goods row below is added even without a record, showing an empty time and
                // status.
                JlDesignGoods design = oprDao.queryDesignGoodsById(id);

                Date designDate = null;
                if (design != null) {
                    designDate = design.getCreateDate();
                // status and isShow stay set after this block, but they are reset before any later
                // row uses them, because the bulk-goods block always runs for task type "5".
                if (designDate != null) {
                    status = "完成";
                        isShow = "1";
                }

                oprStatus = "10";
                res = this.getRetMap(dict.getLabel(), designDate, status, oprStatus, isShow);
                list.add(res);

                }
            }


            //大货
            if (!"1".equals(taskType) && !"6".equals(taskType) && !"7".equals(taskType)) {
                status = "";
                isShow = "";
                dict = oprList.get(1);
                JlCompGoods comp = oprDao.queryCompGoodsById(id);
                Date compDate = null;
                if (comp != null) {
                    compDate = comp.getCreateDate();
                    if (compDate != null) {
                        status = "完成";
                        isShow = "1";
                    }

                }
                oprStatus = "0";
                res = this.getRetMap(dict.getLabel(), compDate, status, oprStatus, isShow);
                list.add(res);
            }


            //浏览全程
            dict = oprList.get(2);
            // One browse record feeds four rows: browse, target goods, chat and deep browse. All
            // four share browseDate and the status worked out here.
            JlBrowseShop browse = oprDao.queryBrowseById(id);
            status = "";
            isShow = "";
            Date browseDate = null;
            if (browse != null) {
                browseDate = browse.getCreateDate();
                if (browseDate != null) {
                    isShow = "1";
                    status = "完成";
                }
            }
            oprStatus = "";
            // The browse row itself gets an empty oprStatus and isShow, so it has no detail view.
            // The target-goods row that follows reuses this status and isShow under code "1".
            res = this.getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
            list.add(res);


            //目标商品
            dict = oprList.get(3);
            oprStatus = "1";
            res = this.getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
            list.add(res);


            //聊天内容
            dict = oprList.get(4);
            String chatPhoto = browse == null ? null : browse.getChatPhoto();
            if (StringUtils.isNotEmpty(chatPhoto)) {
                oprStatus = "2";
                res = this.getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
                list.add(res);
            }


            //深度游览
            dict = oprList.get(5);
            // The deep-browse row is given an empty isShow even when the browse step is done, so
            // it is shown with the text answer of code "3" rather than a photo.
            isShow = "";
            String depthFlag = browse == null ? null : browse.getDepthFlag();
            if ("1".equals(depthFlag)) {
                oprStatus = "3";
                res = this.getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
                list.add(res);
            }


            //分享下留言
            JlPayOrder pay = oprDao.queryPayOrderById(id);
            Date payDate = null;
            status = "";
            isShow = "";
            if (pay != null) {
                payDate = pay.getCreateDate();
                if (!"7".equals(platform) && !"8".equals(platform)) {
                    String quesFlag = pay.getQuesFlag();
                    if (!"0".equals(quesFlag) && StringUtils.isNotEmpty(quesFlag)) {
                        oprStatus = "4";
                        if (payDate != null) {
                            status = "完成";
                            isShow = "1";
                        }
                        dict = oprList.get(6);
                        res = this.getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
                        list.add(res);
                    }


                }


                //分享任务
                String shareType = pay.getShareType();
                if (!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
                    oprStatus = "9";
                    if (payDate != null) {
                        status = "完成";
                        isShow = "1";
                    }
                    dict = oprList.get(7);
                    res = this.getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
                    list.add(res);
                }


            }



            //主任务类型1不显示申请返款、发货、评价
            if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
                //申请返款
                dict = oprList.get(8);
                oprStatus = "5";
                // status is not reset here. It still holds either "" from the pay block or "完成"
                // from a pay row, and in both cases it is "完成" only if payDate is non-null. A pay
                // record with a createDate therefore gives "完成" even when neither pay row was
                // shown.
                if (payDate != null) {
                    status = "完成";
                    isShow = "1";
                }
                res = this.getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
                list.add(res);


                //发货
                dict = oprList.get(9);
                status = "";
                isShow = "";
                // The ship row is dated by the order's sendGoodsDate. Without that date it shows
                // "待发货" only while the order status is "2". isShow stays empty, so the row has no
                // detail view.
                Date sendDate = opr.getSendGoodsDate();

                if (sendDate != null) {
                    status = "完成";
                } else {
                    String orderStatus = opr.getStatus();
                    if ("2".equals(orderStatus)) {
                        status = "待发货";
                    }
                }
                oprStatus = "6";
                res = this.getRetMap(dict.getLabel(), sendDate, status, oprStatus, isShow);
                list.add(res);

                //评价
                dict = oprList.get(10);
                // The evaluation row (code "7") is done when the evaluation record has an
                // evalDate. A missing record leaves the row with an empty time and status.
                JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
                status = "";
                isShow = "";
                Date evalDate = null;
                if (eval != null) {
                    evalDate = eval.getEvalDate();
                    if (evalDate != null) {
                        status = "完成";
                        isShow = "1";
                    }

                }
                oprStatus = "7";
                res = this.getRetMap(dict.getLabel(), evalDate, status, oprStatus, isShow);
                list.add(res);
            }


            //返款完成
            dict = oprList.get(11);
            status = "";
            isShow = "";
            // The refund-done row is dated by finishDate. Without that date it shows "待返款" only
            // while the order status is "4".
            Date finishDate = opr.getFinishDate();
            if (finishDate != null) {
                status = "完成";
            } else {
                String orderStatus = opr.getStatus();
                if ("4".equals(orderStatus)) {
                    status = "待返款";
                }
            }

            oprStatus = "8";
            res = this.getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
            list.add(res);


            //评分
            dict = oprList.get(12);
            // The rating row mirrors finishDate. It is done exactly when the refund is finished,
            // and it inherits the empty isShow set for the refund row.
            if (finishDate != null) {
                status = "完成";
            } else {
                status = "";
            }
            oprStatus = "";
            res = this.getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
            list.add(res);


        }


        result.put("oprList", list);


        return MtopResult.of(result);
    }

    /**
     * Builds one timeline row. A null date becomes an empty string, so the "time" key is present
     * on every row.
     */
    private Map<String, Object> getRetMap(String process, Date date, String status, String oprStatus, String isShow) {
        Map<String, Object> res = new HashMap<>();
        res.put("process", process);
        res.put("status", status);
        res.put("oprStatus", oprStatus);
        res.put("isShow", isShow);
        if (date != null) {
            res.put("time", date);
        } else {
            res.put("time", "");
        }
        return res;
    }

    @Override
    @Transactional
    public MtopResult sendGoods(Map<String, Object> par) {

        // ids is a JSON array of objects with "id" and "version" fields. Each item is checked and
        // updated in order, inside one transaction.
        String ids = (String) par.get("ids");
        List<Map> list = JSON.parseArray(ids, Map.class);
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            String id = (String) map.get("id");
            Integer version = (Integer) map.get("version");
            JlMtaskOrderOpr opr = oprDao.queryOprById(id);
            // Only orders in status "2" can be shipped. Returning normally would commit the
            // transaction, so setRollbackOnly is what undoes the items already updated earlier in
            // the same batch.
            if (!"2".equals(opr.getStatus())) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_UNSEND.getMsg(),
                        ExceptionMsgEnum.ORDER_STATUS_IS_NOT_UNSEND.getCode());
            }

            String taskType = opr.getTaskType();
            // Task type "10" moves to status "16" on shipping; every other type moves to "3".
            if ("10".equals(taskType)) {
                opr.setStatus("16");
            } else {
                opr.setStatus("3");
            }

            opr.setSendGoodsDate(new Date());
            // The version sent by the client is written onto the entity before the update. A
            // result of 0 rows is answered as a stale page, and the whole batch is rolled back.
            opr.setVersion(version);
            int c = oprDao.updateOpr(opr);
            if (c == 0) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return MtopResult.of(ExceptionMsgEnum.PAGE_OUTTIME.getMsg(),
                        ExceptionMsgEnum.PAGE_OUTTIME.getCode());
            }
        }


        return MtopResult.SUCCESS;

    }

    @Override
    @Transactional
    public MtopResult returnMoney(Map<String, Object> par) {

        // For each order in status "4", this marks the refund done and credits the buyer with
        // principal, express fee, brokerage and bonus. It then pays any promoter and updates the
        // buyer's spokesman type, all in one transaction per call.
        String ids = (String) par.get("ids");
        String userId = (String) par.get("userId");
        List<Map> list = JSON.parseArray(ids, Map.class);
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            String id = (String) map.get("id");
            Integer version = (Integer) map.get("version");
            JlMtaskOrderOpr opr = oprDao.queryOprById(id);
            // Only orders in status "4" can be refunded. Any failing item rolls back the status
            // changes and fund credits of earlier items in the batch.
            if (!"4".equals(opr.getStatus())) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_UNRETURN.getMsg(),
                        ExceptionMsgEnum.ORDER_STATUS_IS_NOT_UNRETURN.getCode());
            }

            opr.setVersion(version);
            opr.setStatus("5");
            opr.setFinishDate(new Date());
            // The status change is written before any money is credited. If the version check
            // fails, setRollbackOnly prevents anything from being committed.
            int c = oprDao.updateOpr(opr);
            if (c == 0) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return MtopResult.of(ExceptionMsgEnum.PAGE_OUTTIME.getMsg(),
                        ExceptionMsgEnum.PAGE_OUTTIME.getCode());
            }

            //任务单号
            String taskNo = opr.getTaskNo();

            //返款本金
            JlPayOrder payInfo = oprDao.queryPayOrderById(id);
            // payInfo is not checked for null. An order without a pay record fails here, and the
            // runtime exception then rolls back the transaction.
            BigDecimal actualAmt = payInfo.getActualAmt();

            //买家信息
            String buyerId = opr.getBuyerId();
            SysUser buyer = sysUserDao.querySysUserById(buyerId);
            SysUserAssets buyerAssets = sysUserDao.queryUserAssetsById(buyerId);
            BigDecimal totalAmt = buyerAssets.getTotalAmt();
            BigDecimal balance = buyerAssets.getBalance();
            BigDecimal totalBrokerage = buyerAssets.getBrokerage();
            // Null asset totals are treated as zero so the additions below cannot fail.
            if (totalAmt == null) {
                totalAmt = BigDecimal.ZERO;
            }
            if (balance == null) {
                balance = BigDecimal.ZERO;
            }

            if (totalBrokerage == null) {
                totalBrokerage = BigDecimal.ZERO;
            }


            //返款本金
            if (actualAmt != null) {
                totalAmt = totalAmt.add(actualAmt);
                balance = balance.add(actualAmt);
                buyerAssets.setBalance(balance);
                buyerAssets.setTotalAmt(totalAmt);

                String content = "买家完成任务返还本金，任务单号(_)".replace("_", taskNo);
                fundsDetailDao.addFundsDtl(buyerId, buyer.getUserType(), actualAmt, balance, content,
                        "0", "8", "1", "商家返款", id,
                        buyer.getAgentId(), userId);
            }


            //返款快递费
            try {
                // Three one-second pauses run for each order, one here and one at each sleep
                // below, so a batch of n orders takes at least 3n seconds. An interrupt is
                // swallowed and processing goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            JlBuyerGoods buyerGoods = oprDao.selJlBuyerById(id);
            if (buyerGoods != null) {
                BigDecimal expressFee = buyerGoods.getExpressFee();
                // The express fee is credited only when it is positive. It gets its own funds type
                // "17" and is kept apart from the principal record.
                if (expressFee != null && expressFee.signum() > 0) {
                    totalAmt = totalAmt.add(expressFee);
                    balance = balance.add(expressFee);
                    buyerAssets.setBalance(balance);
                    buyerAssets.setTotalAmt(totalAmt);

                    String content = "买家完成任务返还快递费，任务单号(_)".replace("_", taskNo);
                    fundsDetailDao.addFundsDtl(buyerId, buyer.getUserType(), expressFee, balance, content,
                            "0", "17", "1", "商家返款", id,
                            buyer.getAgentId(), userId);
                }
            }

            //佣金
            BigDecimal brokerage = opr.getBrokerage();
            BigDecimal buyerBrokerage = buyerAssets.getBrokerage();
            if (buyerBrokerage == null) {
                buyerBrokerage = BigDecimal.ZERO;
            }


            // The order brokerage is added to the buyer's brokerage total as well as to total and
            // balance. This is the only credit that raises the brokerage total.
            buyerBrokerage = buyerBrokerage.add(brokerage);
            //更新买家用户佣金
            totalBrokerage = totalBrokerage.add(brokerage);
            //更新买家用户总资金
            totalAmt = totalAmt.add(brokerage);
            //更新买家余额
            balance = balance.add(brokerage);
            buyerAssets.setBalance(balance);
            buyerAssets.setTotalAmt(totalAmt);
            buyerAssets.setBrokerage(totalBrokerage);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            //插入资金流水
            String content = "买家完成任务赚取佣金，任务单号(_)".replace("_", taskNo);
            fundsDetailDao.addFundsDtl(buyerId, buyer.getUserType(), brokerage, balance, content,
                    "0", "9", "1", "商家返款", id,
                    buyer.getAgentId(), userId);



            //任务加赏
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // The extra bonus raises balance and total but not the brokerage total. Its funds
            // record reuses type "9", the same as the brokerage record.
            BigDecimal addBonus = opr.getBrokerageAdd();
            if (addBonus != null && addBonus.signum() > 0) {
                //更新买家用户总资金
                totalAmt = totalAmt.add(addBonus);
                //更新买家余额
                balance = balance.add(addBonus);
                buyerAssets.setBalance(balance);
                buyerAssets.setTotalAmt(totalAmt);

                //插入资金流水
                content = "买家完成任务，获得任务额外加赏。任务单号(_)".replace("_", taskNo);
                fundsDetailDao.addFundsDtl(buyerId, buyer.getUserType(), addBonus, balance, content,
                        "0", "9", "1", "商家返款", id,
                        buyer.getAgentId(), userId);

            }


            //更新买家用户资金
            sysUserDao.updateAssets(buyerAssets);

            //查询主任务类型
            Map<String, Object> info = jlMtaskDao.queryTaskInfoByTaskNo(taskNo);
            // info is read by task number and is not checked for null. Its auditDate is needed
            // later for the promoter validity check.
            String mainTaskType = (String) info.get("mainTaskType");


            //处理推广用户分佣
            if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
                JlGeneralizeList generList = generListDao.selectByUserId(buyerId);


                if (generList != null) {
                    Date validDate = generList.getValidDate();
                    Date auditDate = (Date) info.get("auditDate");
                    long day = DateHelper.getDayInterval(auditDate, validDate);
                    if (day >= 0) {
                        String generUserId = generList.getGenerUserId();
                        SysUser generUser = sysUserDao.querySysUserById(generUserId);
                        SysUserAssets generAssets = sysUserDao.queryUserAssetsById(generUserId);
                        BigDecimal generBalance = generAssets.getBalance();
                        if (generBalance == null) {
                            generBalance = BigDecimal.ZERO;
                        }


                        BigDecimal generTotalAmt = generAssets.getTotalAmt();
                        if (generTotalAmt == null) {
                            generTotalAmt = BigDecimal.ZERO;
                        }
                        BigDecimal generBorkerage = generAssets.getBrokerage();
                        if (generBorkerage == null) {
                            generBorkerage = BigDecimal.ZERO;
                        }


                        Map<String, String> params = new HashMap<>();
                        params.put("buyerId", buyerId);
                        // Type "0" is the flag isFirstOrder passes to the count query when
                        // deciding whether the first-order reward applies.
                        params.put("type", "0");


                        //判断是否首单
                        if (isFirstOrder(params)) {
                            //查询首单奖励码洋
                            JlSpreadConfig config = SysCacheUtils.getJlSpreadConfig("1", "2");
                            // The first-order reward comes from spread config ("1","2") and is
                            // added to the promoter's assets in memory only. It is written by the
                            // updateAssets call after the commission, so both credits are saved
                            // together.
                            BigDecimal reward = config.getAmt();

                            //更新码洋
                            generBalance = generBalance.add(reward);
                            generTotalAmt = generTotalAmt.add(reward);
                            generBorkerage = generBorkerage.add(reward);
                            generAssets.setBalance(generBalance);
                            generAssets.setTotalAmt(generTotalAmt);
                            generAssets.setBrokerage(generBorkerage);

                            //插入资金明细
                            content = "粉丝(1_)完成首单任务(2_)，获得奖励3_元".replace("1_", buyer.getUserCode())
                                    .replace("2_", opr.getOprNo()).replace("3_", reward + "");
                            fundsDetailDao.addFundsDtl(generUserId, generUser.getUserType(), reward,
                                    generAssets.getBalance(), content, "0", "6", "1", content, id,
                                    generUser.getAgentId(), userId);


                            //更新累计佣金
                            BigDecimal brokerageFee = generList.getBrokerageFee();
                            if (brokerageFee == null) {
                                brokerageFee = BigDecimal.ZERO;
                            }

                            // brokerageFee is stored on generList here and read back from it again
                            // below. With an existing fee of 20, a reward of 5 and a commission of
                            // 0.50, the fee becomes 25 and then 25.50.
                            brokerageFee = brokerageFee.add(reward);
                            generList.setBrokerageFee(brokerageFee);
                            this.generListDao.updateSelective(generList);


                            //插入推广流水
                            this.generDtlDao.addGeneralizeDetail(buyerId, buyer.getUserType(), generUserId,
                                    buyer.getQq(), buyer.getMobile(), generList.getGeneralizeDate(),
                                    reward, content, userId, "", new Date(), "1", opr.getId());
                        }


                        //查询返利比例
                        JlSpreadConfig config = SysCacheUtils.getJlSpreadConfig("1", "3");
                        // The commission rate is a whole percentage from spread config ("1","3").
                        // It is turned into a fraction through float and String and applied to the
                        // order brokerage, rounding half-up to cents. For example, rate 15 on
                        // brokerage 3.33 gives 0.4995, which rounds to 0.50.
                        Integer rate = config.getRate();
                        float rateF = rate;
                        float rateTmp = rateF / 100;
                        BigDecimal genBrokerage = brokerage.multiply(new BigDecimal(String.valueOf(rateTmp))).setScale(2,
                                BigDecimal.ROUND_HALF_UP);
                        //更新推广用户
                        generBalance = generBalance.add(genBrokerage);
                        generTotalAmt = generTotalAmt.add(genBrokerage);
                        generBorkerage = generBorkerage.add(genBrokerage);
                        generAssets.setBalance(generBalance);
                        generAssets.setTotalAmt(generTotalAmt);
                        generAssets.setBrokerage(generBorkerage);
                        // This one update saves the first-order reward and the commission
                        // together. It runs whenever the promoter branch is entered.
                        sysUserDao.updateAssets(generAssets);


                        //插入推广资金明细
                        content = "粉丝(1_)完成订单(2_)，获得奖励3_元".replace("1_", buyer.getUserCode())
                                .replace("2_", opr.getOprNo()).replace("3_", genBrokerage + "");
                        fundsDetailDao.addFundsDtl(generUserId, generUser.getUserType(), genBrokerage,
                                generAssets.getBalance(), content, "0", "5", "1", content, id,
                                generUser.getAgentId(), userId);



                        //更新推广业绩信息
                        BigDecimal brokerageFee = generList.getBrokerageFee();
                        if (brokerageFee == null) {
                            brokerageFee = BigDecimal.ZERO;
                        }

                        brokerageFee = brokerageFee.add(genBrokerage);
                        generList.setBrokerageFee(brokerageFee);
                        this.generListDao.updateSelective(generList);


                        //插入推广流水
                        this.generDtlDao.addGeneralizeDetail(buyerId, buyer.getUserType(), generUserId,
                                buyer.getQq(), buyer.getMobile(), generList.getGeneralizeDate(),
                                genBrokerage, content, userId, "", new Date(), "3", opr.getId());

                    }


                }


            }



            //处理买家代言人状态
            Map<String, String> params = new HashMap<>();
            params.put("buyerId",buyerId);
            // Only buyers whose spokesman type is empty or "0" are considered. The count query
            // uses type "2" for main task type 1 and type "1" otherwise. When a matching prior
            // count exists, the type becomes "1". The buyer record is written back in this branch
            // even when nothing changed.
            if ("0".equals(buyer.getSpokesmanType()) || StringUtils.isEmpty(buyer.getSpokesmanType())) {
                if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
                    params.put("type", "2");
                    if(!isFirstOrder(params)){
                        //非首单时设置代言人类型
                        buyer.setSpokesmanType("1");
                    }
                } else {
                    params.put("type", "1");
                    if(!isFirstOrder(params)){
                        //非首单时设置代言人类型
                        buyer.setSpokesmanType("1");
                    }
                }
                sysUserDao.updateSysUser(buyer);
            }

        }

        return MtopResult.SUCCESS;
    }

    /**
     * Returns true when the count query for the given buyer and type finds no rows, and false for
     * any positive count.
     */
    private boolean isFirstOrder(Map<String,String> par){

        int c = oprDao.queryOrderOprCount(par);

        if(c>0){
            return false;
        }

        return true;
    }

    @Override
    public MtopResult addBlacklist(Map<String, Object> par) {

        String userId = (String) par.get("userId");
        // user is not checked for null, and its code is copied onto the blacklist entry as the
        // seller code.
        SysUser user = sysUserDao.querySysUserById(userId);
        String id = (String) par.get("id");
        String reason = (String) par.get("reason");
        // The blacklisted buyer is taken from the order, while the calling user is stored as the
        // seller and creator.
        JlMtaskOrderOpr opr = oprDao.queryOprById(id);

        String buyerId = opr.getBuyerId();

        String buyerCode = opr.getBuyerNo();

        JlBlacklist black = new JlBlacklist();
        black.setBuyerId(buyerId);
        black.setBuyerCode(buyerCode);
        black.setSellerId(userId);
        black.setSellerCode(user.getUserCode());
        black.setCreateBy(userId);
        Date date = new Date();
        black.setCreateDate(date);
        black.setStatus("0");
        black.setVersion(0);
        black.setBusiId(id);
        black.setRemark(reason);
        // The end date is produced by DateHelper.addDate from the creation time and the extr3
        // field of the blacklist_date dictionary entry whose value is "0".
        SysDict dict = SysCacheUtils.getDict("blacklist_date", "value", "0");
        Integer day =  dict.getExtr3();
        Date endDate = DateHelper.addDate(date,day);
        black.setEndDate(endDate);

        blacklistDao.saveOrUpdate(black);

        return MtopResult.SUCCESS;
    }

    @Override
    public MtopResult queryDetail(Map<String, Object> par) {
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        String id = (String)par.get("id");
        String orderStatus = (String)par.get("orderStatus");


        //大货
        if("0".equals(orderStatus)){
           // comp is used without a null check. The third entry takes both its title and its photo
           // from the record's random fields.
           JlCompGoods comp = oprDao.queryCompGoodsById(id);

           map.put("title","搜索结果图");
            map.put("photo",comp.getSearchPhoto());
            list.add(map);

            map = new HashMap<>();
            map.put("title","竞品收藏截图");
            map.put("photo",comp.getCollPhoto());
            list.add(map);

            map = new HashMap<>();
            map.put("title",comp.getRandomTitle());
            map.put("photo",comp.getRandomPhoto());
            list.add(map);

            result.put("photoList",list);
            result.put("type","0");
        }

        //浏览

        JlBrowseShop browse = oprDao.queryBrowseById(id);
        if("1".equals(orderStatus)){


            map = new HashMap<>();
            map.put("title","目标商品顶部截图");
            map.put("photo",browse.getHeaderPhoto());
            list.add(map);

            map = new HashMap<>();
            map.put("title","目标商品加购截图");
            map.put("photo",browse.getCartPhoto());
            list.add(map);


            map = new HashMap<>();
            map.put("title",browse.getRandomTitle1());
            map.put("photo",browse.getRandomPhoto1());
            list.add(map);

            map = new HashMap<>();
            map.put("title",browse.getRandomTitle2());
            map.put("photo",browse.getRandomPhoto2());
            list.add(map);


            map = new HashMap<>();
            map.put("title",browse.getRandomTitle3());
            map.put("photo",browse.getRandomPhoto3());
            list.add(map);

            String fabulousPhoto = browse.getFabulousPhoto();
            // The like screenshot is listed only when the browse record has one. The other five
            // entries are always added, even when they are empty.
            if(StringUtils.isNotEmpty(fabulousPhoto)){
                map = new HashMap<>();
                map.put("title","点赞截图");
                map.put("photo",fabulousPhoto);
                list.add(map);
            }

            result.put("photoList",list);
            result.put("type","0");

        }


        //聊天
        if("2".equals(orderStatus)){
            map = new HashMap<>();
            map.put("title","聊天截图");
            map.put("photo",browse.getChatPhoto());
            list.add(map);

            result.put("photoList",list);
            result.put("type","0");
        }


        //深度游览
        if("3".equals(orderStatus)){
            // Code "3" returns text rather than photos: the planned content and its keywords, each
            // behind a fixed prefix.
            result.put("ques","拟定完整内容："+browse.getQuestion());
            result.put("anwer","内容中的关键词："+browse.getAnswer());
            result.put("type","1");
        }

        //分享下留言
        JlPayOrder payInfo = oprDao.queryPayOrderById(id);
        if("4".equals(orderStatus)){

            map = new HashMap<>();
            map.put("title","问大家");
            map.put("photo",payInfo.getQuesPhoto());
            list.add(map);


            result.put("photoList",list);
            result.put("type","0");
        }

        //申请返款
        if("5".equals(orderStatus)){
            map = new HashMap<>();
            map.put("title","下单支付");
            map.put("photo",payInfo.getPayPhoto());
            list.add(map);

            String quesFlag = payInfo.getQuesFlag();
            // The message screenshot is added to the refund request only when quesFlag is "3".
            if(StringUtils.isNotEmpty(quesFlag) && "3".equals(quesFlag)){
                map = new HashMap<>();
                map.put("title","留言截图");
                map.put("photo",payInfo.getQuesPhoto());
                list.add(map);
            }


            result.put("photoList",list);


            // The platform order number and the paid amount are returned as labelled text. A null
            // value appears as the text "null".
            result.put("taoOrderNo","淘宝订单号："+ payInfo.getTaoOrderNo());

            result.put("payMny","实付金额："+payInfo.getActualAmt());

            String taoPass = payInfo.getTaoPass();
            if (StringUtils.isNotEmpty(taoPass)) {
                result.put("taoPass", "分享淘口令：" + taoPass);
            }else{
                result.put("taoPass", "");
            }

            result.put("type","2");
        }

        //评价
        if("7".equals(orderStatus)){
            JlGoodsEval eval = oprDao.queryGoodsEvalById(id);

            map = new HashMap<>();
            map.put("title","物流签收截图");
            map.put("photo",eval.getExpressPhoto());
            list.add(map);

            map = new HashMap<>();
            map.put("title","好评截图");
            map.put("photo",eval.getEvalPhoto());
            list.add(map);

            result.put("photoList",list);
            result.put("type","0");

        }


        //分享任务
        if("9".equals(orderStatus)){
            // The share photo is read from a fresh query of the same pay record already loaded as
            // payInfo.
            JlPayOrder pay = oprDao.queryPayOrderById(id);
            map = new HashMap<>();
            map.put("title","分享任务");
            map.put("photo",pay.getSharePhoto());
            list.add(map);

            result.put("photoList",list);
            result.put("type","0");
        }


        //指定竞品
        if("10".equals(orderStatus)){
            JlDesignGoods design = oprDao.queryDesignGoodsById(id);

            map = new HashMap<>();
            map.put("title","指定竞品收藏截图1");
            map.put("photo",design.getCollPhotoOne());
            list.add(map);

            map = new HashMap<>();
            map.put("title","指定竞品收藏截图2");
            map.put("photo",design.getCollPhotoTwo());
            list.add(map);

            map = new HashMap<>();
            map.put("title","指定竞品收藏截图3");
            map.put("photo",design.getCollPhotoThree());
            list.add(map);

            map = new HashMap<>();
            map.put("title","指定竞品加购截图");
            map.put("photo",design.getCartPhoto());
            list.add(map);


            String orderFlag = design.getOrderFlag();
            // The three order screenshots are shown only when orderFlag is "1". The three collect
            // screenshots and the cart screenshot are always shown.
            if("1".equals(orderFlag)){
                map = new HashMap<>();
                map.put("title","指定竞品拍下截图1");
                map.put("photo",design.getOrderPhotoOne());
                list.add(map);

                map = new HashMap<>();
                map.put("title","指定竞品拍下截图2");
                map.put("photo",design.getOrderPhotoTwo());
                list.add(map);


                map = new HashMap<>();
                map.put("title","指定竞品拍下截图3");
                map.put("photo",design.getOrderPhotoThree());
                list.add(map);
            }


            result.put("photoList",list);
            result.put("type","0");
        }


        return MtopResult.of(result);
    }

    @Override
    public MtopResult reject(Map<String, Object> par) {

        String id = (String) par.get("id");
        String spReason = (String) par.get("spReason");
        String userId = (String) par.get("userId");
        JlMtaskOrderOpr opr = oprDao.queryOprById(id);
        // Only orders in status "4" can be rejected. No transaction or version check is used here.
        if (!"4".equals(opr.getStatus())) {
            return MtopResult.of(ExceptionMsgEnum.ORDER_CAN_NOT_REJECT.getMsg(),
                    ExceptionMsgEnum.ORDER_CAN_NOT_REJECT.getCode());
        }


        Date date = new Date();
        Date receiveDate = opr.getReceiveDate();
        Date afterDate = DateHelper.addHours(receiveDate, 6);
        // Rejection is refused when the interval from now to six hours after the receive time
        // comes back as -1. It is also refused when the interval from that six-hour mark to the
        // start of the next day after receipt comes back as -1.
        long i = DateHelper.getDayInterval(date, afterDate);
        if (i == -1) {
            return MtopResult.of(ExceptionMsgEnum.ORDER_CAN_NOT_REJECT.getMsg(),
                    ExceptionMsgEnum.ORDER_CAN_NOT_REJECT.getCode());
        }

        Date dayBegin = DateHelper.getNextDayBegin(receiveDate);
        i = DateHelper.getDayInterval(afterDate, dayBegin);

        if (i == -1) {
            return MtopResult.of(ExceptionMsgEnum.ORDER_CAN_NOT_REJECT.getMsg(),
                    ExceptionMsgEnum.ORDER_CAN_NOT_REJECT.getCode());
        }


        opr.setSpReason(spReason);
        // A rejected order returns to status "1" and restarts at step "2" for task type "6" or
        // step "1" otherwise. Its receive time is reset to now, which also moves the six-hour
        // window for any later rejection.
        opr.setStatus("1");
        if("6".equals(opr.getTaskType())){
            opr.setStep("2");
        }else{
            opr.setStep("1");
        }
        opr.setReceiveDate(date);
        opr.setUpdateBy(userId);
        opr.setUpdateDate(date);
        this.oprDao.saveOrUpdate(opr);

        return MtopResult.SUCCESS;
    }

    @Transactional
    @Override
    public MtopResult cancelOpr(Map<String, Object> par) {
        String id = (String) par.get("id");
        String type = (String) par.get("type");
        String userId = (String) par.get("userId");


        JlMtaskOrderOpr opr = oprDao.queryOprById(id);
        Date receiveDate = opr.getReceiveDate();
        // Cancelling is refused when the interval from now to ten minutes after the receive time
        // comes back as -1.
        Date recDate = DateHelper.addMinutes(receiveDate, 10);
        Date date = new Date();
        long d = DateHelper.getDayInterval(date, recDate);
        if (d == -1) {
            return MtopResult.of(ExceptionMsgEnum.ORDER_CAN_NOT_CANCEL.getMsg(),
                    ExceptionMsgEnum.ORDER_CAN_NOT_CANCEL.getCode());
        }


        Date receiveTime = opr.getReceiveDate();
        String receiveDateStr = DateHelper.formatDate(receiveTime, "yyyy-MM-dd");
        String todayStr = DateHelper.formatDate(date, "yyyy-MM-dd");



        // The order must still be in status "1" and must have been received on the current
        // calendar day. For example, receipt at 23:58 and a cancel at 00:05 give different date
        // strings, so the cancel is refused.
        if (!"1".equals(opr.getStatus()) || (!todayStr.equals(receiveDateStr))) {
            return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(),
                    ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
        }

        //type为1时回补订单剩余数量
        if("1".equals(type)){
            String orderNo = opr.getOrderNo();
            JlMtaskOrder order = orderDao.queryOrderByOrderNo(orderNo);
            Integer finishNum = order.getFinishNum();
            Integer leftNum = order.getLeftNum();
            finishNum = finishNum -1;
            leftNum = leftNum+1;
            order.setFinishNum(finishNum);
            order.setLeftNum(leftNum);
            order.setShowFlag("1");
            orderDao.updateOrder(order);

            //更新子任务
            Map<String,Object> tmp = new HashMap<>();
            tmp.put("orderNo",orderNo);
            JlMtaskOrderDetail dtl = orderDao.queryOrderDetail(tmp);
            Integer num = dtl.getLeftNum();
            dtl.setLeftNum(num+1);
            dtl.setOrderStatus("0");
            orderDao.updateOrderDetail(dtl);

        }


        // The order becomes status "6" with the canceller and the time. This runs whether or not
        // the slot was returned to the pool.
        opr.setStatus("6");
        opr.setCancelBy(userId);
        opr.setCancelDate(date);
        oprDao.saveOrUpdate(opr);
        return MtopResult.SUCCESS;

    }

    @Override
    public MtopResult exportOprList(Map<String, Object> par) {


        // The rows come straight from the export query with the same filters. The reply also
        // carries the file name and 17 column titles for the caller to render.
        List<ExportOprVO> list = this.oprDao.queryExportOprList(par);


        Map<String, Object> result = new HashMap<>();
        String fileName = "订单查询";
        String[] headers = {"任务编号", "订单编号", "任务类型", "商品名称", "平台名称", "店铺名称",
                "关键词", "客单价", "佣金", "买家垫付", "好评类型", "买家ID", "购物账号", "购物单号",
                "接单时间", "下单时间", "订单状态"};
        result.put("fileName", fileName);
        result.put("headers", headers);
        result.put("list", list);
        return MtopResult.of(result);
    }

    @Override
    public MtopResult addRemark(Map<String, Object> par) {
        String id = (String) par.get("id");
        String remark = (String) par.get("remark");
        JlMtaskOrderOpr opr = oprDao.queryOprById(id);
        // The remark update uses the version that was just loaded, and its row count is not
        // checked, so it always reports success.
        opr.setSendRemark(remark);
        this.oprDao.updateOpr(opr);
        return MtopResult.SUCCESS;
    }

}
