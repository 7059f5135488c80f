package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.GiftTaskService;
import com.zenbeto.base.service.BillNoService;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderDetail;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlSrvControl;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class GiftTaskServiceImpl implements GiftTaskService {
    @Autowired
    private SysUserDao sysUserDao;
    @Autowired
    private JlMtaskDao jlMtaskDao;
    @Autowired
    private JlMtaskOrderDao jlMtaskOrderDao;
    @Resource
    private BillNoService billNoService;

    /**
     * 商家修改任务
     */
    @Override
    public MtopResult thridSave(Map<String, Object> par) {
        String userId = (String) par.get("userId");
        String id = (String) par.get("id");
        String searchType = (String) par.get("searchType");
        String publishType = (String) par.get("publishType");
        String publishDateStr = (String) par.get("publishDate");
        String normalEvalFlag = (String) par.get("normalEvalFlag");
        String normalEvalInfo = (String) par.get("normalEvalInfo");
        String keywordEvalFlag = (String) par.get("keywordEvalFlag");
        String keywordsInfo = (String) par.get("keywordsInfo");
        String keywordEvalInfo = (String) par.get("keywordEvalInfo");
        String photoEvalFlag = (String) par.get("photoEvalFlag");
        String photoEvalInfo = (String) par.get("photoEvalInfo");
        String wordEvalFlag = (String) par.get("wordEvalFlag");
        String wordEvalInfo = (String) par.get("wordEvalInfo");
        String chatFlag = (String) par.get("chatFlag");
        String sortType = (String) par.get("sortType");
        Integer receiverNum = (Integer) par.get("receiverNum");
        String location = (String) par.get("location");
        String remark = (String) par.get("remark");
        BigDecimal startPrice = (BigDecimal) par.get("startPrice");
        BigDecimal endPrice = (BigDecimal) par.get("endPrice");
        Integer salesNum = (Integer) par.get("salesNum");
        String goodsPosition = (String) par.get("goodsPosition");
        String repeatType = (String) par.get("repeatType");
        String memberLevel = (String) par.get("memberLevel");
        String naughtyValue = (String) par.get("naughtyValue");
        String provinceFlag = (String) par.get("provinceFlag");
        String provinceInfo = (String) par.get("provinceInfo");
        String gender = (String) par.get("gender");
        String ageRange = (String) par.get("ageRange");
        String costType = (String) par.get("costType");
        String preferFlag = (String) par.get("preferFlag");
        String preferInfo = (String) par.get("preferInfo");
        Integer totalNum = (Integer) par.get("totalNum");
        String depthBrowseFlag = (String) par.get("depthBrowseFlag");
        String topic = (String) par.get("topic");
        String answer = (String) par.get("answer");
        String compInfo = (String) par.get("compInfo");
        String taoPassInfo = (String) par.get("taoPassInfo");
        String payDate = (String) par.get("payDate");
        String province = (String) par.get("province");
        String city = (String) par.get("city");
        String buyType = (String) par.get("buyType");
        String merryFlag = (String) par.get("merryFlag");
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)
                || StringUtils.isEmpty(searchType) || StringUtils.isEmpty(publishType)
                || ((StringUtils.isEmpty(normalEvalFlag) && StringUtils.isEmpty(keywordEvalFlag) && StringUtils.isEmpty(photoEvalFlag)))
                || StringUtils.isEmpty(chatFlag) || StringUtils.isEmpty(sortType))
            return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
        SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
        if("0".equals(assets.getVip()) && ("1".equals(repeatType) || "1".equals(depthBrowseFlag) || "1".equals(provinceFlag) || "1".equals(gender) || "1".equals(preferFlag)))
            return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(), ExceptionMsgEnum.VIP_ERROR.getCode());
        //更新jl_mtask
        JlMtask task = jlMtaskDao.queryTaskById(id);
        task.setSearchType(searchType);
        String tasktype = task.getTaskType();
        if("3".equals(tasktype))
            publishType = BizConstant.PUBLISH_TYPE_1; //此类任务只需要立即发布
        task.setPublishType(publishType);
        task.setPublishDate(DateHelper.parseDate(publishDateStr, "yyyy-MM-dd"));
        task.setTotalNum(totalNum);
        if (StringUtils.isNotEmpty(payDate) && "2,4,5,8".contains(task.getTaskType()))
            task.setPayDate(DateHelper.parseDate(payDate, "yyyy-MM-dd"));
        else
            task.setPayDate(task.getPayDate());
        jlMtaskDao.saveOrUpdate(task);
        String taskNo = task.getTaskNo();
        //删除原有的订单&订单详情
        jlMtaskOrderDao.deleteOrderByTaskNo(taskNo);
        jlMtaskOrderDao.deleteOrderDetailByTaskNo(taskNo);
        List<JlMtaskOrder> list = new ArrayList<>();
        List<JlMtaskOrderDetail> lst = new ArrayList<>();
        if ("1".equals(normalEvalFlag)) {
            String taskType = task.getTaskType();
            if ("7".equals(taskType)) {
                //淘口令任务
                JSONObject js = JSON.parseObject(taoPassInfo);
                String taoPass = js.getString("orgTaoPass");
                Integer num = js.getInteger("num");
                String startTime = js.getString("startTime");
                String endTime = js.getString("endTime");
                JlMtaskOrder order = createOrder(taoPass, num, "1", 0, startTime, endTime, userId, taskNo, publishDateStr);
                order.setOrderType(BizConstant.ORDER_TYPE_0);
                list.add(order);
                //立即发布时 创建详情
                if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
                    JlMtaskOrderDetail dtl = createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                    lst.add(dtl);
                }
                else{
                    //均匀发布时，连续下单数量*单数个详情
                    List<JlMtaskOrderDetail> orderDtlLst = getOrderDetailList(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                    lst.addAll(orderDtlLst);
                }
                JSONArray ja = js.getJSONArray("numList");
                for (int i = 0; i < ja.size(); i++) {
                    Integer number = ja.getInteger(i);
                    order = createOrder("", number, "0", i + 1, startTime, endTime, userId, taskNo, publishDateStr);
                    order.setOrderType(BizConstant.ORDER_TYPE_0);
                    list.add(order);
                    //立即发布时 创建详情
                    if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
                        JlMtaskOrderDetail dtl = createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "1");
                        lst.add(dtl);
                    }
                    else{
                        //均匀发布时，连续下单数量*单数个详情
                        List<JlMtaskOrderDetail> orderDtlLst = getOrderDetailList(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "1");
                        lst.addAll(orderDtlLst);
                    }
                }
            }
            else {
                //常规买家评价
                JSONArray ja = JSON.parseArray(normalEvalInfo);
                for (int i = 0; i < ja.size(); i++) {
                    JSONObject js = ja.getJSONObject(i);
                    JlMtaskOrder order = createOrder(js, userId, taskNo, publishDateStr);
                    order.setOrderType(BizConstant.ORDER_TYPE_0);
                    list.add(order);
                    //立即发布时 创建详情
                    if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
                        JlMtaskOrderDetail dtl = createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                        lst.add(dtl);
                    }
                    else{
                        //均匀发布时，连续下单数量*单数个详情
                        List<JlMtaskOrderDetail> orderDtlLst = getOrderDetailList(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                        lst.addAll(orderDtlLst);
                    }
                }
            }
        }
        if ("1".equals(keywordEvalFlag)) {
            JSONArray ja = JSON.parseArray(keywordEvalInfo);
            for (int i = 0; i < ja.size(); i++) {
                JSONObject js = ja.getJSONObject(i);
                JlMtaskOrder order = createOrder(js, userId, taskNo, publishDateStr);
                order.setKeywordInfo(keywordsInfo);
                order.setOrderType(BizConstant.ORDER_TYPE_1);
                list.add(order);
                //立即发布时 创建详情
                if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
                    JlMtaskOrderDetail dtl = createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                    lst.add(dtl);
                }
                else{
                    //均匀发布时，连续下单数量*单数个详情
                    List<JlMtaskOrderDetail> orderDtlLst = getOrderDetailList(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                    lst.addAll(orderDtlLst);
                }
            }
        }
        if ("1".equals(photoEvalFlag)) {
            JSONArray ja = JSON.parseArray(photoEvalInfo);
            for (int i = 0; i < ja.size(); i++) {
                JSONObject js = ja.getJSONObject(i);
                JlMtaskOrder order = createOrder(js, userId, taskNo, publishDateStr);
                order.setOrderType(BizConstant.ORDER_TYPE_2);
                list.add(order);
                //立即发布时 创建详情
                if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
                    JlMtaskOrderDetail dtl = createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                    lst.add(dtl);
                }
                else{
                    //均匀发布时，连续下单数量*单数个详情
                    List<JlMtaskOrderDetail> orderDtlLst = getOrderDetailList(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                    lst.addAll(orderDtlLst);
                }
            }
        }
        if ("1".equals(wordEvalFlag)) {
            JSONArray ja = JSON.parseArray(wordEvalInfo);
            for (int i = 0; i < ja.size(); i++) {
                JSONObject js = ja.getJSONObject(i);
                JlMtaskOrder order = createOrder(js, userId, taskNo, publishDateStr);
                order.setOrderType(BizConstant.ORDER_TYPE_3);
                list.add(order);
                //立即发布时 创建详情
                if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
                    JlMtaskOrderDetail dtl = createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                    lst.add(dtl);
                }
                else{
                    //均匀发布时，连续下单数量*单数个详情
                    List<JlMtaskOrderDetail> orderDtlLst = getOrderDetailList(taskNo, order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
                    lst.addAll(orderDtlLst);
                }
            }
        }
        if (list.size() > 0)
            jlMtaskOrderDao.batchSave(list);
        if (lst.size() > 0)
            jlMtaskOrderDao.batchSaveOrderDetail(lst);

        //更新extr
        JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
        extr.setGoodsPriceStart(startPrice);
        extr.setGoodsPriceEnd(endPrice);
        extr.setLocation(location);
        extr.setReceiverNum(receiverNum);
        extr.setRemark(remark);
        extr.setSalesNum(salesNum);
        extr.setSortType(sortType);
        extr.setBuyType(buyType);
        String stepStr = extr.getStep();
        if(StringUtils.isNotEmpty(stepStr)){
            Integer step = Integer.parseInt(stepStr);
            if(step < 4){
                extr.setStep(BizConstant.TASK_STEP_4);  //修改第4步
            }
        }
        else{
            extr.setStep(BizConstant.TASK_STEP_4);  //修改第4步
        }
        extr.setNewStep(BizConstant.TASK_STEP_4);
        extr.setGoodsPosition(goodsPosition);
        extr.setProvince(province);
        extr.setCity(city);
        jlMtaskDao.saveOrUpdate(extr, id);

        //更新task_limit
        JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);
        if(limit == null){
            limit = new JlMtaskLimit();
            limit.setCreateBy(userId);
            limit.setCreateDate(new Date());
            limit.setTaskNo(taskNo);
            limit.setVersion(0);
        }
        limit.setGender(gender);
        limit.setAgeRange(ageRange);
        limit.setMemberLevel(memberLevel);
        limit.setNaughtyValue(naughtyValue);
        limit.setPreferFlag(preferFlag);
        limit.setPreferInfo(preferInfo);
        limit.setProvinceFlag(provinceFlag);
        limit.setProvinceInfo(provinceInfo);
        limit.setRepeatType(repeatType);
        limit.setCostType(costType);
        limit.setMerryFlag(merryFlag);
        jlMtaskDao.saveOrUpdate(limit, id);

        //更新mtaskService
        JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
        service.setChatFlag(chatFlag);
        service.setNormalEvalFlag(normalEvalFlag);
        service.setNormalEvalInfo(normalEvalInfo);
        service.setKeywordEvalFlag(keywordEvalFlag);
        service.setKeywordInfo(keywordsInfo);
        service.setKeywordEvalInfo(keywordEvalInfo);
        service.setPhotoEvalFlag(photoEvalFlag);
        service.setPhotoEvalInfo(photoEvalInfo);
        service.setWordEvalFlag(wordEvalFlag);
        service.setWordEvalInfo(wordEvalInfo);
        service.setDepthBrowseFlag(depthBrowseFlag);
        service.setTopic(topic);
        service.setAnswer(answer);
        service.setCompareInfo(compInfo);
        service.setTaoPassInfo(taoPassInfo);
        jlMtaskDao.saveOrUpdate(service, id);

        //更新control
        JlSrvControl control = jlMtaskDao.querySrvControlById(id);
        if(control == null ){
            control = new JlSrvControl();
            control.setTaskNo(taskNo);
            control.setCreateBy(userId);
            control.setCreateDate(new Date());
            control.setVersion(0);
        }
        else{
            control.setUpdateBy(userId);
            control.setUpdateDate(new Date());
        }
        if(!StringUtils.isEmpty(repeatType) && !"0".equals(repeatType)){
            control.setRepeatFlag("1");
        }
        else{
            control.setRepeatFlag("0");
        }
        if(!StringUtils.isEmpty(memberLevel) && !"0".equals(memberLevel)){
            control.setMemberFlag("1");
        }
        else{
            control.setMemberFlag("0");
        }
        if(!StringUtils.isEmpty(naughtyValue) && !"0".equals(naughtyValue)){
            control.setPlatValueFlag("1");
        }
        else{
            control.setPlatValueFlag("0");
        }
        if(!StringUtils.isEmpty(provinceFlag) && !"0".equals(provinceFlag)){
            control.setProvinceFlag("1");
        }
        else{
            control.setProvinceFlag("0");
        }
        if(!StringUtils.isEmpty(gender) && !"0".equals(gender)){
            control.setGenderFlag("1");
        }
        else{
            control.setGenderFlag("0");
        }
        if(!StringUtils.isEmpty(ageRange) && !"0".equals(ageRange)){
            control.setAgeFlag("1");
        }
        else{
            control.setAgeFlag("0");
        }
        if(!StringUtils.isEmpty(costType) && !"0".equals(costType)){
            control.setCostFlag("1");
        }
        else{
            control.setCostFlag("0");
        }
        if(!StringUtils.isEmpty(preferFlag) && !"0".equals(preferFlag)){
            control.setPreferFlag("1");
        }
        else{
            control.setPreferFlag("0");
        }
        jlMtaskDao.saveOrUpdate(control, id);
        return MtopResult.of(task);
    }

    /**
     * 均摊订单详情
     */
    private List<JlMtaskOrderDetail> getOrderDetailList(String taskNo, String orderNo, Integer num, Date startTime, Date endTime, String userId, String status){
        List<JlMtaskOrderDetail> list = new ArrayList<>();
        long second = endTime.getTime() - startTime.getTime();
        int interval = (int)(second / num);
        Calendar c = Calendar.getInstance();
        c.setTime(startTime);
        for(int i = 0; i < num; i++){
            if(i > 0) c.add(Calendar.MILLISECOND, interval);
            Date startDate = c.getTime();
            JlMtaskOrderDetail dtl = createOrderDtl(taskNo, orderNo, 1, startDate, endTime, userId, status);
            list.add(dtl);
        }
        return list;
    }

        private JlMtaskOrderDetail createOrderDtl(String taskNo, String orderNo, Integer orderNum, Date startTime, Date endTime, String createBy, String status){
        JlMtaskOrderDetail dtl = new JlMtaskOrderDetail();
        dtl.setId(UuidUtil.uuid());
        dtl.setTaskNo(taskNo);
        dtl.setOrderNo(orderNo);
        dtl.setOrderNum(orderNum);
        dtl.setLeftNum(orderNum);
        dtl.setStartTime(startTime);
        dtl.setEndTime(endTime);
        dtl.setOrderStatus("0");  //默认发布状态
        dtl.setIsExtr("0");
        dtl.setCreateBy(createBy);
        dtl.setCreateDate(new Date());
        dtl.setVersion(0);
        return dtl;
    }
    private JlMtaskOrder createOrder(String taoPass, Integer num, String showFlag, int idx, String startTime, String endTime, String userId, String taskNo, String publishDateStr){
        MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "BL");
        String orderNo = (String) result.getData();
        JlMtaskOrder order = new JlMtaskOrder();
        order.setId(UuidUtil.uuid());
        order.setTaskNo(taskNo);
        order.setOrderNo(orderNo);
        order.setOrderNum(num);
        order.setLeftNum(num);
        order.setFinishNum(0);
        order.setSearchKeyword(taoPass);
        Date startDate = DateHelper.parseDate(publishDateStr + " " + startTime, "yyyy-MM-dd HH:mm");
        Date endDate = DateHelper.parseDate(publishDateStr + " " + endTime, "yyyy-MM-dd HH:mm");
        order.setShowFlag(showFlag);
        order.setIdx(idx);
        order.setStartTime(startDate);
        order.setEndTime(endDate);
        order.setCreateBy(userId);
        order.setCreateDate(new Date());
        return order;
    }

}
