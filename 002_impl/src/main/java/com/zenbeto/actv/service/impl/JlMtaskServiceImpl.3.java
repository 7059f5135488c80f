package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.JlMtaskService;
import com.zenbeto.base.service.BillNoService;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskMsg;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderDetail;
import com.zenbeto.cmn.domain.JlMtaskQuestion;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlSrvControl;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;
import com.zenbeto.phoenix.utils.UuidUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class JlMtaskServiceImpl implements JlMtaskService {
	

	@Autowired
    private SysUserDao sysUserDao;

    @Autowired
    private JlMtaskDao jlMtaskDao;

    @Resource
    private BillNoService billNoService;
    
    private List<JlMtaskOrderDetail> getOrderDetailList(String taskNo,String orderNo,Integer num,Date startTime,Date endTime,String userId,String status){
    	List<JlMtaskOrderDetail> list = new ArrayList<>();
    	long second = endTime.getTime()-startTime.getTime();
    	int interval = (int) (second/num);
    	Calendar c = Calendar.getInstance();
    	c.setTime(startTime);
    	for(int i=0;i<num;i++){
    		if(i>0) {
    			c.add(Calendar.MILLISECOND, interval);
    		}
    		Date startDate = c.getTime();
    		JlMtaskOrderDetail dtl = createOrderDtl(taskNo,orderNo,1,startDate,endTime,userId,status);
    		list.add(dtl);
    	}
    	return list;
    }
    
    private JlMtaskOrderDetail createOrderDtl(String taskNo,String orderNo,Integer orderNum,Date startTime,
    		Date endTime,String createBy,String status) {
    	JlMtaskOrderDetail dtl = new JlMtaskOrderDetail();
		dtl.setId(UuidUtil.uuid());
		dtl.setTaskNo(taskNo);
		dtl.setOrderNo(orderNo);
		dtl.setOrderNum(orderNum);
		dtl.setLeftNum(orderNum);
		dtl.setStartTime(startTime);
		dtl.setEndTime(endTime);
		dtl.setOrderStatus(status);
		dtl.setIsExtr("0");
		dtl.setCreateBy(createBy);
		dtl.setCreateDate(new Date());
		dtl.setVersion(0);
		return dtl;
    }

    private JlMtaskOrder createOrder(String taoPass,Integer num,String showFlag,int idx,
    		String startTime,String endTime,String userId,String taskNo,String publishDateStr,String mainTaskType) {
        String prefix = "BD";
        if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
            prefix = "BR";
        }
        MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"),
                "2", 5, prefix);
        String orderNo = (String) result.getData();
		JlMtaskOrder order = new JlMtaskOrder();
		order.setId(UuidUtil.uuid());
		order.setTaskNo(taskNo);
		order.setOrderNo(orderNo);
		order.setOrderNum(num);
		order.setLeftNum(num);
		order.setFinishNum(0);
		order.setSearchKeyword(taoPass);
		
		Date startDate = DateHelper.parseDate(publishDateStr+" "+startTime, "yyyy-MM-dd HH:mm");
		Date endDate = DateHelper.parseDate(publishDateStr+" "+endTime, "yyyy-MM-dd HH:mm");
		order.setShowFlag(showFlag);
		order.setIdx(idx);
		order.setStartTime(startDate);
		order.setEndTime(endDate);
		order.setCreateBy(userId);
		order.setCreateDate(new Date());
		return order;
    }

    private JlMtaskOrder createOrder(JSONObject js,String userId,String taskNo,String publishDateStr,String mainTaskType) {
		String keyword = js.getString("keyword");
		String keyword2 = js.getString("keyword2");
		String codePhoto = js.getString("codePhoto");
		Integer num = js.getInteger("num");
		String startTime = js.getString("startTime");
		String endTime = js.getString("endTime");
		String photos = js.getString("photos");
		String content = js.getString("content");
		String enterDesc = js.getString("enterDesc");
	    String prefix = "BD";
        if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
            prefix = "BR";
        }
        MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"),
                "2", 5, prefix);
        String orderNo = (String) result.getData();
		JlMtaskOrder order = new JlMtaskOrder();
		order.setId(UuidUtil.uuid());
		order.setTaskNo(taskNo);
		order.setOrderNo(orderNo);
		order.setOrderNum(num);
		order.setLeftNum(num);
		order.setFinishNum(0);
		order.setSearchKeyword(keyword);
		order.setContent(content);
		order.setPhotoInfo(photos);
		order.setEnterDesc(enterDesc);
		
		Date startDate = DateHelper.parseDate(publishDateStr+" "+startTime, "yyyy-MM-dd HH:mm");
		Date endDate = DateHelper.parseDate(publishDateStr+" "+endTime, "yyyy-MM-dd HH:mm");
		order.setStartTime(startDate);
		order.setEndTime(endDate);
		order.setCreateBy(userId);
		order.setCreateDate(new Date());
		order.setCodePhoto(codePhoto);
		order.setSearchKeyword2(keyword2);
		order.setShowFlag("1");
		order.setVersion(0);
		return order;
    }

    @Transactional
    @Override
	public MtopResult fourthSave(Map<String, Object> par) {
		
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		
		String creditFlag = (String)par.get("creditFlag");
		String openFlag = (String)par.get("openFlag");
		String newcomerFlag = (String)par.get("newcomerFlag");
		String quesFlag = (String)par.get("quesFlag");
		String quesInfo = (String)par.get("quesInfo");
		String receiveFlag = (String)par.get("receiveFlag");
		String sendType = (String)par.get("sendType");
		String remark = (String)par.get("remark");
		String countyFlag = (String)par.get("countyFlag");
		String likeFlag = (String)par.get("likeFlag");
		String msgFlag = (String)par.get("msgFlag");
		String msgInfo = (String)par.get("msgInfo");
		String validFlag = (String)par.get("validFlag");
		
		
		
		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		if("0".equals(assets.getVip()) && ("1".equals(creditFlag) || "1".equals(openFlag) || "1".equals(newcomerFlag)
				|| "1".equals(quesFlag) || "1".equals(receiveFlag) || "1".equals(countyFlag))) {
			return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(),ExceptionMsgEnum.VIP_ERROR.getCode());
		}
		
		SysUser user = sysUserDao.querySysUserById(userId);
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
		String stepStr = extr.getStep();
		if(StringUtils.isNotEmpty(stepStr)) {
			Integer step = Integer.parseInt(stepStr);
			if(step<5) {
				extr.setStep(BizConstant.TASK_STEP_5);
			}
		}else {
			extr.setStep(BizConstant.TASK_STEP_5);
		}
		extr.setNewStep(BizConstant.TASK_STEP_5);
		jlMtaskDao.saveOrUpdate(extr, id);
		
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		service.setCreditFlag(creditFlag);
		service.setQuesFlag(quesFlag);
		service.setQuesInfo(quesInfo);
		service.setRemark(remark);
		service.setReceiveFlag(receiveFlag);
		service.setSendType(sendType);
		service.setLikeFlag(likeFlag);
		service.setMsgFlag(msgFlag);
		service.setMsgInfo(msgInfo);
		service.setValidFlag(validFlag);
		
		JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);
		limit.setOpenFlag(openFlag);
		limit.setNewcomerFlag(newcomerFlag);
		limit.setCountyFlag(countyFlag);
		jlMtaskDao.saveOrUpdate(limit, id);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String taskNo = task.getTaskNo();
		jlMtaskDao.deleteQuestionByTaskNo(taskNo);
		jlMtaskDao.deleteMsgByTaskNo(taskNo);
		List<JlMtaskQuestion> list = new ArrayList<>();
		if("1".equals(quesFlag)) {
			JSONArray ja = JSON.parseArray(quesInfo);
			for(int i=0;i<ja.size();i++) {
				JSONObject js = ja.getJSONObject(i);
				JlMtaskQuestion order = createQues(js,userId,taskNo);
				list.add(order);
			}
		}
		if(list.size()>0) {
			jlMtaskDao.saveQues(list);
		}
		List<JlMtaskMsg> ls = new ArrayList<>();
		if("1".equals(msgFlag)) {
			JSONArray ja = JSON.parseArray(msgInfo);
			for(int i=0;i<ja.size();i++) {
				String message = ja.getString(i);
				JlMtaskMsg msg = createMsg(message,userId,taskNo);
				ls.add(msg);
			}
		}
		if(ls.size()>0) {
			jlMtaskDao.saveMsg(ls);
		}
		
		JlSrvControl control = jlMtaskDao.querySrvControlById(id);
		if(control == null) {
			control = new JlSrvControl();
			control.setTaskNo(taskNo);
			control.setCreateBy(userId);
			control.setCreateDate(new Date());
			control.setVersion(0);
		}else {
			control.setUpdateBy(userId);
			control.setUpdateDate(new Date());
		}
		if (StringUtils.isEmpty(openFlag) || "0".equals(openFlag)) {
			control.setOpenFlag("0");
		}else {
			control.setOpenFlag("1");
		}
		if (StringUtils.isEmpty(countyFlag) || "0".equals(countyFlag)) {
			control.setCountryFlag("0");
		}else {
			control.setCountryFlag("1");
		}
		if (StringUtils.isEmpty(newcomerFlag) || "0".equals(newcomerFlag)) {
			control.setNewcomerFlag("0");
		}else {
			control.setNewcomerFlag("1");
		}
		jlMtaskDao.saveOrUpdate(control, id);
		
		
		calculateFee(task, service, limit, user, list.size(), ls.size());
		jlMtaskDao.saveOrUpdate(service, id);
		return MtopResult.of(task);
	}

	private JlMtaskMsg createMsg(String message, String userId, String taskNo) {
		JlMtaskMsg msg = new JlMtaskMsg();
		msg.setId(UuidUtil.uuid());
		msg.setTaskNo(taskNo);
		msg.setMessage(message);
		msg.setCreateBy(userId);
		msg.setCreateDate(new Date());
		msg.setVersion(0);
		msg.setStatus(BizConstant.QUES_STATUS_0);
		return msg;
	}

	

}
