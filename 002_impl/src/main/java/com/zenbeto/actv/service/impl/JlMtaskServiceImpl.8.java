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
import com.zenbeto.actv.service.JlMtaskService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.cmn.util.ConditionUtils;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class JlMtaskServiceImpl implements JlMtaskService {
	
	@Autowired
	private SysUserDao sysUserDao;
	@Autowired
	private JlMtaskDao jlMtaskDao;
	@Autowired
	private JlShopDao jlShopDao;
	@Autowired
	private JlMtaskOrderOprDao oprDao;
	@Resource
	private JlFundsDetailDao fundsDetailDao;
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;
	
	@Transactional
	public MtopResult addBonus(Map<String,Object> par){
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		String taskNo = (String) par.get("taskNo");
		BigDecimal bounty = (BigDecimal) par.get("bounty");
		Long leftNum = (Long) par.get("leftNum");
		Integer version = (Integer) par.get("version");
		
		BigDecimal totalBounty = bounty.multiply(new BigDecimal(leftNum));
		if(bounty.compareTo(BigDecimal.ZERO) < 0 || leftNum < 0 || totalBounty.compareTo(BigDecimal.ZERO) < 0){
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
		}
		//1.加赏
		JlMtaskSrv srv = jlMtaskDao.queryTaskServiceById(id);
		BigDecimal orgBounty = srv.getAddBonus();
		if(orgBounty == null){
			orgBounty = BigDecimal.ZERO;
		}
		orgBounty = orgBounty.add(bounty);
		srv.setAddBonus(orgBounty);
		srv.setVersion(version);
		
		//2.获取会员佣金
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String showType = task.getShowType();
		//普通任务
		String configType = "0";
		//春季任务
		if(BizConstant.SHOW_TYPE_4.equals(showType)){
			configType = "1";
		}
		//是否是平台设置
		String agentType = "0";
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(task.getAgentId())){
			agentType = "1";
		}
		Map<String, Object> map = getBrokerageInfo(1, agentType , configType, task.getMainTaskType(), task.getPlatform(), "1", "2", null, task.getAgentId());
		
		BigDecimal svipBrokerage = (BigDecimal) map.get("svipBrokerage");
		BigDecimal vipBrokerage = (BigDecimal) map.get("vipBrokerage");
		BigDecimal normalBrokerage = (BigDecimal) map.get("normalBrokerage");
		
		srv.setSvipBounty(svipBrokerage.multiply(bounty));
		srv.setVipBounty(vipBrokerage.multiply(bounty));
		srv.setNorBounty(normalBrokerage.multiply(bounty));
		
		int i = jlMtaskDao.saveOrUpdate(srv , id);
		if(i == 0){
			return MtopResult.of(ExceptionMsgEnum.TASK_ALERADY_ADDBONUS.getMsg(),ExceptionMsgEnum.TASK_ALERADY_ADDBONUS.getCode());
		}
		
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		BigDecimal balance = assets.getBalance();
		//商家资金账户扣款
		if(totalBounty.compareTo(BigDecimal.ZERO)<0){
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
		}
		if(balance == null || balance.compareTo(totalBounty) <0){
			return MtopResult.of(ExceptionMsgEnum.BALANCE_NOT_ENOUGH.getMsg(),ExceptionMsgEnum.BALANCE_NOT_ENOUGH.getCode());
		}
		balance = balance.subtract(totalBounty);
		assets.setBalance(balance);		
		sysUserDao.updateAssets(assets);
		SysUser user = sysUserDao.querySysUserById(userId);
		String content = "任务(1_)进行加赏，每单2_元，共3_单，总花费4_元";
		content = content.replace("1_", taskNo).replace("2_", bounty.toString()).replace("3_", leftNum.toString()).replace("4_", totalBounty.toString());
		fundsDetailDao.addFundsDtl(userId, user.getUserType() ,totalBounty, balance, content, "1", "3", "1", content, id, user.getAgentId() ,userId);
		//修改订单表的赏金
		jlMtaskOrderDao.updateOrderBounty(par);
		
		//3.站点账户扣款
		String agentId = user.getAgentId();
		SysUser agent = sysUserDao.querySysUserById(agentId);
		if(agent != null && "3".equals(agent.getUserType())){
			assets = sysUserDao.queryUserAssetsById(agentId);
			balance = assets.getBalance();
			//站点账户扣款
			if(totalBounty.compareTo(BigDecimal.ZERO)<0){
				return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
			}
			if(balance == null || balance.compareTo(totalBounty) <0){
				return MtopResult.of(ExceptionMsgEnum.SITE_BALANCE_NOT_ENOUGH.getMsg(),ExceptionMsgEnum.SITE_BALANCE_NOT_ENOUGH.getCode());
			}
			balance = balance.subtract(totalBounty);
			assets.setBalance(balance);		
			sysUserDao.updateAssets(assets);
			content = "商家(5_)对任务(1_)进行加赏，每单2_元，共3_单，总花费4_元";
			content = content.replace("5_", user.getUserCode()).replace("1_", taskNo).replace("2_", bounty.toString()).replace("3_", leftNum.toString()).replace("4_", totalBounty.toString());
			fundsDetailDao.addFundsDtl(agentId, agent.getUserType(), totalBounty, balance, content, "1", "3", "1", content, id, user.getAgentId(), agentId);
		}
		
		Map<String , Object> result = new HashMap<>();
		result.put("bounty", bounty);
		result.put("leftNum", leftNum);
		result.put("totalBounty", totalBounty);
		return MtopResult.of(result);
	}

	public MtopResult initAddBonusPage(Map<String,Object> par) {
		Map<String,Object> result = new HashMap<>();
		//查询剩余单量
		long c = jlMtaskOrderDao.queryLeftOrderByTaskNo(par);
		result.put("leftNum", c);
		return MtopResult.of(result);
	}

	public MtopResult initTaskOrderOprPage(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<String, Object>();
		//查询任务的详细信息
		Map<String, Object> task = jlMtaskDao.queryTaskInfo(par);
		//查询介入状态字典
		List<SysDict> list = SysCacheUtils.getDictList("opr_status");
		result.put("taskInfo", task);
		result.put("status", list);
		return MtopResult.of(result);
	}
	
	public MtopResult queryTaskOrderOprList(Map<String, Object> par) {
		Map<String,Object> result = new HashMap<>();
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		Page page = PageHelper.startPage(pageNo, pageSize,true);
		List<Map<String,Object>> list = oprDao.queryTaskOrderOprList(par);
		result.put("list", list);
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}

	public MtopResult initTaskPage(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<>();
		//查询平台类型的状态
		String mainTaskType = (String) par.get("mainTaskType");
		List<SysDict> list = SysCacheUtils.getDictList("task_status");
		
		Map<String, Object> map = jlMtaskDao.queryTaskNum(par);
		List<Map<String,Object>> ls = new ArrayList<>();
		//先添加查询所有的任务
		Map<String,Object> tmp = new HashMap<>();
		tmp.put("label", "所有活动"+"("+map.get("totalNum")+")");
		tmp.put("value", "7");
		ls.add(tmp);
		Map<String,String> keyMap = getKeyMap();
		//查询出各个状态的数量
		for (SysDict dict : list) {
			String value = dict.getValue();
			String key = keyMap.get(value);
			Long num = (Long) map.get(key);
			String label = dict.getLabel()+"("+num+")";
			tmp = new HashMap<>();
			tmp.put("label", label);
			tmp.put("value", value);
			ls.add(tmp);
		}
		result.put("statusList", ls);
		
		String userId = (String) par.get("userId");
		List<Map<String,Object>> lst = jlShopDao.queryPlatformList(userId);
		//查询各个平台的下拉列表
		for (Map<String, Object> m : lst) {
			String platfrom = (String) m.get("value");
			String taskType = "task_type_"+mainTaskType+"_"+platfrom;
			List<SysDict> l = SysCacheUtils.getDictList(taskType);
			m.put("children", l);
		}
		result.put("platformStatus", lst);
		return MtopResult.of(result);
	}

	private Map<String,String> getKeyMap(){
		Map<String,String> map = new HashMap<>();
		map.put("0", "oprNum");
		map.put("1", "auditNum");
		map.put("2", "backNum");
		map.put("3", "onlineNum");
		map.put("4", "finishNum");
		map.put("5", "cancelNum");
		map.put("6", "offlineNum");
		return map;
	}

	/**
	 * 发布任务查询第一步基本信息
	 */
	@Override
	public MtopResult getFirstTaskInfo(Map<String, Object> par) {
		String id = (String) par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String, Object> map = jlMtaskDao.queryFirstTaskInfo(par);
		return MtopResult.of(map);
	}

	/**
	 * 发布任务第二步查询信息
	 */
	@Override
	public MtopResult getSecondTaskInfo(Map<String, Object> par) {
		String id = (String) par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String, Object> map = jlMtaskDao.querySecondTaskInfo(par);
		String taskNo = (String) map.get("taskNo");
		List<Map<String,Object>> ls = new ArrayList<>();
		List<JlMtaskAttach> list = jlMtaskDao.queryAttachByTaskNo(taskNo);
		for (JlMtaskAttach attach : list) {
			Map<String,Object> tmp = new HashMap<>();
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
		map.put("goodsList", list);
		return MtopResult.of(map);
	}

	@Override
	public MtopResult getThridTaskInfo(Map<String, Object> par) {
		String id = (String) par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String, Object> map = jlMtaskDao.queryThridTaskInfo(par);
		String normalEvalInfo = (String) map.get("normalEvalInfo");
		String taoPassInfo = (String) map.get("taoPassInfo");
		String keywordsInfo = (String) map.get("keywordsInfo");
		String keywordEvalInfo = (String) map.get("keywordEvalInfo");
		String photoEvalInfo = (String) map.get("photoEvalInfo");
		String wordEvalInfo = (String) map.get("wordEvalInfo");
		String goodsPosition = (String) map.get("goodsPosition");
		String provinceInfo = (String) map.get("provinceInfo");
		String preferInfo = (String) map.get("preferInfo");
		String compInfo = (String) map.get("compInfo");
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
		map.put("provinceInfo", provinceInfoJS);
		map.put("preferInfo", preferInfoJS);
		map.put("compInfo", compInfoJS);
		Date date = new Date();
		map.put("publishDate",date );
		map.put("payDate", DateHelper.addDate(date, 1L));
		return MtopResult.of(map);
	}

	@Override
	public MtopResult getFourthTaskInfo(Map<String, Object> par) {
		String id = (String) par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String, Object> map = jlMtaskDao.queryFourthTaskInfo(par);
		String quesInfoStr = (String) map.get("quesInfo");
		JSONArray quesInfo = JSON.parseArray(quesInfoStr);
		map.put("quesInfo", quesInfo);
		String msgInfo = (String) map.get("msgInfo");
		if(StringUtils.isNotEmpty(msgInfo)){
			JSONArray msgInfoJson = JSON.parseArray(msgInfo);
			map.put("msgInfo", msgInfoJson);
		}
		return MtopResult.of(map);
	}

	@Override
	public MtopResult queryTaskRep(Map<String, Object> par) {
		try {
			Map<String,Object> result = new HashMap<>(); 
			String shopName = (String) par.get("shopName");
			ConditionUtils.addLikeParam(par, "shopName", shopName);
			String taskTypeName = (String) par.get("taskTypeName");
			ConditionUtils.addLikeParam(par, "taskTypeName", taskTypeName);
			String near = (String) par.get("near");
			//添加时间
			ConditionUtils.addDateByNear(par, near);
			
			par.put("mainTaskType", "0");
			Map<String,Object> map = jlMtaskDao.queryTaskData(par);
			result.put("adPayTaskData", map);
			
			par.put("mainTaskType", "1");
			 map = jlMtaskDao.queryTaskData(par);
			result.put("browseTaskData", map);
			
			Integer pageNo = (Integer) par.get("pageNo");
			Integer pageSize = (Integer) par.get("pageSize");
			Page page = PageHelper.startPage(pageNo, pageSize,true);
			List<Map<String,Object>>list = jlMtaskDao.queryTaskDataList(par);
			result.put("total", page.getTotal());
			result.put("list", list);
			return MtopResult.of(result);
		} catch (Exception e) {
			e.printStackTrace();
			return MtopResult.of(ExceptionMsgEnum.SYS_EXCEPTION.getMsg(),ExceptionMsgEnum.SYS_EXCEPTION.getCode());
		}
	}

	@Override
	public MtopResult queryOrderRep(Map<String, Object> par) {
		Map<String,Object> result = new HashMap<>();
		Integer pageNo = (Integer) par.get("pageNo");
		Integer pageSize = (Integer) par.get("pageSize");
		Page page = PageHelper.startPage(pageNo, pageSize,true);
		List<Map<String,Object>>list = jlMtaskOrderDao.queryOrderDataList(par);
		result.put("total", page.getTotal());
		result.put("list", list);
		return MtopResult.of(result);
	}

}
