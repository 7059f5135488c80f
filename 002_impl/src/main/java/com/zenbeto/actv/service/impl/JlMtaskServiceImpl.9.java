package com.zenbeto.actv.service.impl;

import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlShopDao;
import com.zenbeto.actv.service.JlMtaskService;
import com.zenbeto.base.service.BillNoService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlShop;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;
import com.zenbeto.phoenix.utils.UuidUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class JlMtaskServiceImpl implements JlMtaskService {

    @Autowired
    private JlMtaskDao jlMtaskDao;

    @Autowired
    private JlShopDao jlShopDao;

    @Autowired
    private JlMtaskOrderDao jlMtaskOrderDao;

    @Resource
    private BillNoService billNoService;

    @Transactional
    @Override
    public MtopResult saveTask(Map<String, Object> par) {
        String id = (String) par.get("id");
        if (StringUtils.isEmpty(id)) {
            return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
        }
        JlMtask task = jlMtaskDao.queryTaskById(id);
        task.setId(null);
        Date date = new Date();
        String orgTaskNo = task.getTaskNo();
        String prefix = "TD";
        if (BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
            prefix = "TR";
        }
        String shopId = task.getShopId();
        JlShop shop = jlShopDao.queryShopById(shopId);
        if (shop == null) {
            return MtopResult.of(ExceptionMsgEnum.SHOP_IS_DELETE.getMsg(), ExceptionMsgEnum.SHOP_IS_DELETE.getCode());
        }
        MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
        String billNo = (String) result.getData();
        task.setTaskNo(billNo);
        task.setCreateDate(date);
        task.setVersion(0);
        task.setPublishDate(date);
        task.setPayDate(date);
        task.setStatus(BizConstant.TASK_STATUS_0);
        String newId = jlMtaskDao.saveOrUpdate(task);
        // copy the attachments of the original task onto the new task number
        List<JlMtaskAttach> ls = jlMtaskDao.queryAttachByTaskNo(orgTaskNo);
        for (JlMtaskAttach attach : ls) {
            attach.setId(UuidUtil.uuid());
            attach.setTaskNo(billNo);
            attach.setCreateDate(date);
        }
        if (ls.size() > 0) {
            jlMtaskDao.batchSave(ls);
        }
        JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
        extr.setId(null);
        extr.setTaskNo(billNo);
        extr.setCreateDate(date);
        extr.setNewStep(BizConstant.TASK_STEP_2);
        extr.setReason("");
        jlMtaskDao.saveOrUpdate(extr, newId);
        JlMtaskSrv srv = jlMtaskDao.queryTaskServiceById(id);
        srv.setId(null);
        srv.setCreateDate(date);
        srv.setVersion(0);
        srv.setTaskNo(billNo);
        jlMtaskDao.saveOrUpdate(srv, newId);
        JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);
        if (limit != null) {
            limit.setId(null);
            limit.setCreateDate(date);
            limit.setVersion(0);
            limit.setTaskNo(billNo);
            jlMtaskDao.saveOrUpdate(limit, newId);
        }
        return MtopResult.of(task);
    }

    @Override
    public MtopResult deleteTask(Map<String, Object> par) {
        String id = (String) par.get("id");
        JlMtask task = jlMtaskDao.queryTaskById(id);
        if (!"0".equals(task.getStatus())) {
            return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(), ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
        }
        String taskNo = task.getTaskNo();
        jlMtaskDao.deleteTaskById(id);
        jlMtaskDao.deleteAttachByTaskNo(taskNo);
        jlMtaskDao.deleteCostById(id);
        jlMtaskDao.deleteQuestionByTaskNo(taskNo);
        jlMtaskDao.deleteTaskExtrById(id);
        jlMtaskDao.deleteTaskSrvById(id);
        jlMtaskDao.deleteTaskLimitById(id);
        return MtopResult.SUCCESS;
    }

    @Override
    public MtopResult queryOrderType(Map<String, Object> par) {
        List<SysDict> list = new ArrayList<SysDict>();
        List<SysDict> ls = SysCacheUtils.getDictList("order_type");
        for (SysDict dict : ls) {
            String value = dict.getValue();
            if ("0".equals(value) || "1".equals(value) || "2".equals(value) || "3".equals(value)) {
                list.add(dict);
            }
        }
        return MtopResult.of(list);
    }

    @Override
    public MtopResult cancelOrder(Map<String, Object> par) {
        String userId = (String) par.get("userId");
        String id = (String) par.get("id");
        Integer version = (Integer) par.get("version");
        JlMtaskOrder order = jlMtaskOrderDao.queryTaskOrderById(id);
        if ("2".equals(order.getShowFlag())) {//不是 上架状态
            return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_ONLINE.getMsg(), ExceptionMsgEnum.ORDER_STATUS_IS_NOT_ONLINE.getCode());
        }
        order.setShowFlag("2");
        order.setUpdateBy(userId);
        order.setUpdateDate(new Date());
        order.setVersion(version);
        int i = jlMtaskOrderDao.updateOrder(order);
        if (i == 0) {
            return MtopResult.of(ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getMsg(), ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getCode());
        }
        return MtopResult.SUCCESS;
    }
}
