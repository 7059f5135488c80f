package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlMtaskOrderOprDao;
import com.zenbeto.actv.dao.JlShopDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.GiftTaskService;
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
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
	private JlShopDao jlShopDao;
	
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;
	@Resource
	private JlFundsDetailDao fundsDetailDao;
	@Autowired
	private JlMtaskOrderOprDao oprDao;
	@Resource
	private BillNoService billNoService;
	
	
	@Override
	public MtopResult addBonus(Map<String, Object> par) {
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		String taskNo = (String)par.get("taskNo");
		BigDecimal bounty = (BigDecimal)par.get("bounty");
		Long leftNum = (Long)par.get("leftNum");
		Integer version = (Integer)par.get("version");
		
		BigDecimal totalBounty = bounty.multiply(new BigDecimal(leftNum));
		
		
		JlMtaskSrv srv = jlMtaskDao.queryTaskServiceById(id);
		BigDecimal orgBounty = srv.getAddBonus();
		if(orgBounty == null){
			orgBounty = BigDecimal.ZERO;
		}
		orgBounty = orgBounty.add(bounty);
		srv.setAddBonus(orgBounty);
		srv.setVersion(version);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String showType = task.getShowType();
		String configType = "0";
		if (BizConstant.SHOW_TYPE_4.equals(showType)) {
			configType = "1";
		}
		String agentType = "0";
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(task.getAgentId())){
			agentType = "1";
		}
		Map<String, Object> map = getBrokerageInfo(1, agentType, configType, task.getMainTaskType(), task.getPlatform(),"1", "2", null, task.getAgentId());   
        
		BigDecimal svipBrokerage = (BigDecimal)map.get("svipBrokerage");
		BigDecimal vipBrokerage = (BigDecimal)map.get("vipBrokerage");
		BigDecimal normalBrokerage = (BigDecimal)map.get("normalBrokerage");
		
		srv.setSvipBounty(svipBrokerage.multiply(bounty));
		srv.setVipBounty(vipBrokerage.multiply(bounty));
		srv.setNorBounty(normalBrokerage.multiply(bounty));
		
		int i = jlMtaskDao.saveOrUpdate(srv, id);
		if(i == 0){
			return MtopResult.of(ExceptionMsgEnum.TASK_ALERADY_ADDBONUS.getMsg(),ExceptionMsgEnum.TASK_ALERADY_ADDBONUS.getCode());
		}
		//商家余额变更
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		BigDecimal balance = assets.getBalance();
		if(totalBounty.compareTo(BigDecimal.ZERO) < 0){
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
		}
		
		if((balance==null||balance.compareTo(totalBounty)<0)){
			return MtopResult.of(ExceptionMsgEnum.BALANCE_NOT_ENOUGH.getMsg(),ExceptionMsgEnum.BALANCE_NOT_ENOUGH.getCode());
		}
		
		balance = balance.subtract(totalBounty);
		assets.setBalance(balance);
		sysUserDao.updateAssets(assets);
		SysUser user = sysUserDao.querySysUserById(userId);
		//流水记录
		String content = "任务(1_)进行加赏，每单2_元，共3_单，总花费4_元".replace("1_", taskNo).replace("2_", bounty.toString()).replace("3_", leftNum.toString()).replace("4_", totalBounty.toString()); 
		fundsDetailDao.addFundsDtl(userId,user.getUserType(), totalBounty, balance, content, "1", "3", "1", content, id, user.getAgentId(),userId);
		
		jlMtaskOrderDao.updateOrderBounty(par);
		//平台余额变更
		String agentId = user.getAgentId();
		SysUser agent = sysUserDao.querySysUserById(agentId);
		if(agent!=null && "3".equals(agent.getUserType()))
		{
			assets = sysUserDao.queryUserAssetsById(agentId);
			balance = assets.getBalance();
			if(totalBounty.compareTo(BigDecimal.ZERO) < 0){
				return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
			}
			
			if((balance==null||balance.compareTo(totalBounty)<0)){
				return MtopResult.of(ExceptionMsgEnum.SITE_BALANCE_NOT_ENOUGH.getMsg(),ExceptionMsgEnum.SITE_BALANCE_NOT_ENOUGH.getCode());
			}
			
			balance = balance.subtract(totalBounty);
			assets.setBalance(balance);
			sysUserDao.updateAssets(assets);
			//流水记录
			content = "商家(5_)对任务(1_)进行加赏，每单2_元，共3_单，总花费4_元".replace("5_",user.getUserCode()).replace("1_", taskNo).replace("2_", bounty.toString()).replace("3_", leftNum.toString()).replace("4_", totalBounty.toString()); 
			fundsDetailDao.addFundsDtl(agentId,agent.getUserType(), totalBounty, balance, content, "1", "3", "1", content, id, user.getAgentId(),agentId);
		}
		//返回结果
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("bounty", bounty);
		result.put("leftNum", leftNum);
		result.put("totalBounty", totalBounty);
		return MtopResult.of(result);
	}
	
	@Override
	public MtopResult initAddBonusPage(Map<String, Object> par) {
		Map<String,Object> result = new HashMap<String,Object>();
		long c = jlMtaskOrderDao.queryLeftOrderByTaskNo(par);
		result.put("leftNum", c);
		return MtopResult.of(result);
	}
	@Override
	public MtopResult initTaskOrderOprPage(Map<String, Object> par) {
		Map<String,Object> result = new HashMap<String,Object>();
		//任务详情
		Map<String, Object> task = jlMtaskDao.queryTaskInfo(par);
		List<SysDict> list = SysCacheUtils.getDictList("opr_status");
		result.put("taskInfo", task);
		result.put("status", list);
		return MtopResult.of(result);
	}
	@Override
	public MtopResult queryTaskOrderOprList(Map<String, Object> par) {
		Map<String,Object> result = new HashMap<String,Object>();
		Integer pageSize = (Integer)par.get("pageSize");
		Integer pageNo = (Integer)par.get("pageNo");
		 Page page = PageHelper.startPage(pageNo, pageSize, true);
		List<Map<String,Object>> list = oprDao.queryTaskOrderOprList(par);
		result.put("list", list);
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}
	
	@Override
	public MtopResult initTaskPage(Map<String, Object> par) {
		Map<String,Object> result = new HashMap<String,Object>();
		List<SysDict> list = SysCacheUtils.getDictList("task_status");
		Map<String,Object> map = jlMtaskDao.queryTaskNum(par);
		
		//任务状态
		List<Map<String,Object>> ls = new ArrayList<Map<String,Object>>();
		Map<String,Object> tmp = new HashMap<String,Object>();
		tmp.put("label", "所有活动("+map.get("totalNum")+")");
		tmp.put("value", "7");
		
		ls.add(tmp);
		Map<String, String> keyMap = getKeyMap();
		for(SysDict dict : list){
			String value = dict.getValue();
			String key = keyMap.get(value);
			Long num = (Long)map.get(key);
			String label = dict.getLabel()+"("+num+")";
			tmp = new HashMap<String,Object>();
			tmp.put("label", label);
			tmp.put("value", value);
			ls.add(tmp);
		}
		result.put("statusList", ls);
		//任务类型
		String mainTaskType = (String)par.get("mainTaskType");
		String userId = (String)par.get("userId");
		List<Map<String, Object>> lst = jlShopDao.queryPlatformList(userId);
		for(Map<String, Object> m : lst){
			String platfrom = (String)m.get("value");
			String taskType = "task_type_"+mainTaskType+"_"+platfrom;;
			List<SysDict> l = SysCacheUtils.getDictList(taskType);
			m.put("children", l);
		}
		result.put("platformStatus", lst);
		return MtopResult.of(result);
	}
	
	/**
	 * 获取key映射
	 */
	private Map<String,String> getKeyMap(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("0", "oprNum");
		map.put("1", "auditNum");
		map.put("2", "backNum");
		map.put("3", "onlineNum");
		map.put("4", "finishNum");
		map.put("5", "cancelNum");
		map.put("6", "offlineNum");
		return map;
	}
	
	public MtopResult queryPlatformList(Map<String,Object> par){
		String mainTaskType = (String)par.get("mainTaskType");
		String userId = (String)par.get("userId");
		List<Map<String, Object>> list = jlShopDao.queryPlatformList(userId);
		for(Map<String, Object> map : list){
			String platfrom = (String)map.get("value");
			String taskType = "task_type_"+mainTaskType+"_"+platfrom;;
			List<SysDict> ls = SysCacheUtils.getDictList(taskType);
			map.put("children", ls);
		}
		return MtopResult.of(list);
	}
	
	
	public MtopResult getFirstTaskInfo(Map<String,Object> par){
		String id = (String)par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String,Object> map = jlMtaskDao.queryFirstTaskInfo(par);
		
		return MtopResult.of(map);
		
	}
	
	public MtopResult getSecondTaskInfo(Map<String,Object> par){
		String id = (String)par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String,Object> map = jlMtaskDao.querySecondTaskInfo(par);
		String taskNo = (String)map.get("taskNo");
		List<Map<String,Object>> ls = new ArrayList<Map<String,Object>>();
		List<JlMtaskAttach> list = jlMtaskDao.queryAttachByTaskNo(taskNo);
		for(JlMtaskAttach attach : list){
			Map<String,Object> tmp = new HashMap<String,Object>();
			tmp.put("goodsName", attach.getGoodsName());
			tmp.put("goodsUrl", attach.getGoodsUrl());
			tmp.put("goodsPhoto", attach.getGoodsPhoto());
			tmp.put("specFlag", attach.getSpecFlag());
			tmp.put("specDesc", attach.getSpecDesc());
			tmp.put("goodsPrice", attach.getGoodsPrice());
			tmp.put("actualAmt", attach.getActualAmt());
			tmp.put("buyNum", attach.getBuyNum());
			ls.add(tmp);
		}
		map.put("goodsList", ls);
		return MtopResult.of(map);
	}
	
	public MtopResult getThridTaskInfo(Map<String,Object> par){
		String id = (String)par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String,Object> map = jlMtaskDao.queryThridTaskInfo(par);
		String normalEvalInfo = (String)map.get("normalEvalInfo");
		String taoPassInfo = (String)map.get("taoPassInfo");
		String keywordsInfo = (String)map.get("keywordsInfo");
		String keywordEvalInfo = (String)map.get("keywordEvalInfo");
		String photoEvalInfo = (String)map.get("photoEvalInfo");
		String wordEvalInfo = (String)map.get("wordEvalInfo");
		String goodsPosition = (String)map.get("goodsPosition");
		String provinceInfo = (String)map.get("provinceInfo");
		String preferInfo = (String)map.get("preferInfo");
		String compInfo = (String)map.get("compInfo");
		
		JSONArray compInfoJS = JSON.parseArray(compInfo);
		
		
		JSONObject taoPassInfoJS = JSON.parseObject(taoPassInfo);
		JSONArray keywordsInfoJS = JSON.parseArray(keywordsInfo);
		JSONArray keywordEvalInfoJS = JSON.parseArray(keywordEvalInfo);
		JSONArray photoEvalInfoJS = JSON.parseArray(photoEvalInfo);
		JSONArray wordEvalInfoJS = JSON.parseArray(wordEvalInfo);
		JSONArray goodsPositionJS = JSON.parseArray(goodsPosition);
		JSONArray provinceInfoJS = JSON.parseArray(provinceInfo);
		JSONArray preferInfoJS = JSON.parseArray(preferInfo);
		JSONArray normalEvalInfoJS = JSON.parseArray(normalEvalInfo);
		
		map.put("normalEvalInfo", normalEvalInfoJS);
		map.put("taoPassInfo", taoPassInfoJS);
		map.put("keywordsInfo", keywordsInfoJS);
		map.put("keywordEvalInfo", keywordEvalInfoJS);
		map.put("photoEvalInfo", photoEvalInfoJS);
		map.put("wordEvalInfo", wordEvalInfoJS);
		map.put("goodsPosition", goodsPositionJS);
		map.put("provinceInfo",provinceInfoJS);
		map.put("preferInfo", preferInfoJS);
		map.put("compInfo", compInfoJS);
		
		Date date = new Date();
		map.put("publishDate", date);
		map.put("payDate", DateHelper.addDate(date, 1l));
		
		return MtopResult.of(map);
	}
	
	
	public MtopResult getFourthTaskInfo(Map<String,Object> par){
		String id = (String)par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String,Object> map = jlMtaskDao.queryFourthTaskInfo(par);
		String quesInfoStr = (String)map.get("quesInfo");
		JSONArray quesInfo = JSON.parseArray(quesInfoStr);
		map.put("quesInfo", quesInfo);
		String msgInfo = (String)map.get("msgInfo");
		if(StringUtils.isNotEmpty(msgInfo)){
			JSONArray msgInfoJson = JSON.parseArray(msgInfo);
			map.put("msgInfo", msgInfoJson);
		}
		
		return MtopResult.of(map);
	}
	
	public MtopResult saveTask(Map<String,Object> par){
		String id = (String)par.get("id");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		JlMtask task = jlMtaskDao.queryTaskById(id);
		task.setId(null);
		Date date = new Date();
		String orgTaskNo = task.getTaskNo();
		MtopResult result = billNoService.getBillNo(DateHelper.formatDate(date, "yyyyMMdd"), "2", 5, "TL");
		String billNo = (String)result.getData();
		task.setTaskNo(billNo);
		task.setCreateDate(date);
		task.setVersion(0);
		task.setPublishDate(date);
		task.setPayDate(date);
		task.setStatus(BizConstant.TASK_STATUS_0);
		
		String shopId = task.getShopId();
		JlShop shop = jlShopDao.queryShopById(shopId);
		if(shop == null){
			 return MtopResult.of(ExceptionMsgEnum.SHOP_IS_DELETE.getMsg(),ExceptionMsgEnum.SHOP_IS_DELETE.getCode());
		}
		task.setShopName(shop.getShopName());
		
		String newId = jlMtaskDao.saveOrUpdate(task);
		List<JlMtaskAttach> ls = jlMtaskDao.queryAttachByTaskNo(orgTaskNo);
		for(JlMtaskAttach attach : ls){
			attach.setId(UuidUtil.uuid());
			attach.setTaskNo(billNo);
			attach.setCreateDate(date);
		}
		if(ls.size() > 0){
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
		limit.setId(null);
		limit.setCreateDate(date);
		limit.setVersion(0);
		limit.setTaskNo(billNo);
		jlMtaskDao.saveOrUpdate(limit, newId);
		
		return MtopResult.of(task);
	}
	
	public MtopResult deleteTask(Map<String,Object> par){
		String id = (String)par.get("id");
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if(!"0".equals(task.getStatus())){
			return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(),ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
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
		List<SysDict> list = SysCacheUtils.getDictList("order_type");
		return MtopResult.of(list);
	}
	@Override
	public MtopResult cancelOrder(Map<String, Object> par) {
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		Integer version = (Integer)par.get("version");
		JlMtaskOrder order = jlMtaskOrderDao.queryTaskOrderById(id);
		if("2".equals(order.getShowFlag())){
			return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_ONLINE.getMsg(),ExceptionMsgEnum.ORDER_STATUS_IS_NOT_ONLINE.getCode());
		}
		order.setShowFlag("2");
		order.setUpdateBy(userId);
		order.setUpdateDate(new Date());
		order.setVersion(version);
		int i = jlMtaskOrderDao.updateOrder(order);
		if(i == 0){
			return MtopResult.of(ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getMsg(),ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getCode());
		}
		
		return MtopResult.SUCCESS;
	}
	
}
