package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlShopDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.JlMtaskService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskCost;
import com.zenbeto.cmn.domain.JlMtaskQuestion;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlShop;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.funds.domain.msg.ErrorMsgEnum;
import com.zenbeto.funds.service.FundManagerService;
import com.zenbeto.mtop.client.domain.MtopResult;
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
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class JlMtaskServiceImpl implements JlMtaskService {
	
	@Autowired
	private SysUserDao sysUserDao;
	@Autowired
	private JlMtaskDao jlMtaskDao;
	@Autowired
	private JlShopDao jlShopDao;
	
	@Resource
	private FundManagerService fundsManage;
	
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;

	@Resource
	private JlFundsDetailDao fundsDetailDao;
	
	
	//获取佣金信息
	private Map<String, Object> getBrokerageInfo(Integer totalNum,String type,String configType,String taskType,String platform,String brokerageType,String item,BigDecimal price,String agentId){
		//用户佣金费率
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("configType",configType);
		par.put("taskType",taskType);
		par.put("platform",platform);
		par.put("brokerageType",brokerageType);
		par.put("item",item);
		par.put("price",price);
		par.put("agentId",agentId);
		JlChargeConfig config = jlChargeConfigDao.queryChargeConfig(par);
		
		//卖手佣金
		BigDecimal sellerBrokerage = BigDecimal.ZERO;
		if("0".equals(type)){
			sellerBrokerage = config.getSellerBrokerage();
		}else{
			sellerBrokerage = config.getAgentBrokerage();
		}
		//svip
		BigDecimal svipBrokerage = config.getSvipBrokerage();
		//vip佣金
		BigDecimal vipBrokerage = config.getVipBrokerage();
		//普通用户分佣
		BigDecimal normalBrokerage = config.getBrokerage();
		
		String sellerBroInfo = "￥"+sellerBrokerage+"*"+totalNum;
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("sellerBrokerage", sellerBrokerage.multiply(new BigDecimal(totalNum)));
		result.put("svipBrokerage", svipBrokerage);
		result.put("vipBrokerage", vipBrokerage);
		result.put("normalBrokerage", normalBrokerage);
		result.put("sellerBroInfo", sellerBroInfo);
		result.put("platformBrokerage", svipBrokerage.multiply(new BigDecimal("1.1")));
		result.put("brokerage", sellerBrokerage);
		
		return result;
	}
	
	//获取代理商
	private BigDecimal getBrokerage(String type,String configType,
			String taskType,String platform,String brokerageType,String item,String agentId){
		//用户佣金费率
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("configType",configType);
		par.put("taskType",taskType);
		par.put("platform",platform);
		par.put("brokerageType",brokerageType);
		par.put("item",item);
		par.put("agentId",agentId);
		JlChargeConfig config = jlChargeConfigDao.queryChargeConfig(par);
		
		//卖手佣金
		BigDecimal sellerBrokerage = BigDecimal.ZERO;
		if(config == null){
			return sellerBrokerage;
		}
		if("0".equals(type)){
			sellerBrokerage = config.getSellerBrokerage();
		}else{
			sellerBrokerage = config.getAgentBrokerage();
		}
		return sellerBrokerage;
	}
	
	//创建题目和答案
	private JlMtaskQuestion createQues(JSONObject js,String userId,String taskNo){
		String type = js.getString("type");
		String question = js.getString("question");
		String answer = js.getString("answer");
		JlMtaskQuestion ques = new JlMtaskQuestion();
		ques.setId(UuidUtil.uuid());
		ques.setAnswer(answer);
		ques.setQuestion(question);
		ques.setType(type);
		ques.setTaskNo(taskNo);
		ques.setCreateBy(userId);
		ques.setCreateDate(new Date());
		ques.setVersion(0);
		ques.setStatus(BizConstant.QUES_STATUS_0);
		return ques;
	}

	@Override
	public MtopResult queryPayInfo(Map<String, Object> par) {
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();

		String id = (String)par.get("id");
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		
		List<SysDict> dictList = SysCacheUtils.getDictList("task_fee_item");
		
		SysDict dict = dictList.get(0);
		Map<String, Object> fee = new HashMap<String, Object>();
		fee.put("pro", dict.getLabel());
		fee.put("descript", dict.getDescription());
		fee.put("dtl", cost.getTotalGoodsFeeInfo());
		fee.put("total", cost.getTotalGoodsFee());
		list.add(fee);
		
		dict = dictList.get(1);
		fee = new HashMap<String, Object>();
		fee.put("pro", dict.getLabel());
		fee.put("descript", dict.getDescription());
		fee.put("dtl", cost.getAddServiceInfo());
		fee.put("total", cost.getAddServiceFee());
		list.add(fee);
		
		dict = dictList.get(2);
		fee = new HashMap<String, Object>();
		fee.put("pro", dict.getLabel());
		fee.put("descript", dict.getDescription());
		fee.put("dtl", cost.getServiceInfo());
		fee.put("total", cost.getServiceFee());
		list.add(fee);
		
		if("1".equals(service.getSendType())){
			dict = dictList.get(3);
			fee = new HashMap<String, Object>();
			fee.put("pro", dict.getLabel());
			fee.put("descript", dict.getDescription());
			fee.put("dtl", cost.getExpressInfo());
			fee.put("total", cost.getExpressFee());
			list.add(fee);
		}
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", list);
		result.put("total", cost.getTotalAmt());
		return MtopResult.of(result);
	}
	

	@Override
	public MtopResult pay(Map<String, Object> par) {
		try{
			String userId = (String) par.get("userId");
			String id = (String) par.get("id");
			if (StringUtils.isEmpty(userId) || 
					StringUtils.isEmpty(id)) {
				return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
						ExceptionMsgEnum.PARAM_IS_NULL.getCode());
			}
			JlMtask task = jlMtaskDao.queryTaskById(id);
			JlMtaskCost cost = jlMtaskDao.queryCostById(id);
			BigDecimal serviceFee = cost.getAddServiceFee();   //增值服务费
			serviceFee = serviceFee.add(cost.getServiceFee());   //服务费
			serviceFee = serviceFee.add(cost.getExpressFee());   //邮费
			
			// 金额校验 
			SysUser user = sysUserDao.querySysUserById(userId);
			// 查询用户资产表，获取余额
			SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
			BigDecimal balance = assets.getBalance();
			if (balance == null || balance.compareTo(cost.getTotalAmt()) < 0) {
				// 金额不足
				return MtopResult.of(ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getMsg(), 
						ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getCode());
			}
			
			//资金冻结
			BigDecimal freezeAmt = cost.getTotalGoodsFee();
			balance = balance.subtract(freezeAmt);
			BigDecimal freAmt = assets.getFreezeAmt();
			if(freAmt == null){
				freAmt = BigDecimal.ZERO;
			}
			freAmt = freAmt.add(freezeAmt);
			assets.setFreezeAmt(freAmt);
			String taskNo = task.getTaskNo();
			
			//冻结资金
			String content ="发布任务，冻结本金。任务编号(_)";
			content = content.replace("_", taskNo);
			fundsDetailDao.addFundsDtl(userId, user.getUserType(), freezeAmt, balance, content
					, "1", "3", "1", "", id,
					user.getAgentId(), userId);

			Thread.sleep(1000);
			
			//服务费
			//变更资产
			balance = balance.subtract(serviceFee);
			//扣取服务费
			content ="支付任务服务费。任务编号(_)";
			content = content.replace("_", taskNo);
			fundsDetailDao.addFundsDtl(userId, user.getUserType(), serviceFee, balance, content
					, "1", "3", "1", "", id,
					user.getAgentId(), userId);
			
			assets.setBalance(balance);
			sysUserDao.updateAssets(assets);
			
			//任务状态生效，状态1-待审核
			task.setStatus(BizConstant.TASK_STATUS_1);
			JlShop shop = jlShopDao.queryShopById(task.getShopId());
			task.setShopName(shop.getShopName());
			task.setUserPayDate(new Date());
			jlMtaskDao.saveOrUpdate(task);
		}catch(Exception e){
			e.printStackTrace();
			return MtopResult.of(ErrorMsgEnum.SYS_EXCEPTION.getMsg(), 
					ErrorMsgEnum.SYS_EXCEPTION.getCode());
		}
		return MtopResult.SUCCESS;
	}
	
	@Override
	public MtopResult queryMainTaskType(Map<String, Object> par) {
		//任务类型
		List<SysDict> list = SysCacheUtils.getDictList("publish_task_type");
		return MtopResult.of(list);
	}
	
	@Override
	public MtopResult queryPlatform(Map<String, Object> par) {
		//平台
		List<SysDict> list = SysCacheUtils.getDictList("platform");
		return MtopResult.of(list);
	}
	@Override
	public MtopResult queryTaskType(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		String userId = (String) par.get("userId");
		String agentId = (String) par.get("agentId");
		String mainTaskType = (String) par.get("mainTaskType");   //主任务类型
		String platform = (String) par.get("platform");   //平台
		if (StringUtils.isEmpty(platform)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
					ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		par.put("taskType", mainTaskType);
		par.put("agentId", agentId);
		//配置类型：0-佣金配置；1-保证金配置
		par.put("configType", "0");
		//佣金：0-卖手；1-代理商
		par.put("brokerageType", "1");
		par.put("platform", platform);
		List<JlChargeConfig> lst = jlChargeConfigDao.queryChargeConfigList(par);
		Map<String, Object> mp = getMap();
				
		//代理商我自己的任务类型：0-卖手；1-代理商。代理商只有自己的任务显示代理商返佣
		String agentType = "0";
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(agentId)){
			agentType = "1";
		}
		List<SysDict> list = SysCacheUtils.getDictList("task_type_"+mainTaskType+"_"+platform);
		for (SysDict dict : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			String value = dict.getValue();
			map.put("label", dict.getLabel());
			map.put("value", value);
			map.put("icon", dict.getExtr());
			
			map.put("photo", dict.getExtr2());
			Integer extr3 = dict.getExtr3();
			map.put("isVip", extr3);
			
			String desc = dict.getDescription();
			
			String key = platform+"_"+value;
			String item = (String)mp.get(key);
			if(StringUtils.isNotEmpty(item)){
				//获取佣金
				BigDecimal brokerage = getBrokerage(lst, item, agentType);
				desc = brokerage+"元/单，"+ desc;
			}
			map.put("desc", desc);
			
			if("3".equals(value)){
				//点击任务自定义时,查询进店方式
				list = SysCacheUtils.getDictList("enter_type_"+platform);
				map.put("enterTypeList", list);
			}
			ls.add(map);
		}
		return MtopResult.of(ls);
	}
	
	@Override
	public MtopResult queryTaskTypeFlow(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lsSort = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lsPage = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lsBrow = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lsRate = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lsComp = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lsBrowse = new ArrayList<Map<String, Object>>();
		String userId = (String) par.get("userId");
		String agentId = (String) par.get("agentId");
		String platform = (String) par.get("platform");   //平台
		if (StringUtils.isEmpty(platform)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
					ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		par.put("taskType", "5");
		par.put("agentId", agentId);
		//配置类型：0-佣金配置；1-保证金配置
		par.put("configType", "0");
		//佣金：0-卖手；1-代理商
		par.put("brokerageType", "1");
		par.put("platform", platform);
		List<JlChargeConfig> lst = jlChargeConfigDao.queryChargeConfigList(par);
		List<SysDict> list = SysCacheUtils.getDictList("task_search_type_"+platform);
		List<SysDict> listSort = SysCacheUtils.getDictList("jdxz_sort_type_"+platform);
		List<SysDict> listPage = SysCacheUtils.getDictList("jdxz_page_range");
		List<SysDict> listBrow = SysCacheUtils.getDictList("jdxz_browse_time_type");
		List<SysDict> listRate = SysCacheUtils.getDictList("jdxz_attent_rate");
		List<SysDict> listComp = SysCacheUtils.getDictList("jdxz_goods_comp_three");
		List<SysDict> listBrowse = SysCacheUtils.getDictList("jdxz_browse_goods");
		for (SysDict dict : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			String value = dict.getValue();
			map.put("label", dict.getLabel());
			map.put("value", value);
			for (JlChargeConfig jlChargeConfig : lst) {
				if(value.equals(jlChargeConfig.getItem())){
					map.put("brokerageAmt", jlChargeConfig.getSellerBrokerage());
				}
			}
			ls.add(map);
		}
		
		for (SysDict dict : listSort) {
			Map<String, Object> map = new HashMap<String, Object>();
			String value = dict.getValue();
			map.put("label", dict.getLabel());
			map.put("value", value);
			lsSort.add(map);
		}
		for (SysDict dict : listPage) {
			Map<String, Object> map = new HashMap<String, Object>();
			String value = dict.getValue();
			map.put("label", dict.getLabel());
			map.put("value", value);
			lsPage.add(map);
		}
		for (SysDict dict : listBrow) {
			Map<String, Object> map = new HashMap<String, Object>();
			String value = dict.getValue();
			map.put("label", dict.getLabel());
			map.put("value", value);
			lsBrow.add(map);
		}
		for (SysDict dict : listRate) {
			Map<String, Object> map = new HashMap<String, Object>();
			String value = dict.getValue();
			map.put("label", dict.getLabel());
			map.put("value", value);
			lsRate.add(map);
		}
		for (SysDict dict : listComp) {
			Map<String, Object> map = new HashMap<String, Object>();
			String value = dict.getValue();
			map.put("label", dict.getLabel());
			map.put("value", value);
			lsComp.add(map);
		}
		for (SysDict dict : listBrowse) {
			Map<String, Object> map = new HashMap<String, Object>();
			String value = dict.getValue();
			map.put("label", dict.getLabel());
			map.put("value", value);
			lsBrowse.add(map);
		}
		result.put("ls", ls);
		result.put("lsSort", lsSort);
		result.put("lsPage", lsPage);
		result.put("lsBrow", lsBrow);
		result.put("lsRate", lsRate);
		result.put("lsComp", lsComp);
		result.put("lsBrowse", lsBrowse);
		return MtopResult.of(result);
	}
	
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	private String getBillNo(String dateStr, String busiType, int len, String prefix) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dateStr", dateStr);
		param.put("busiType", busiType);
		param.put("prefix", prefix);
		param.put("len", len);
		// 将最大流水号返回
		param.put("billNo", "");
		jlMtaskDao.getBillNo(param);

		return (String)param.get("billNo");
	}

	
	@Override
	public MtopResult queryShopList(Map<String, Object> par) {
		String platform = (String) par.get("platform");   //平台
		String userId = (String) par.get("userId");
		if (StringUtils.isEmpty(userId) || 
				StringUtils.isEmpty(platform)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), 
					ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		
		List<JlShop> list = jlShopDao.queryShopList(par);
		List<JlShop> result = new ArrayList<JlShop>();
		
		if(list.size() > 20){
			for(int i = 0; i < 20; i ++){
				JlShop shop = list.get(i);
				result.add(shop);
			}
		}else{
			result.addAll(list);
		}
		
		return MtopResult.of(result);
	}
	
	//任务撤消
	@Override
	@Transactional
	public MtopResult cancelTask(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if(!BizConstant.TASK_STATUS_1.equals(task.getStatus())){
			return MtopResult.of(ExceptionMsgEnum.TASK_STATUS_IS_NOT_UNAUDIT.getMsg(), 
					ExceptionMsgEnum.TASK_STATUS_IS_NOT_UNAUDIT.getCode());
		}
		
		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		
		BigDecimal serviceFee = cost.getAddServiceFee();   //增值服务费
		serviceFee = serviceFee.add(cost.getServiceFee());   //服务费
		serviceFee = serviceFee.add(cost.getExpressFee());   //邮费
		
		MtopResult result = fundsManage.cancelTask(userId, cost.getTotalAmt(), serviceFee, cost.getTotalGoodsFee(), id, task.getTaskNo());
		
		if(result.isSuccess()){
			task.setStatus(BizConstant.TASK_STATUS_5);
			task.setUpdateBy(userId);
			task.setUpdateDate(new Date());
			jlMtaskDao.saveOrUpdate(task);
		}
		
		return result;
	}
}
