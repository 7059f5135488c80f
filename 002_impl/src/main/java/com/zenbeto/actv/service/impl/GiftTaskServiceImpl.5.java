package com.zenbeto.actv.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlShopDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.GiftTaskService;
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
import org.springframework.transaction.annotation.Transactional;

public class GiftTaskServiceImpl implements GiftTaskService {

	@Autowired
	private SysUserDao sysUserDao;
	@Autowired
	private JlMtaskDao jlMtaskDao;
	@Autowired
	private JlShopDao jlShopDao;
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;

	@Resource
	private FundManagerService fundsManage;
	@Resource
	private JlFundsDetailDao fundsDetailDao;

	/**
	 * 获取不同角色的服务费
	 * @param type 0-普通，1-代理
	 * @param agentId 代理id
	 */
	private Map<String, Object> getBrokerageInfo(Integer totalNum,String type,String configType,
			String taskType,String platform,
												 String brokerageType,String item,BigDecimal price,String agentId ) {
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("configType", configType);
		par.put("taskType", taskType);
		par.put("platform", platform);
		par.put("brokerageType", brokerageType);
		par.put("item", item);
		par.put("price", price);
		par.put("agentId", agentId);
		JlChargeConfig config = jlChargeConfigDao.queryChargeConfig(par);
		//卖手佣金
		BigDecimal sellerBrokerage = BigDecimal.ZERO;
		if("0".equals(type)) {
			sellerBrokerage = config.getSellerBrokerage();
		}else {
			sellerBrokerage = config.getAgentBrokerage();
		}
		BigDecimal svipBrokerage = config.getSvipBrokerage();	
		BigDecimal vipBrokerage = config.getVipBrokerage();
		BigDecimal normalBrokerage = config.getBrokerage();
		
		String sellerBroInfo = "￥"+sellerBrokerage+"*"+totalNum;
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("sellerBrokerage", sellerBrokerage.multiply(new BigDecimal(totalNum)));
		result.put("svipBrokerage", svipBrokerage);
		result.put("vipBrokerage",vipBrokerage);
		result.put("normalBrokerage", normalBrokerage);
		result.put("sellerBroInfo", sellerBroInfo);
		result.put("platformBrokerage",svipBrokerage.multiply(new BigDecimal("1.1")));
		result.put("brokerage", sellerBrokerage);

		return result;
	}

	private JlMtaskQuestion createQues(JSONObject js,String userId,String taskNo) {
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
	/**
	 * 支付页显示待支付基础信息
	 */
	public MtopResult queryPayInfo(Map<String, Object> par) {
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		
		List<SysDict> dictList = SysCacheUtils.getDictList("task_fee_item");
		
		Map<String, Object> fee ;
		SysDict dict = dictList.get(0);
		fee = new HashMap<String, Object>();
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
		
		if("1".equals(service.getSendType())) {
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

	/**
	 * 用户支付任务费用
	 */
	public MtopResult pay(Map<String, Object> par) {
		try {
			String userId = (String) par.get("userId");
			String id = (String) par.get("id");
			if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)) {
				return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
			}
			
			JlMtask task = jlMtaskDao.queryTaskById(id);
			JlMtaskCost cost = jlMtaskDao.queryCostById(id);
			//服务费
			BigDecimal serviceFee = cost.getAddServiceFee();
			serviceFee = serviceFee.add(cost.getServiceFee());
			serviceFee = serviceFee.add(cost.getExpressFee());
			
			SysUser user = sysUserDao.querySysUserById(userId);
			SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
			BigDecimal balance = assets.getBalance();
			//1、判断余额是否够支付
			if(balance == null || balance.compareTo(cost.getTotalAmt()) < 0) {
				return MtopResult.of(ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getMsg(),ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getCode());
			}
			//1、冻结费用，写入资金明细
			//余额
			BigDecimal freezeAmt = cost.getTotalGoodsFee();
			balance = balance.subtract(freezeAmt);
			//冻结金额
			BigDecimal freAmt = assets.getFreezeAmt();
			if(freAmt == null ) {
				freAmt = BigDecimal.ZERO;
			}
			freAmt = freAmt.add(freezeAmt);
			assets.setFreezeAmt(freAmt);
			String taskNo = task.getTaskNo();
			String content = "发布任务，冻结本金。任务编号(_)".replace("_", taskNo);

			fundsDetailDao.addFundsDtl(userId,user.getUserType(),freezeAmt,balance,content,"1","3","1","",id,
					user.getAgentId(),userId);
			//两条资金明细之间暂停1秒
			Thread.sleep(1000);
			//支付平台服务费
			balance = balance.subtract(serviceFee);
			content = "支付任务服务费。任务编号(_)".replace("_", taskNo);

			fundsDetailDao.addFundsDtl(userId,user.getUserType(),serviceFee,balance,content,"1","3","1","",id,
					user.getAgentId(),userId);
			//2、同步到用户资料表
			assets.setBalance(balance);
			sysUserDao.updateAssets(assets);
			
			//3、支付成功后更新任务状态为未审核
			task.setStatus(BizConstant.TASK_STATUS_1);
			JlShop shop = jlShopDao.queryShopById(task.getShopId());
			task.setShopName(shop.getShopName());
			task.setUserPayDate(new Date());
			jlMtaskDao.saveOrUpdate(task);
			
			return MtopResult.SUCCESS;
			
		}catch (Exception e) {
			e.printStackTrace();
			return MtopResult.of(ErrorMsgEnum.SYS_EXCEPTION.getMsg(),ErrorMsgEnum.SYS_EXCEPTION.getCode());
		}
		
		
	}
	/**
	 * 任务大类
	 */
	public MtopResult queryMainTaskType(Map<String, Object> par) {
		
		List<SysDict> list = SysCacheUtils.getDictList("publish_task_type");

		return MtopResult.of(list);
	}

	/**
	 * 平台
	 */
	public MtopResult queryPlatform(Map<String, Object> par) {
		
		List<SysDict> list = SysCacheUtils.getDictList("platform");
		
		return MtopResult.of(list);
	}

	/**
	 * 具体任务类型
	 */
	public MtopResult queryTaskType(Map<String, Object> par) {
		
		String mainTaskType = (String) par.get("mainTaskType");
		String platform = (String) par.get("platform");
		
		if(StringUtils.isEmpty(platform)) {
			
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		List<SysDict> list = SysCacheUtils.getDictList("task_type_" + mainTaskType+"_" + platform);

		return MtopResult.of(list);
	}
	
	private String getBillNo(String dateStr,String busiType,int len,String prefix) {
		Map<String, Object> param = new HashMap<String, Object>();
		
        param.put("dateStr", dateStr);
        param.put("busiType", busiType);
        param.put("prefix", prefix);
        param.put("len", len);
        param.put("billNo", "");
        jlMtaskDao.getBillNo(param);

		return (String) param.get("billNo");
	}
	
	/**
	 * 发单页可选店铺
	 */
	public MtopResult queryShopList(Map<String, Object> par) {
		String platform = (String) par.get("platform");
		String userId = (String) par.get("userId");
		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(platform)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		List<JlShop> list = jlShopDao.queryShopList(par);
		
		List<JlShop> result = new ArrayList<JlShop>();
		//判断是否为vip用户，非vip只能选择两个店铺
		SysUserAssets asset = sysUserDao.queryUserAssetsById(userId);
		if("0".equals(asset.getVip())) {
			if(list.size()>2) {
				result.add(list.get(0));
				result.add(list.get(1));
			}else {
				result.addAll(list);
			}
		}else {
			result.addAll(list);
		}

		return MtopResult.of(result);
	}
	@Transactional
	public MtopResult cancelTask(Map<String, Object> par) {
		String userId  = (String) par.get("userId");
		String id  = (String) par.get("id");
		
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if(!BizConstant.TASK_STATUS_1.equals(task.getStatus())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_STATUS_IS_NOT_UNAUDIT.getMsg(),ExceptionMsgEnum.TASK_STATUS_IS_NOT_UNAUDIT.getCode());
		}
		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		
		//服务费
		BigDecimal serviceFee = cost.getAddServiceFee();
		serviceFee = serviceFee.add(cost.getServiceFee());
		serviceFee = serviceFee.add(cost.getExpressFee());


		MtopResult result = fundsManage.cancelTask(userId,cost.getTotalAmt(),serviceFee,
				cost.getTotalGoodsFee(),id,task.getTaskNo());
		if(result.isSuccess() ) {
			task.setStatus(BizConstant.TASK_STATUS_5);	
			task.setUpdateBy(userId);
			task.setUpdateDate(new Date());
			jlMtaskDao.saveOrUpdate(task);
		}
		return result;
	}
}
