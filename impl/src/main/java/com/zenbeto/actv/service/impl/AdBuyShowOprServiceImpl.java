/*
 * Backs the buyer-show task screens: it builds a buyer's step-by-step progress timeline, pages
 * buyers who are waiting to be chosen, records which buyers a merchant chose, pages and audits
 * buyer-show photo uploads, and confirms receipt of returned goods. Most read methods turn
 * date-range strings into Date bounds with str2Date, start PageHelper paging, run one DAO query
 * and wrap the page rows and total in an MtopResult. The write methods check each order
 * operation's current status string before changing it. Any failed check returns an error code
 * from ExceptionMsgEnum. The timeline in selBuyShowOprDtl gives each row an oprStatus code, and
 * selBuyerShowDetail takes that same code as its orderStatus to load the row's screenshots.
 */
package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.dao.JlBlacklistDao;
import com.zenbeto.actv.dao.JlBuyerGoodsDao;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlMtaskOrderOprDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.AdBuyShowOprService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlBrowseShop;
import com.zenbeto.cmn.domain.JlBuyerGoods;
import com.zenbeto.cmn.domain.JlCompGoods;
import com.zenbeto.cmn.domain.JlGoodsEval;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderOpr;
import com.zenbeto.cmn.domain.JlPayOrder;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysPudt;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.mtop.client.domain.MtopResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Transactional
public class AdBuyShowOprServiceImpl implements AdBuyShowOprService {

    @Resource
    private JlMtaskOrderOprDao oprDao;

    @Resource
    private SysUserDao sysUserDao;

    @Resource
    private JlFundsDetailDao fundsDetailDao;

    @Resource
    private JlBlacklistDao blacklistDao;

    @Resource
    private JlMtaskOrderDao jlMtaskOrderDao;

    @Resource
    private JlBuyerGoodsDao jlBuyerGoodsDao;

    /**
     * Returns the "buyer_opr_status" dictionary as the list of status headings for a task, with
     * two entries dropped when the task's good flag is "0".
     */
    @Override
    public MtopResult buyShowOrderTitle(String taskNo) {
        List<SysDict> statusList = SysCacheUtils.getDictList("buyer_opr_status");
        String goodFlag = oprDao.selGoodFlag(taskNo);
        if ("0".equals(goodFlag)) {
            // The first remove shifts later entries down by one, so the second remove(4) takes the
            // entry that was at index 5; a list a..g becomes a,b,c,d,g.
            statusList.remove(4);
            statusList.remove(4);
        }
        return MtopResult.of(statusList);
    }


    /**
     * Builds the detail view for one order operation: the status headings, the current status
     * info, and a timeline ("oprList") with one row per process step from the "buyer_opr_process"
     * dictionary. A step counts as done when its record or date exists. Optional steps are added
     * only when they apply.
     */
    @Override
    public MtopResult selBuyShowOprDtl(String id) {
        Map<String, Object> result = new HashMap<>();
        //订单信息
        JlMtaskOrderOpr opr = oprDao.queryOprById(id);

        //状态
        List<SysDict> statusList = SysCacheUtils.getDictList("buyer_opr_status");

        //查询是否是好评
        String goodFlag = oprDao.selGoodFlag(opr.getTaskNo());

        //查询当前任务状态信息
        Map<String, Object> oprInfo = oprDao.queryBuyerOprDtl(id);
        // When the task has no good flag, the same two headings are removed as in
        // buyShowOrderTitle, and status values 7, 8 and 9 are moved down by two (to 5, 6 and 7) to
        // match the shorter list.
        if ("0".equals(goodFlag)) {
            statusList.remove(4);
            statusList.remove(4);
            String status = (String) oprInfo.get("status");
            if ("7".equals(status)) {
                oprInfo.put("status", "5");
            } else if ("8".equals(status)) {
                oprInfo.put("status", "6");
            } else if ("9".equals(status)) {
                oprInfo.put("status", "7");
            }
        }

        result.put("statusList", statusList);
        result.put("oprInfo", oprInfo);

        // status, oprStatus and isShow are reused from step to step, so each block must reset the
        // ones it does not set itself. Otherwise a value from the previous step would leak into
        // this row.
        List<Map<String, Object>> list = new ArrayList<>();

        String status = "";
        String oprStatus = "";
        String isShow = "";
        // The process dictionary is read by index from 0 to 14, so it must hold at least 15
        // entries, in this step order.
        List<SysDict> oprList = SysCacheUtils.getDictList("buyer_opr_process");
        SysDict dict = oprList.get(0);
        //领取任务
        Date receiveDate = opr.getReceiveDate();
        // Receiving the task is always shown as done. oprStatus and isShow are still empty here,
        // so this row has no detail code.
        Map<String, Object> res = getRetMap(dict.getLabel(), receiveDate, "完成", oprStatus, isShow);
        list.add(res);

        dict = oprList.get(1);
        //搜索截图
        JlCompGoods comp = oprDao.queryCompGoodsById(id);
        Date compDate = null;
        if (comp != null) {
            compDate = comp.getCreateDate();
            if (compDate != null) {
                status = "完成";
                isShow = "1";
            }
        }
        // oprStatus "0" is the case in selBuyerShowDetail that returns the search-screenshot
        // photos.
        oprStatus = "0";
        res = getRetMap(dict.getLabel(), compDate, status, oprStatus, isShow);
        list.add(res);

        dict = oprList.get(2);
        //浏览店铺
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
        // The browse row passes an empty isShow, but the isShow and status worked out above are
        // kept for the add-to-cart row below, which uses the same browse date.
        res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
        list.add(res);

        dict = oprList.get(3);
        //加购截图
        oprStatus = "1";
        res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
        list.add(res);

        dict = oprList.get(4);
        //聊天截图（选）
        String chatPhoto = browse != null ? browse.getChatPhoto() : null;
        // The chat row appears only when a chat photo was uploaded. It reuses the browse status,
        // date and isShow.
        if (StringUtils.isNotEmpty(chatPhoto)) {
            oprStatus = "2";
            res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
            list.add(res);
        }


        dict = oprList.get(5);
        //评价深度（选）
        status = "";
        isShow = "";
        String depthFlag = browse != null ? browse.getDepthFlag() : null;
        Date checkDate = browse != null ? browse.getCheckDate() : null;
        // The depth step is added only when depthFlag is "1". Its completion depends on checkDate,
        // and isShow stays empty.
        if ("1".equals(depthFlag)) {
            oprStatus = "3";
            if (checkDate != null) {
                status = "完成";
            }
            res = getRetMap(dict.getLabel(), checkDate, status, oprStatus, isShow);
            list.add(res);
        }


        dict = oprList.get(6);
        //问答（选）
        JlPayOrder pay = oprDao.queryPayOrderById(id);
        Date payDate = null;
        status = "";
        isShow = "";
        // The question step is added only when quesFlag is set and is not "0"; "4" selects the
        // question-photo case in selBuyerShowDetail. Its done time is the pay order's creation
        // date.
        if (pay != null && StringUtils.isNotBlank(pay.getQuesFlag())) {
            String quesFlag = pay.getQuesFlag();
            if (!"0".equals(quesFlag)) {
                oprStatus = "4";
                payDate = pay.getCreateDate();
                if (payDate != null) {
                    status = "完成";
                    isShow = "1";
                }
                res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
                list.add(res);
            }
        }


        dict = oprList.get(7);
        //下单支付
        oprStatus = "5";
        isShow = "1";
        status = "";
        // The pay order is read again without the quesFlag condition, because the pay row is
        // always added and is always shown (isShow "1").
        payDate = pay != null ? pay.getCreateDate() : null;
        if (payDate != null) {
            status = "完成";
        }
        res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
        list.add(res);

        dict = oprList.get(8);
        //发货
        status = "";
        isShow = "";
        Date sendDate = opr.getSendGoodsDate();
        // A send date marks shipping as done. Without one, order status "2" gives the
        // pending-shipment label, and any other status gives an empty status.
        if (sendDate != null) {
            status = "完成";
        } else {
            String orderStatus = opr.getStatus();
            if ("2".equals(orderStatus)) {
                status = "待发货";
            }
        }
        oprStatus = "6";
        res = getRetMap(dict.getLabel(), sendDate, status, oprStatus, isShow);
        list.add(res);

        dict = oprList.get(9);
        //买手秀上传
        JlBuyerGoods jbg = oprDao.selJlBuyerById(id);
        status = "";
        Date auditDate = null;
        if (jbg != null) {
            if ("1".equals(jbg.getStatus())) {
                isShow = "1";
                status = "完成";
                auditDate = jbg.getAuditDate();
            }
        }
        oprStatus = "10";
        res = getRetMap(dict.getLabel(), auditDate, status, oprStatus, isShow);
        list.add(res);

        dict = oprList.get(10);
        //商家好评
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
        res = getRetMap(dict.getLabel(), evalDate, status, oprStatus, isShow);
        list.add(res);

        // The return-shipment and confirm-receipt steps (dictionary entries 11 and 12) exist only
        // for tasks whose good flag is "1". For other tasks those indexes are skipped.
        if ("1".equals(goodFlag)) {

            dict = oprList.get(11);
            //回寄产品
            status = "";
            isShow = "";
            Date expressDate = null;
            if (jbg != null) {
                // The express date is the row time for the returned product. Its presence alone
                // decides completion.
                if (jbg.getExpressDate() != null) {
                    expressDate = jbg.getExpressDate();
                    if (expressDate != null) {
                        status = "完成";
                        isShow = "1";
                    }
                }

            }

            oprStatus = "11";
            res = getRetMap(dict.getLabel(), expressDate, status, oprStatus, isShow);
            list.add(res);

            dict = oprList.get(12);
            //确认收货
            status = "";
            isShow = "";
            Date confirmGoodsDate = opr.getConfirmGoodsDate();
            // A confirm date means done. Otherwise order status "18", the status that confirmGoods
            // accepts, gives the awaiting-confirmation label.
            if (confirmGoodsDate != null) {
                status = "完成";
            } else {
                String orderStatus = opr.getStatus();
                if ("18".equals(orderStatus)) {
                    status = "待确认";
                }
            }

            oprStatus = "";
            res = getRetMap(dict.getLabel(), confirmGoodsDate, status, oprStatus, isShow);
            list.add(res);

        }


        // Refund is done once a finish date exists. Otherwise order status "4", which confirmGoods
        // sets, gives the awaiting-refund label.
        dict = oprList.get(13);
        //返款
        status = "";
        isShow = "";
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
        res = getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
        list.add(res);

        // The final task-complete row uses the same finish date, and it keeps the empty isShow set
        // by the refund step.
        dict = oprList.get(14);
        //任务完成
        if (finishDate != null) {
            status = "完成";
        } else {
            status = "";
        }
        oprStatus = "";
        res = getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
        list.add(res);


        result.put("oprList", list);
        return MtopResult.of(result);
    }

    /**
     * Builds one timeline row. A null date becomes an empty string under "time", so the client
     * always gets the key.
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

    /**
     * Pages buyers for a task who can be chosen, along with the task's order and chosen counts.
     * Each row gets readable preference names and a grade label.
     */
    @Override
    public MtopResult choiceBuyerPage(Map<String, Object> map) {
        String taskNo = (String) map.get("taskNo");
        Map<String, Object> numMap = oprDao.selChoiceNum(taskNo);
        String beginDate = (String) map.get("beginDate");
        String endDate = (String) map.get("endDate");
        // If parsing fails, the exception is only printed. A begin date that fails stays as the
        // original string, and if only the end date fails, the begin date has already been
        // converted.
        try {
            map.put("beginDate", str2Date(beginDate, " 00-00-00"));
            map.put("endDate", str2Date(endDate, " 23-59-59"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String pageNo = (String) map.get("pageNo");
        String pageSize = (String) map.get("pageSize");
        // PageHelper pages only the next query on this thread, so startPage must come right before
        // choiceBuyerPage. That is also why the result can be cast to Page. A missing or
        // non-numeric pageNo or pageSize throws NumberFormatException.
        PageHelper.startPage(Integer.parseInt(pageNo), Integer.parseInt(pageSize));
        Page<Map<String, Object>> page1 = (Page<Map<String, Object>>) oprDao.choiceBuyerPage(map);
        Map resultMap = new HashMap();

        List<Map<String, Object>> list = page1.getResult();
        if (list != null && list.size() >= 1) {
            // The first row's bindType chooses the grade dictionary for every row on the page: "0"
            // or "1" picks one platform's grades, "2" another's. Any other value leaves the list
            // empty, so grades stay as raw values.
            String bindType = (String) list.get(0).get("bindType");
            List<SysDict> dictList = new ArrayList<>();
            if ("0".equals(bindType) || "1".equals(bindType)) {
                //淘宝等级
                dictList = SysCacheUtils.getDictList("taobao_grade");
            } else if ("2".equals(bindType)) {
                //京东等级
                dictList = SysCacheUtils.getDictList("jd_grade");
            }
            // The raw rows are changed in place, so page1.getResult() below returns the enriched
            // maps.
            for (Map buyer : list) {
                //喜好品类
                StringBuilder preferName = new StringBuilder();
                String prefer = (String) buyer.get("prefer");
                if (StringUtils.isNotEmpty(prefer)) {
                    // prefer holds a JSON array of category codes. Each code is turned into its
                    // cached name and the names are joined with commas, so ["a","b"] gives
                    // "nameOfA,nameOfB". An empty prefer gives an empty builder.
                    JSONArray ja = JSON.parseArray(prefer);
                    for (int i = 0; i < ja.size(); i++) {
                        String value = ja.getString(i);
                        SysPudt pudt = SysCacheUtils.getSysPudt(value);
                        if (i < ja.size() - 1) {
                            preferName.append(pudt.getPudtName() + ",");
                        } else {
                            preferName.append(pudt.getPudtName());
                        }
                    }
                }
                buyer.put("preferName", preferName);


                //等级

                String grade = (String) buyer.get("grade");
                // Replaces the grade code with the label of the first dictionary entry whose value
                // matches. With no match, the original code is kept.
                for (int i = 0; i < dictList.size(); i++) {
                    if (dictList.get(i).getValue().equals(grade)) {
                        buyer.put("grade", dictList.get(i).getLabel());
                        break;
                    }
                }
            }
            resultMap.put("list", page1.getResult());
            resultMap.put("total", page1.getTotal());
            resultMap.put("orderNum", numMap.get("orderNum"));
            resultMap.put("choiceNum", numMap.get("choiceNum"));
            return MtopResult.of(resultMap);
        }
        // An empty page returns the same keys without any enrichment.
        resultMap.put("list", page1.getResult());
        resultMap.put("total", page1.getTotal());
        resultMap.put("orderNum", numMap.get("orderNum"));
        resultMap.put("choiceNum", numMap.get("choiceNum"));
        return MtopResult.of(resultMap);
    }


    /**
     * Records that a merchant chose buyers for a task. ids is a JSON array of operation ids. All
     * checks run before any write, so a rejected request changes nothing.
     */
    @Override
    public MtopResult choiceBuyerList(Map<String, Object> map) {
        String ids = (String) map.get("ids");
        String userId = (String) map.get("userId");
        String taskNo = (String) map.get("taskNo");

        JSONArray ja = JSON.parseArray(ids);

        List<JlMtaskOrder> list = jlMtaskOrderDao.selBuyerShow(taskNo);
        //需要选的订单数量
        JlMtaskOrder jlMtaskOrder = list.get(0);
        Integer orderNum = jlMtaskOrder.getOrderNum();


        //当前已经选择的订单数量
        Integer choiceNum = jlMtaskOrder.getChoiceNum();
        if (choiceNum == null) {
            choiceNum = 0;
        }
        // No more buyers can be chosen than the slots left: with orderNum 10 and choiceNum 7,
        // three ids pass and four are rejected.
        if (ja.size() > (orderNum - choiceNum)) {
            return MtopResult.of(ExceptionMsgEnum.ORDER_CHOICENUM_IS_NOT_MORE.getMsg(),
                    ExceptionMsgEnum.ORDER_CHOICENUM_IS_NOT_MORE.getCode());
        }

        // Every chosen operation must be in status "8" before any update is made.
        for (int i = 0; i < ja.size(); i++) {
            JlMtaskOrderOpr opr = oprDao.queryOprById(ja.getString(i));
            if (!"8".equals(opr.getStatus())) {
                return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_CHOICEING.getMsg(),
                        ExceptionMsgEnum.ORDER_STATUS_IS_NOT_CHOICEING.getCode());
            }
        }

        // finishNum is the new chosen total and leftNum is what remains; in the example above, 7 +
        // 3 gives 10 chosen and 0 left.
        int finishNum = choiceNum + ja.size();
        int leftNum = orderNum - finishNum;
        jlMtaskOrder.setChoiceNum(choiceNum + ja.size());
        jlMtaskOrder.setUpdateBy(userId);
        jlMtaskOrder.setFinishNum(finishNum);
        jlMtaskOrder.setLeftNum(leftNum);
        jlMtaskOrder.setUpdateDate(new Date());
        jlMtaskOrderDao.updateOrder(jlMtaskOrder);

        // Each chosen operation moves from "8" to "7" and is stamped with the choosing user and
        // time. Each one is loaded again from the DAO before it is saved.
        for (int i = 0; i < ja.size(); i++) {
            String id = ja.getString(i);
            JlMtaskOrderOpr opr = oprDao.queryOprById(id);
            opr.setStatus("7");
            opr.setUpdateBy(userId);
            opr.setUpdateDate(new Date());
            opr.setUserChoiceDate(new Date());
            oprDao.saveOrUpdate(opr);
        }


        return MtopResult.SUCCESS;
    }

    /**
     * Returns the user's in-progress and finished audit counts, their sum, and the first three
     * "platform" dictionary entries.
     */
    @Override
    public MtopResult auditPhotoPage(Map<String, Object> map) {
        String userId = (String) map.get("userId");
        int ingNum = 0;
        int finishNum = 0;
        Map<String, Object> resultMap = oprDao.auditPhotoPage(userId);
        if (resultMap != null) {
            Object ingNumOb = resultMap.get("ingNum");
            if (ingNumOb != null) {
                // Counts can come back as any numeric type, so they are parsed from their string
                // form; a missing key counts as zero.
                ingNum = Integer.parseInt(ingNumOb + "");
            }

            Object finishNumOb = resultMap.get("finishNum");
            if (finishNumOb != null) {
                finishNum = Integer.parseInt(finishNumOb + "");
            }
        } else {
            // When no count row exists, the zero counts are written so the response still has both
            // keys.
            resultMap = new HashMap<>();
            resultMap.put("ingNum", ingNum);
            resultMap.put("finishNum", finishNum);
        }
        resultMap.put("totalNum", ingNum + finishNum);
        // subList(0, 3) needs at least three platform entries, otherwise it throws
        // IndexOutOfBoundsException.
        List<SysDict> platList = SysCacheUtils.getDictList("platform").subList(0, 3);
        resultMap.put("platList", platList);
        return MtopResult.of(resultMap);
    }

    /**
     * Pages buyer-show audit rows filtered by the request map, after turning the date strings into
     * whole-day bounds.
     */
    @Override
    public MtopResult auditPhotoList(Map<String, Object> map) {
        String beginDate = (String) map.get("beginDate");
        String endDate = (String) map.get("endDate");
        try {
            map.put("beginDate", str2Date(beginDate, " 00-00-00"));
            map.put("endDate", str2Date(endDate, " 23-59-59"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String pageNo = (String) map.get("pageNo");
        String pageSize = (String) map.get("pageSize");
        // Paging must be started right before the DAO query, as in choiceBuyerPage.
        PageHelper.startPage(Integer.parseInt(pageNo), Integer.parseInt(pageSize));
        Page<Map<String, Object>> page1 = (Page<Map<String, Object>>) oprDao.auditPhotoList(map);

        Map resultMap = new HashMap();
        resultMap.put("list", page1.getResult());
        resultMap.put("total", page1.getTotal());
        return MtopResult.of(resultMap);
    }

    /**
     * Pages buyer-show photo rows in the same way as auditPhotoList, then turns each row's
     * "fivePhotos" JSON string into a JSONArray so the client gets a list instead of text.
     */
    @Override
    public MtopResult selBSPhotoOprList(Map<String, Object> map) {
        String beginDate = (String) map.get("beginDate");
        String endDate = (String) map.get("endDate");
        try {
            map.put("beginDate", str2Date(beginDate, " 00-00-00"));
            map.put("endDate", str2Date(endDate, " 23-59-59"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String pageNo = (String) map.get("pageNo");
        String pageSize = (String) map.get("pageSize");
        PageHelper.startPage(Integer.parseInt(pageNo), Integer.parseInt(pageSize));
        Page<Map<String, Object>> page1 = (Page<Map<String, Object>>) oprDao.selBSPhotoOprList(map);

        Map resultMap = new HashMap();
        List<Map<String, Object>> result = page1.getResult();
        for (int i = 0; i < result.size(); i++) {
            String fivePhotos = (String) result.get(i).get("fivePhotos");
            if (StringUtils.isNotEmpty(fivePhotos)) {
                result.get(i).put("fivePhotos", JSON.parseArray(fivePhotos));
            }

        }

        resultMap.put("list", result);
        resultMap.put("total", page1.getTotal());
        return MtopResult.of(resultMap);
    }

    /**
     * Rejects one buyer show. The buyer-goods record and the order operation share the same id:
     * the goods record gets status "2" with the reason and auditor, and the operation is set to
     * "3".
     */
    @Override
    public MtopResult auditBuyerShow2(Map<String, Object> map) {
        String id = (String) map.get("id");
        String userId = (String) map.get("userId");
        String spReason = (String) map.get("spReason");

        JlBuyerGoods jbg = jlBuyerGoodsDao.selById(id);
        jbg.setAuditBy(userId);
        jbg.setSpReason(spReason);
        jbg.setAuditDate(new Date());
        jbg.setStatus("2");
        jlBuyerGoodsDao.updateById(jbg);

        JlMtaskOrderOpr opr = oprDao.queryOprById(id);
        opr.setStatus("3");
        oprDao.saveOrUpdate(opr);
        return MtopResult.success();
    }

    /**
     * Approves buyer shows in bulk. Each operation must be in status "9". It then goes to "17" and
     * its goods record to "1", the status that selBuyShowOprDtl shows as an uploaded show.
     */
    @Override
    public MtopResult auditBuyerShow1(Map<String, Object> map) {
        String ids = (String) map.get("ids");
        String userId = (String) map.get("userId");
        JSONArray ja = JSON.parseArray(ids);
        for (int i = 0; i < ja.size(); i++) {
            String id = ja.getString(i);
            JlMtaskOrderOpr opr = oprDao.queryOprById(id);
            JlBuyerGoods jbg = jlBuyerGoodsDao.selById(id);

            // A wrong status partway through marks the transaction rollback-only before returning.
            // This undoes updates already made for earlier ids, because no exception is thrown to
            // trigger a rollback.
            if (!"9".equals(opr.getStatus())) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_AUDIT.getMsg(),
                        ExceptionMsgEnum.ORDER_STATUS_IS_NOT_AUDIT.getCode());
            }

            jbg.setStatus("1");
            jbg.setAuditBy(userId);
            jbg.setAuditDate(new Date());
            jlBuyerGoodsDao.updateById(jbg);

            opr.setStatus("17");
            oprDao.saveOrUpdate(opr);
        }
        return MtopResult.success();
    }

    /**
     * Turns a day string into a Date by adding a time suffix in the "HH-mm-ss" form that matches
     * the pattern. " 00-00-00" gives the start of the day and " 23-59-59" the end. Empty or null
     * input gives null, so that bound is left unset.
     */
    public Date str2Date(String dateStr, String s) throws ParseException {
        if (StringUtils.isEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return sdf.parse(dateStr + s);
    }

    /**
     * Returns what was uploaded for one timeline step, chosen by orderStatus, which is the row's
     * oprStatus from selBuyShowOprDtl. "type" tells the client the layout: "0" photos, "1"
     * question and answer text, "2" payment, "3" video and photos, "4" return shipment.
     */
    @Override
    public MtopResult selBuyerShowDetail(Map<String, Object> par) {
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        //订单id
        String id = (String) par.get("id");

        //订单状态
        String orderStatus = (String) par.get("orderStatus");

        // The search step shows three photos: the search result, the competitor favourite, and one
        // random brand with its own title.
        if ("0".equals(orderStatus)) {
            //搜索截图
            JlCompGoods comp = oprDao.queryCompGoodsById(id);
            map.put("title", "搜索结果图");
            map.put("photo", comp.getSearchPhoto());
            list.add(map);
            map = new HashMap<>();
            map.put("title", "竞品收藏截图");
            map.put("photo", comp.getCollPhoto());
            list.add(map);
            map = new HashMap<>();
            //随机品牌
            map.put("title", comp.getRandomTitle());
            map.put("photo", comp.getRandomPhoto());
            list.add(map);
            result.put("photoList", list);
            result.put("type", "0");
        }

        //浏览店铺
        JlBrowseShop browse = oprDao.queryBrowseById(id);

        // The browse step lists the top and cart screenshots, then three random-brand photos with
        // their titles.
        if ("1".equals(orderStatus)) {
            map = new HashMap<>();
            //目标商品顶部截图
            map.put("title", "目标商品顶部截图");
            map.put("photo", browse.getHeaderPhoto());
            list.add(map);
            map = new HashMap<>();
            // 目标商品加购截图
            map.put("title", "目标商品加购截图");
            map.put("photo", browse.getCartPhoto());
            list.add(map);
            map = new HashMap<>();
            //随机品牌
            map.put("title", browse.getRandomTitle1());
            map.put("photo", browse.getRandomPhoto1());
            list.add(map);
            map = new HashMap<>();
            //随机品牌
            map.put("title", browse.getRandomTitle2());
            map.put("photo", browse.getRandomPhoto2());
            list.add(map);
            map = new HashMap<>();
            //随机品牌
            map.put("title", browse.getRandomTitle3());
            map.put("photo", browse.getRandomPhoto3());
            list.add(map);
            result.put("photoList", list);
            result.put("type", "0");
            //聊天截图
        }
        if ("2".equals(orderStatus)) {
            map = new HashMap<>();
            map.put("title", "聊天截图");
            map.put("photo", browse.getChatPhoto());
            list.add(map);
            result.put("photoList", list);
            result.put("type", "0");
        }
        // The depth step returns text, not photos: the question and its keywords with fixed
        // prefixes. There is no photoList.
        if ("3".equals(orderStatus)) {
            //评价截图
            result.put("ques", "拟定完整内容：" + browse.getQuestion());
            result.put("anwer", "内容中的关键词：" + browse.getAnswer());
            result.put("type", "1");
            //问大家(选)
        }
        //付款支付信息
        JlPayOrder payInfo = oprDao.queryPayOrderById(id);
        if ("4".equals(orderStatus)) {
            map = new HashMap<>();
            map.put("title", "问大家");
            map.put("photo", payInfo.getQuesPhoto());
            list.add(map);
            result.put("photoList", list);
            result.put("type", "0");

        }
        // The payment step adds the order number and paid amount as prefixed strings next to the
        // payment screenshot.
        if ("5".equals(orderStatus)) {
            map = new HashMap<>();
            map.put("title", "下单支付");
            map.put("photo", payInfo.getPayPhoto());
            list.add(map);
            result.put("photoList", list);
            result.put("taoOrderNo", "淘宝订单号：" + payInfo.getTaoOrderNo());
            result.put("payMny", "实付金额：" + payInfo.getActualAmt());
            result.put("type", "2");
        }

        //买手秀信息查询
        JlBuyerGoods jbg = jlBuyerGoodsDao.selById(id);
        // The upload step puts the video in its own "videoList". The five photos are parsed from
        // their JSON string into one photoList entry.
        if ("10".equals(orderStatus)) {
            //视频

            List<Map<String, Object>> videoList = new ArrayList<>();
            map = new HashMap<>();
            map.put("title", "视频");
            map.put("video", jbg.getVideo());
            videoList.add(map);
            result.put("videoList", videoList);

            //图片
            map = new HashMap<>();
            map.put("title", "图片");
            String fivePhotos = jbg.getFivePhotos();
            JSONArray array = JSON.parseArray(fivePhotos);
            map.put("photo", array);
            list.add(map);
            result.put("photoList", list);
            result.put("type", "3");

        }
        if ("7".equals(orderStatus)) {
            //好评截图
            JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
            map = new HashMap<>();
            map.put("title", "物流签收截图");
            map.put("photo", eval.getExpressPhoto());
            list.add(map);
            map = new HashMap<>();
            map.put("title", "好评截图");
            map.put("photo", eval.getEvalPhoto());
            list.add(map);
            result.put("photoList", list);
            result.put("type", "0");

        }
        // No earlier branch runs for "11", so map is still the first empty map here and can be
        // filled without making a new one.
        if ("11".equals(orderStatus)) {
            //回寄产品
            map.put("title", "回寄产品");
            map.put("photo", jbg.getExpressPhoto());
            list.add(map);
            result.put("photoList", list);
            result.put("expressCompany", "快递公司：" + jbg.getExpressCompany());
            result.put("expressNo", "快递单号：" + jbg.getExpressNumber());
            // The fee line is added only when a fee exists and is above zero.
            if (jbg.getExpressFee() != null && jbg.getExpressFee().signum() > 0) {
                result.put("expressFee", "快递金额：￥" + jbg.getExpressFee());
            }
            result.put("type", "4");
        }


        return MtopResult.of(result);
    }

    /**
     * Returns the return-shipment details for one operation number, straight from the DAO.
     */
    @Override
    public MtopResult selBuyerExpreeDtl(String oprNo) {
        return MtopResult.of(jlBuyerGoodsDao.selBuyerExpreeDtl(oprNo));
    }

    /**
     * Confirms receipt for a batch. ids is a JSON array of objects, each with an "id" field.
     */
    @Override
    public MtopResult confirmGoods(String ids) {
        List<Map> lsit = JSON.parseArray(ids, Map.class);
        for (int i = 0; i < lsit.size(); i++) {
            Map<String, Object> map = lsit.get(i);
            String id = (String) map.get("id");
            JlMtaskOrderOpr opr = oprDao.queryOprById(id);
            // Each operation must be in status "18". If one is not, the batch is marked
            // rollback-only so that earlier confirmations in the loop are undone.
            if (!"18".equals(opr.getStatus())) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_CONFIRM.getMsg(),
                        ExceptionMsgEnum.ORDER_STATUS_IS_NOT_CONFIRM.getCode());
            }
            // Status "4" with a confirm date is what selBuyShowOprDtl shows as confirmed receipt
            // awaiting refund.
            opr.setStatus("4");
            opr.setConfirmGoodsDate(new Date());
            oprDao.saveOrUpdate(opr);
        }
        return MtopResult.success();
    }

}
