/*
 * Publishes follow-up evaluation tasks. It copies an existing order record's task, order and
 * related rows under new ids and bill numbers, charges the publisher's balance, and notifies the
 * buyer. It also reports a task's evaluation settings, exposes the "zp_amt" dictionary amounts and
 * records audit outcomes. saveAddEval and batchSaveAddEval both go through saveAddEvalMtask, which
 * prices the task from the dictionary and a charge config row, saves the copies in sequence, then
 * debits and notifies. Under the class-level @Transactional, the RuntimeException thrown on a
 * short balance rolls back, by Spring's default rule, every row saved earlier in the same public
 * call.
 */
package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlMtaskOrderOprDao;
import com.zenbeto.actv.dao.NotifyMesDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.ReviewTaskService;
import com.zenbeto.base.service.BillNoService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlBrowseShop;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlCompGoods;
import com.zenbeto.cmn.domain.JlDesignGoods;
import com.zenbeto.cmn.domain.JlGoodsEval;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskCost;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderOpr;
import com.zenbeto.cmn.domain.JlMtaskQuestion;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlNotify;
import com.zenbeto.cmn.domain.JlNotifyRecord;
import com.zenbeto.cmn.domain.JlPayOrder;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;
import com.zenbeto.phoenix.utils.SmsUtil;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.transaction.annotation.Transactional;

/**
 * @类名:ReviewTaskServiceImpl
 * @Description:追评任务ServiceImpl
 */
@Transactional
public class ReviewTaskServiceImpl implements ReviewTaskService {
	
	
	/**
	 * Used only to load the source order record in saveAddEvalMtask; the same DAO type is injected
	 * again as mtaskOrderOprDao, which handles every other order record read and write.
	 */
	@Resource
	private JlMtaskOrderOprDao oprDao;
	
	@Resource
	private SysUserDao sysUserDao;

	/**
	 * Supplies the commission row for a task type, item, platform and agent.
	 */
	@Resource
	private JlChargeConfigDao chargeConfigDao;
	
	@Resource
	private JlMtaskDao mtaskDao;
	
	@Resource
	private JlMtaskOrderDao mtaskOrderDao;
	
	@Resource
	private JlMtaskOrderOprDao mtaskOrderOprDao;
	
	@Resource
	private JlFundsDetailDao fundsDetailDao;
	
	/**
	 * Issues the task, order and order record numbers in saveAddEvalMtask.
	 */
	@Resource
	private BillNoService billNoService;
	
	@Resource
	private NotifyMesDao notifyMesDao;

	@Override
	public MtopResult saveAddEval(Map<String, Object> parameters) {
		// Each value is cast to String, so a non-String value throws ClassCastException, and a
		// missing key passes null; the version is fixed at 0.
		String userId = (String) parameters.get("userId");
		String orgOrderOprId = (String) parameters.get("orgOrderOprId");
		String addEvalPhoto = (String) parameters.get("addEvalPhoto");
		String addEvalType = (String) parameters.get("addEvalType");
		String addEvalWord = (String) parameters.get("addEvalWord");
		
		saveAddEvalMtask(userId, orgOrderOprId, addEvalType, addEvalPhoto, addEvalWord, 0);
		
		return MtopResult.success();
		
	}
	
	@Override
	public MtopResult batchSaveAddEval(Map<String, Object> parameters) {
		// String.valueOf turns a missing key into the text "null" rather than null.
		String userId = String.valueOf(parameters.get("userId"));
		String orderOprIds = String.valueOf(parameters.get("orderOprIds"));
		
		// Expects a JSON array of objects such as [{"id":"a","version":3}]; each one is published
		// as type "2" with empty photo and word. A version that is not an Integer throws
		// ClassCastException, and any failure rolls back elements already processed in this call.
		JSONArray ja = JSONArray.parseArray(orderOprIds);
		for(int i=0; i<ja.size(); i++) {
			JSONObject jsonObject = ja.getJSONObject(i);
			String id = (String) jsonObject.get("id");
			int version = ((Integer) jsonObject.get("version")).intValue();
			saveAddEvalMtask(userId, id, "2", "", "", version);
		}
		
		return MtopResult.success();
	}
	
	/*资评发布任务详情*/

	@Override
	public MtopResult zPTaskDetail(Map<String, Object> par) {
		// Resolves the order record to its task through the task number, then reads the service
		// row by task id; each lookup must find a row or the next call throws
		// NullPointerException.
		Map<String, Object> result = new HashMap<String, Object>();
		String id = (String) par.get("id");
		
		JlMtaskOrderOpr orderOpr = mtaskOrderOprDao.queryOprById(id);
		String taskNo = orderOpr.getTaskNo();//任务编号
		JlMtask task = mtaskDao.queryTaskByTaskNo(taskNo);//查询任务任务数据
		JlMtaskSrv taskSrv = mtaskDao.queryTaskServiceById(task.getId());//查询任务服务表数据
		String addEvalType = taskSrv.getAddEvalType();//任务类型
		String addEvalPhoto = "";
		String addEvalWord = "";
		
		// Only type "0" returns a photo; "1" and any other value return just the word, leaving the
		// photo as "". A null type throws here.
		if(addEvalType.equals("0"))//文字+图片
		{
			addEvalPhoto = taskSrv.getAddEvalPhoto();
			addEvalWord = taskSrv.getAddEvalWord();
		}
		else if(addEvalType.equals("1"))//仅文字
		{
			addEvalWord = taskSrv.getAddEvalWord();
		}
		else//免费
		{
			addEvalWord = taskSrv.getAddEvalWord();
		}
		result.put("addEvalType", addEvalType);
		result.put("addEvalPhoto", addEvalPhoto);
		result.put("addEvalWord", addEvalWord);
		
		return MtopResult.of(result);
	}
	
	
	private void saveAddEvalMtask(String userId, String orgOrderOprId, String addEvalType, String addEvalPhoto, String addEvalWord, int version) {
		SysUser sysUser = sysUserDao.querySysUserById(userId);
		//获取资评订单,以及资评订单对应的追评任务订单
		JlMtaskOrderOpr orderOpr = oprDao.queryOprById(orgOrderOprId); 
		JlMtask task = mtaskDao.queryTaskByTaskNo(orderOpr.getTaskNo());
		
		//获取追评对应的字典,包括追评对应的图文金额和仅文字金额及免费金额
		List<SysDict> ls = SysCacheUtils.getDictList("zp_amt");
		BigDecimal picAmt = BigDecimal.ZERO;
		BigDecimal wordAmt = BigDecimal.ZERO;
		BigDecimal freeAmt = BigDecimal.ZERO;
		for(SysDict dict : ls) {
			if("0".equals(dict.getExtr())) {
				picAmt = new BigDecimal(dict.getValue());
			} else if("1".equals(dict.getExtr())){
				wordAmt = new BigDecimal(dict.getValue());
			} else {
				freeAmt = new BigDecimal(dict.getValue());
			}
		}
		
		Map<String, Object> tempMap = new HashMap<String, Object>();
		//获取佣金,设置佣金为固定值，（图文：90, 仅文字：91, 免费：92）
		tempMap.put("taskType", "3");
		tempMap.put("brokerageType", "1");
		tempMap.put("status", "1");
		tempMap.put("configType", "0");
		tempMap.put("platform", task.getPlatform());
		tempMap.put("agentId", task.getAgentId());
		String item = "";
		if("0".equals(addEvalType)) {
			item = "90";
		} else if("1".equals(addEvalType)) {
			item = "91";
		} else {
			item = "92";
		}
		tempMap.put("item", item);
		JlChargeConfig chargeConfig = chargeConfigDao.queryChargeConfig(tempMap);
		BigDecimal sellerBrokerageAmt = chargeConfig.getSellerBrokerage();
		BigDecimal normalBrokerageAmt = chargeConfig.getBrokerage();
		BigDecimal vipBrokerageAmt = chargeConfig.getVipBrokerage();
		BigDecimal svipBrokerageAmt = chargeConfig.getSvipBrokerage();
		
		//保存任务主表
		String orgTaskId = task.getId();
		String taskId = UuidUtil.uuid();//设置任务ID
		task.setId(taskId);//设置任务id
		// The three bill number calls differ only in type and prefix: "2"/"TZ" for the task here,
		// then "3"/"BZ" for the order and "4"/"D" for the order record.
		MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "TZ");
		String billNo = (String) result.getData();
		task.setTaskNo(billNo);//设置任务编号
		task.setMainTaskType("3");//设置主任务类型为追评
		task.setShowType("7");//设置追评类型
		task.setTotalNum(1);
		// The goods price set below is the amount debited from the publisher at the end, while the
		// seller brokerage only fills the total brokerage fields.
		task.setTotalBrokerage(sellerBrokerageAmt);//设置追评总佣金
		task.setZpPublicTime(new Date());//资评发布时间
		if("0".equals(addEvalType)) {
			task.setGoodsPrice(picAmt);//设置商品价格
		} else if("1".equals(addEvalType)){
			task.setGoodsPrice(wordAmt);//设置商品价格
		} else {
			task.setGoodsPrice(freeAmt);//设置商品价格
		}
		
		// The buyer's vip flag picks the commission: "0" normal, "1" vip, any other value svip;
		// the order record applies the same rule further down.
		SysUserAssets userAssets = sysUserDao.queryUserAssetsById(orderOpr.getBuyerId());
		String vipFlag = userAssets.getVipFlag();
		if("0".equals(vipFlag)) {
			task.setBrokerage(normalBrokerageAmt);//业务员佣金
		} else if("1".equals(vipFlag)){
			task.setBrokerage(vipBrokerageAmt);//业务员佣金
		} else {
			task.setBrokerage(svipBrokerageAmt);//业务员佣金
		}
		
		mtaskDao.save(task);
		
		//保存任务扩展信息
		JlMtaskExtr taskExtr = mtaskDao.queryTaskExtrById(orgTaskId);
		if(taskExtr != null) {
			taskExtr.setId(taskId);
			taskExtr.setAuditDate(new Date());
			taskExtr.setAuditBy(userId);
			mtaskDao.save(taskExtr);
		}
		
		//任务服务表
		JlMtaskSrv taskSrv = mtaskDao.queryTaskServiceById(orgTaskId);
		if(taskSrv != null) {
			taskSrv.setId(taskId);
			taskSrv.setAddEvalType(addEvalType);
			taskSrv.setAddEvalPhoto(addEvalPhoto);
			taskSrv.setAddEvalWord(addEvalWord);
			mtaskDao.save(taskSrv);
		}
		
		//任务附加信息表
		JlMtaskAttach taskAttach = mtaskDao.selectById(orgTaskId);
		if(taskAttach != null) {
			taskAttach.setId(taskId);
			mtaskDao.save(taskAttach);
		}
		
		//保存任务限制信息表
		JlMtaskLimit taskLimit = mtaskDao.queryLimitById(orgTaskId);
		if(taskLimit != null) {
			taskLimit.setId(taskId);
			mtaskDao.save(taskLimit);
		}
		
		//保存任务商品问题表
		List<JlMtaskQuestion> orgList = mtaskDao.queryQueByTaskNo(orderOpr.getTaskNo());
		List<JlMtaskQuestion> list = new ArrayList<JlMtaskQuestion>();
		if(orgList != null && orgList.size()>0) {
			for(int i=0; i<orgList.size(); i++) {
				JlMtaskQuestion question = orgList.get(i);
				question.setTaskNo(task.getTaskNo());
				question.setId(UuidUtil.uuid());
				list.add(question);
			}
			mtaskDao.saveQues(list);
		}
		
		//保存对应的订单(JL_MTASK_ORDER)信息
		String orgOrderNo = orderOpr.getOrderNo();
		// The source order must exist. Its copy is a single unit already counted as done (1
		// ordered, 1 finished, 0 left), and its order type is 4, 6 or 7 by evaluation type.
		JlMtaskOrder taskOrder = mtaskOrderDao.queryOrderByOrderNo(orgOrderNo);//根据原订单编号（挂单），复制挂单信息
		taskOrder.setId(UuidUtil.uuid());//设置id
		result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "3", 5, "BZ");
		billNo = (String) result.getData();
		taskOrder.setTaskNo(task.getTaskNo());//设置任务编号
		taskOrder.setOrderNo(billNo);//设置订单编号
		if("0".equals(addEvalType)) {
			taskOrder.setOrderType("4");//设置订单类型
		} else if("1".equals(addEvalType)){
			taskOrder.setOrderType("6");//设置订单类型
		} else {
			taskOrder.setOrderType("7");//设置订单类型
		}
		taskOrder.setOrderNum(1);//设置订单数量
		taskOrder.setFinishNum(1);//订单完成数量
		taskOrder.setLeftNum(0);//剩余数量
		taskOrder.setTotalBrokerage(sellerBrokerageAmt);//总佣金
		taskOrder.setNormalBrokerage(normalBrokerageAmt);
		taskOrder.setVipBrokerage(vipBrokerageAmt);
		taskOrder.setSvipBrokerage(svipBrokerageAmt);
		mtaskOrderDao.save(taskOrder);
		
		//保存资评任务中的订单,即资评订单记录
		String orderOprId = UuidUtil.uuid();
		orderOpr.setId(orderOprId);//设置id
		orderOpr.setOrderNo(billNo);//设置订单编号
		orderOpr.setTaskNo(task.getTaskNo());//设置任务编号
		result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "4", 5, "D");
		billNo = (String) result.getData();
		orderOpr.setOprNo(billNo);//设置订单记录编号
		orderOpr.setStatus("12");//订单状态(待处理)
		orderOpr.setVersion(version);
		// Only the svip branch also fills brokerageSvip.
		if("0".equals(vipFlag)) {
			orderOpr.setBrokerage(normalBrokerageAmt);//业务员佣金
		} else if("1".equals(vipFlag)){
			orderOpr.setBrokerage(vipBrokerageAmt);//业务员佣金
		} else {
			orderOpr.setBrokerage(svipBrokerageAmt);//业务员佣金
			orderOpr.setBrokerageSvip(svipBrokerageAmt);
		}
		
		orderOpr.setTotalBrokerage(sellerBrokerageAmt);//商家追评总佣金
		mtaskOrderOprDao.save(orderOpr);
		
		//查询资评任务订单信息-保存对应关系					查询资评任务下浏览信息表
		JlBrowseShop browseShop = mtaskOrderOprDao.queryBrowseById(orgOrderOprId);
		if(browseShop != null) {
			browseShop.setId(orderOprId);//设置id
			mtaskOrderOprDao.save(browseShop);
		}
		
		//查询资评任务下比较商品表
		JlCompGoods compGoods = mtaskOrderOprDao.queryCompGoodsById(orgOrderOprId);
		if(compGoods != null) {
			compGoods.setId(orderOprId);
			mtaskOrderOprDao.save(compGoods);
		}
		
		//查询资评任务下设计商品表
		JlDesignGoods designGoods = mtaskOrderOprDao.queryDesignGoodsById(orgOrderOprId);
		if(designGoods != null) {
			designGoods.setId(orderOprId);
			mtaskOrderOprDao.save(designGoods);
		}
		
		//查询资评任务下付款订单表
		JlPayOrder payOrder = mtaskOrderOprDao.queryPayOrderById(orgOrderOprId);
		if(payOrder != null) {
			payOrder.setId(orderOprId);
			mtaskOrderOprDao.save(payOrder);
		}
		
		//查询资评任务下商品评价表
		JlGoodsEval goodsEval = mtaskOrderOprDao.queryGoodsEvalById(orgOrderOprId);
		// The source evaluation is first flagged "1" and updated under its own id. The same object
		// is then re-keyed with an empty flag, linked back through orgOprId and saved as the new
		// evaluation; reversing this order would flag the copy instead of the original.
		if(goodsEval != null) {
			goodsEval.setReviewFlag("1");
			mtaskOrderOprDao.saveOrUpdate(goodsEval, goodsEval.getId());
			goodsEval.setId(orderOprId);
			goodsEval.setReviewFlag("");
			goodsEval.setOrgOprId(orgOrderOprId);
			if("0".equals(addEvalType)) {
				goodsEval.setOrderType("4");//设置订单类型
			} else if("1".equals(addEvalType)){
				goodsEval.setOrderType("6");//设置订单类型
			} else {
				goodsEval.setOrderType("7");//设置订单类型
			}
			mtaskOrderOprDao.save(goodsEval);
		}
		
		//最后扣款
		BigDecimal totalAmt = task.getGoodsPrice();
		
		//扣款
		SysUserAssets sysUserAssets = sysUserDao.queryUserAssetsByIdForUpdate(userId);
		BigDecimal balance = sysUserAssets.getBalance();
		if(balance.compareTo(totalAmt)<0) {//商家余额不足
			throw new RuntimeException("余额不足！");
		}
		BigDecimal bal = balance.subtract(totalAmt);
		sysUserAssets.setBalance(bal);
		sysUserDao.updateAssets(sysUserAssets);
		String content = "发布任务:"+task.getTaskNo()+"(扣款)";
		// The funds entry records both the debited amount and the resulting balance, tied to the
		// new task id.
		fundsDetailDao.addFundsDtl(userId, sysUser.getUserType(), totalAmt, 
				bal, content, "1", "3", "1", "", 
				task.getId(), sysUser.getAgentId(), userId);
		
		
		
		//保存任务费用信息表
		JlMtaskCost jlMtaskCost = mtaskDao.queryCostById(orgTaskId);
		if(jlMtaskCost != null) {
			jlMtaskCost.setId(taskId);
			jlMtaskCost.setGoodsPrice(task.getGoodsPrice());
			jlMtaskCost.setGoodsNum(1);
			jlMtaskCost.setTotalAmt(totalAmt);
			jlMtaskCost.setTaskNo(task.getTaskNo());
			mtaskDao.save(jlMtaskCost);
		}
		
		//有新的追评任务，发送消息推送给业务员
		createNotify(userId, orderOpr.getBuyerId());
		sysUser = sysUserDao.querySysUserById(orderOpr.getBuyerId());
		content = "您有一单待追评的任务订单: "+orderOpr.getOprNo()+
				"发布时间："+DateHelper.formatDate(task.getZpPublicTime(), "yyyy-MM-dd HH:mm:ss")
				+",需要进行追评，立即登录追评吧！";
		SmsUtil.getSmsEval(sysUser.getMobile(), content);
	}
	
	private String getBillNo(String dateStr, String busiType, int len, String prefix) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dateStr", dateStr);
		param.put("busiType", busiType);
		param.put("prefix", prefix);
		param.put("len", len);
		param.put("billNo", "");
		mtaskDao.getBillNo(param);
		return (String) param.get("billNo");
	}

	@Override
	public MtopResult initZpPage() {
		// Maps each dictionary entry's extr to its value, for example "0" to the picture amount;
		// entries sharing an extr keep only the last value.
		Map<String, Object> res = new HashMap<String, Object>();
		List<SysDict> list = SysCacheUtils.getDictList("zp_amt");
		for(SysDict dict : list) {
			res.put(dict.getExtr(), dict.getValue());
		}
		return MtopResult.of(res);
	}

	@Override
	public MtopResult batchAudit(String orderIdOprs) {
		// Expects a JSON array of id strings. Each id is used both as an evaluation id and as an
		// order record id, which matches the copies saveAddEvalMtask saves under the same new id.
		JSONArray ja = JSON.parseArray(orderIdOprs);
		String[] ids = ja.toArray(new String[0]);
		for(String id : ids) {
			//update1 商品评价信息--审核追评时间
			JlGoodsEval jlGoodsEval = new JlGoodsEval();
			jlGoodsEval.setId(id);
			jlGoodsEval.setAuditReviewTime(new Date());
			mtaskOrderOprDao.saveOrUpdate(jlGoodsEval, id);
			
			//update2 资评任务子订单
			JlMtaskOrderOpr jlMtaskOrderOpr = new JlMtaskOrderOpr();
			jlMtaskOrderOpr.setId(id);
			jlMtaskOrderOpr.setStatus("14");
			mtaskOrderOprDao.saveOrUpdate(jlMtaskOrderOpr);
		}
		return MtopResult.SUCCESS;
	}

	@Override
	public MtopResult audit(String id, String auditStatus, String remark) {
		// "1" approves: it stamps the audit time and sets status "14". "2" rejects: it also stores
		// the remark, puts the record back to status "12", which new records start in, and
		// notifies the buyer. Any other status writes nothing and returns null.
		if("1".equals(auditStatus)) {
			//update1 商品评价信息--审核追评时间
			JlGoodsEval jlGoodsEval = new JlGoodsEval();
			jlGoodsEval.setId(id);
			jlGoodsEval.setAuditReviewTime(new Date());
			mtaskOrderOprDao.saveOrUpdate(jlGoodsEval, id);
			
			//update2 资评任务子订单
			JlMtaskOrderOpr jlMtaskOrderOpr = new JlMtaskOrderOpr();
			jlMtaskOrderOpr.setId(id);
			jlMtaskOrderOpr.setStatus("14");
			mtaskOrderOprDao.saveOrUpdate(jlMtaskOrderOpr);
			return MtopResult.SUCCESS;
		} else if("2".equals(auditStatus)) {
			//update1 商品评价信息--审核追评时间
			JlGoodsEval jlGoodsEval = new JlGoodsEval();
			jlGoodsEval.setId(id);
			jlGoodsEval.setRemark(remark);
			jlGoodsEval.setAuditReviewTime(new Date());
			mtaskOrderOprDao.saveOrUpdate(jlGoodsEval, id);
			
			//update2 资评任务子订单
			JlMtaskOrderOpr jlMtaskOrderOpr = new JlMtaskOrderOpr();
			jlMtaskOrderOpr.setId(id);
			jlMtaskOrderOpr.setStatus("12");
			mtaskOrderOprDao.saveOrUpdate(jlMtaskOrderOpr);
			//消息推送
			jlMtaskOrderOpr = mtaskOrderOprDao.queryOprById(id);
			createNotify(jlMtaskOrderOpr.getSellerId(), jlMtaskOrderOpr.getBuyerId());
			return MtopResult.SUCCESS;
		}
		return null;
	}
	
	//消息推送,有新的追评任务，发送消息推送给业务员
	public void createNotify(String userId, String revUserId) {
		// Saves one notice with a fixed title and text, stamped with the sender's agent id and
		// user type. It then looks up the receiver's record for that new notice, reuses it if
		// found and otherwise creates one, and saves it as unread. The sender must exist or
		// reading its agent id throws.
		SysUser sysUser = sysUserDao.querySysUserById(userId);
		// The same JSON array text is stored as the target user type on both the notice and the
		// receiver's record.
		String userType = "[\"1\"]";//通知对象用户类型，多个逗号分隔[\"1\",\"2\",\"3\"]
		String title = "您当前有隐藏任务触发";//消息标题
		String content = "本精灵观您骨骼精奇，触发了精灵宝盒隐藏任务（追评任务），现在立即登录平台操作任务赚取佣金吧";//消息内容
		String messageType = "4";//消息类型
		String sendFlag = "0";//发送标记
		Date sendDate = new Date();//发送时间
		String agentId = sysUser.getAgentId();//发送者的代理ID
		JlNotify jlNotify = new JlNotify();
		Date date = new Date();
		jlNotify.setAgentId(agentId);
		jlNotify.setTitle(title);
		jlNotify.setContent(content);
		jlNotify.setMessageType(messageType);
		jlNotify.setUserType(userType);
		jlNotify.setSendFlag(sendFlag);
		jlNotify.setSendDate(sendDate);
		jlNotify.setSendType(sysUser.getUserType());//设置发送者类型
		jlNotify.setStatus("1");//新加消息默认正常状态
		jlNotify.setCreateBy(userId);
		jlNotify.setCreateDate(date);
		jlNotify.setUpdateBy(userId);
		jlNotify.setUpdateDate(date);
		notifyMesDao.saveOrUpdate(jlNotify);
		
		JlNotifyRecord jlNotifyRecord = new JlNotifyRecord();
		jlNotifyRecord.setUserId(revUserId);//消息查询条件，接受方ID
		jlNotifyRecord.setNotifyId(jlNotify.getId());//消息查询的另一个条件
		jlNotifyRecord = notifyMesDao.selectRecordByNotifyId(jlNotifyRecord);
		if(null == jlNotifyRecord) {
			jlNotifyRecord = new JlNotifyRecord();
		}
		jlNotifyRecord.setNotifyId(jlNotify.getId());
		jlNotifyRecord.setReadFlag("0");
		jlNotifyRecord.setReadDate(date);
		jlNotifyRecord.setUserType(userType);
		
		jlNotifyRecord.setUserId(revUserId);//接收人id
		jlNotifyRecord.setCreateBy(userId);
		jlNotifyRecord.setCreateDate(date);
		jlNotifyRecord.setUpdateBy(userId);
		jlNotifyRecord.setUpdateDate(date);
		notifyMesDao.saveOrUpdate(jlNotifyRecord);
	}
	
	
	
	
}
