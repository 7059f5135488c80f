package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlMtaskOrderOprDao;
import com.zenbeto.actv.dao.JlShopDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.GiftTaskService;
import com.zenbeto.base.service.BillNoService;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlShop;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.funds.service.FundManagerService;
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

public class GiftTaskServiceImpl implements GiftTaskService{

	@Autowired
	private SysUserDao sysUserDao;

	@Autowired
	private JlMtaskDao jlMtaskDao;

	@Autowired
	private JlShopDao jlShopDao;

	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;

	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;

	@Resource
	private FundManagerService fundsManage;

	@Resource
	private JlFundsDetailDao fundsDetailDao;

	@Autowired
	private JlMtaskOrderOprDao oprDao;
	
	@Resource
    private BillNoService billNoService;
	
	@Override
	public MtopResult queryTaskList(Map<String, Object> par) {
		String userId = (String)par.get("userId");
		Integer pageSize = (Integer)par.get("pageSize");
		Integer pageNo = (Integer)par.get("pageNo");

		if(StringUtils.isEmpty(userId) || pageSize ==null || pageNo ==null){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if(user == null){
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(),ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}

		par.put("mainTaskType", BizConstant.MIAN_TASK_TYPE_2);

		Page page = PageHelper.startPage(pageNo, pageSize, true);
		List<Map<String,Object>> list = jlMtaskDao.queryTaskList(par);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list",list);
		result.put("total",page.getTotal());
		return MtopResult.of(result);
	}
	
	@Override
	public MtopResult firstSave(Map<String, Object> par) {
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		String platform =  (String)par.get("platform");
		String shopId =  (String)par.get("shopId");
		String taskType =  (String)par.get("taskType");
		String platformSrvFlag = (String)par.get("platformSrvFlag");
		String mainTaskType = (String)par.get("mainTaskType");
		String enterType = (String) par.get("enterType");

		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(platform)
				|| StringUtils.isEmpty(shopId) || StringUtils.isEmpty(taskType)
				|| StringUtils.isEmpty(mainTaskType)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		if("0".equals(assets.getVip())){
			if("2".equals(taskType) || "4".equals(taskType) || "5".equals(taskType) || "7".equals(taskType)){
				return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(),ExceptionMsgEnum.VIP_ERROR.getCode());
			}
		}
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if(task == null){
			task = new JlMtask();
			// 生成任务编号，先从编号服务获取，获取不到则自行生成
			MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "TL");
			String billNo = (String)result.getData();
			if(StringUtils.isEmpty(billNo)) {
				billNo = getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"),"2",5,"TL");
			}
			task.setTaskNo(billNo);
		}
		JlShop shop = jlShopDao.queryShopById(shopId);
		task.setPlatform(platform);
		task.setTaskType(taskType);
		task.setCategory(shop.getCategory());
		task.setSubCategory(shop.getSubCategory());
		task.setShopId(shopId);
		task.setShopName(shop.getShopName());
		task.setUserId(userId);
		task.setStatus(BizConstant.TASK_STATUS_0);
		task.setAgentId(user.getAgentId());
		Date date = new Date();
		task.setCreateBy(userId);
		task.setCreateDate(date);
		task.setVersion(0);
		task.setMainTaskType(mainTaskType);
		if("3".equals(taskType)){
			task.setPublishType(BizConstant.PUBLISH_TYPE_1);
		}

		// 按任务类型设置列表展示类型
		if("8".equals(taskType)){
			task.setShowType(BizConstant.SHOW_TYPE_5);
		}else if("2".equals(taskType)){
			task.setShowType(BizConstant.SHOW_TYPE_2);
		}else if("3".equals(taskType)){
			task.setPublishType(BizConstant.PUBLISH_TYPE_1);
			task.setShowType(BizConstant.SHOW_TYPE_4);
		}else if("5".equals(taskType)){
			task.setShowType(BizConstant.SHOW_TYPE_3);
		}else if("4".equals(taskType)){
			task.setShowType(BizConstant.SHOW_TYPE_1);
		}else{
			task.setShowType(BizConstant.SHOW_TYPE_0);
		}
		// 任务渠道
		task.setEnterType(enterType);

		jlMtaskDao.saveOrUpdate(task);
		
		id = task.getId();
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
		if(extr == null) {
			extr = new JlMtaskExtr();
			extr.setTaskNo(task.getTaskNo());
			extr.setStep(BizConstant.TASK_STEP_2);
			extr.setNewStep(BizConstant.TASK_STEP_2);
			extr.setCreateBy(userId);
			extr.setCreateDate(date);
			jlMtaskDao.saveOrUpdate(extr, id);
		}			

		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		if(service == null){
			service = new JlMtaskSrv();
			service.setCreateBy(userId);
			service.setCreateDate(date);
			service.setTaskNo(task.getTaskNo());
		}
		service.setPlatformServiceFlag(platformSrvFlag);
		jlMtaskDao.saveOrUpdate(service, id);

		return MtopResult.of(task);
	}

	@Override
	public MtopResult secondSave(Map<String, Object> par) {
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		String goodsName = (String)par.get("goodsName");
		String goodsUrl = (String)par.get("goodsUrl");
		String goodsPhoto = (String)par.get("goodsPhoto");
		String specFlag = (String)par.get("specFlag");
		String specDesc = (String)par.get("specDesc");
		BigDecimal goodsPrice = (BigDecimal)par.get("goodsPrice");
		BigDecimal actualAmt = (BigDecimal)par.get("actualAmt");
		Integer buyNum = (Integer)par.get("buyNum");
		String taokePopFlag = (String)par.get("taokePopFlag");
		String priorityFlag = (String)par.get("priorityFlag");
		BigDecimal addBonus = (BigDecimal)par.get("addBonus");
		String shareType = (String)par.get("shareType");
		// 多件礼品
		String giftTitle = (String)par.get("giftTitle"); //礼品名称
		String giftPhoto = (String)par.get("giftPhoto"); // 礼品图片
		// 赠送方式
		String sendType = (String)par.get("sendType");
		// 定金和尾款金额
		BigDecimal depositAmt = (BigDecimal)par.get("depositAmt");
		BigDecimal tailAmt = (BigDecimal)par.get("tailAmt");
		// 是否有订单
		String orderFlag = (String)par.get("orderFlag");
		BigDecimal buyPrice = (BigDecimal)par.get("buyPrice");

		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(id) || StringUtils.isEmpty(goodsName)
				|| StringUtils.isEmpty(goodsUrl) || (StringUtils.isEmpty(specFlag) && StringUtils.isEmpty(specDesc))
				|| StringUtils.isEmpty(taokePopFlag) || goodsPrice == null || actualAmt == null || addBonus == null
				|| StringUtils.isEmpty(shareType) || StringUtils.isEmpty(goodsPhoto)|| StringUtils.isEmpty(priorityFlag) || buyNum ==null
				|| StringUtils.isEmpty(giftTitle)|| StringUtils.isEmpty(giftPhoto)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		if(!goodsUrl.startsWith("http://") && !goodsUrl.startsWith("https://")){
			return MtopResult.of(ExceptionMsgEnum.GOODS_URL_NOT_RIGHT.getMsg(),ExceptionMsgEnum.GOODS_URL_NOT_RIGHT.getCode());
		}

		if(goodsPrice.compareTo(BigDecimal.ZERO)>=0 && actualAmt.compareTo(BigDecimal.ZERO)>=0
				&&( addBonus ==null || addBonus.compareTo(BigDecimal.ZERO)>=0)
				&& (depositAmt == null || depositAmt.compareTo(BigDecimal.ZERO)>=0)
				&& (tailAmt == null || tailAmt.compareTo(BigDecimal.ZERO)>=0)){


		}else{
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
		}

		if(buyNum <= 0) {
			return MtopResult.of(ExceptionMsgEnum.NUMBER_ERROR.getMsg(),ExceptionMsgEnum.NUMBER_ERROR.getCode());
		}

		JlMtask task =  jlMtaskDao.queryTaskById(id);
		task.setGoodsName(goodsName);
		task.setGoodsUrl(goodsUrl);
		task.setGoodsPhoto(goodsPhoto);
		task.setSpecFlag(specFlag);
		task.setSpecDesc(specDesc);
		task.setGoodsPrice(goodsPrice);
		task.setActualAmt(actualAmt);
		task.setBuyNum(buyNum);
		task.setTaokePopFlag(taokePopFlag);
		// 多件礼品
		task.setGiftTitle(giftTitle);
		task.setGiftPhoto(giftPhoto);
		task.setDepositAmt(depositAmt);
		task.setTailAmt(tailAmt);
		task.setBuyPrice(buyPrice);
		jlMtaskDao.saveOrUpdate(task);//保存

		// 更新服务标识
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		service.setPriorityFlag(priorityFlag);
		service.setAddBonus(addBonus);
		service.setShareType(shareType);
		service.setSendType(sendType);
		service.setOrderFlag(orderFlag);
		jlMtaskDao.saveOrUpdate(service, id);

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
		String stepStr = extr.getStep();
		if (StringUtils.isNotEmpty(stepStr)) {
			Integer step = Integer.parseInt(stepStr);
			if (step < 3) {
				extr.setStep(BizConstant.TASK_STEP_3);
			}
		} else {
			extr.setStep(BizConstant.TASK_STEP_3);
		}
		extr.setNewStep(BizConstant.TASK_STEP_3);
		if (addBonus != null && addBonus.compareTo(BigDecimal.ZERO) > 0) {
			extr.setSetTop("1");
		}
		jlMtaskDao.saveOrUpdate(extr, id);

		// 先删除mtask_attach
		jlMtaskDao.deleteAttachByTaskNo(task.getTaskNo());

		List<JlMtaskAttach> list = new ArrayList<>();
		String goodsList = (String)par.get("goodsList");

		JSONArray ja = JSON.parseArray(goodsList);
		JSONObject js = null;
		for(int i=0;i<ja.size();i++){
			js = ja.getJSONObject(i);
			JlMtaskAttach attach = initJlMtaskAttach(js,task);
			// 保存礼品的顺序
			attach.setIdx(i);
			list.add(attach);
		}
		if(list.size() >0){
			jlMtaskDao.batchSave(list);
		}
		
		return MtopResult.of(task);
	}
	
	private JlMtaskAttach initJlMtaskAttach(JSONObject js,JlMtask task){
		JlMtaskAttach attach = new JlMtaskAttach();

		String goodsName = js.getString("goodsName");
		String goodsUrl = js.getString("goodsUrl");
		String goodsPhoto = js.getString("goodsPhoto");
		String specFlag = js.getString("specFlag");
		String specDesc = js.getString("specDesc");
		BigDecimal goodsPrice = js.getBigDecimal("goodsPrice");
		BigDecimal actualAmt = js.getBigDecimal("actualAmt");
		Integer buyNum = js.getInteger("buyNum");
		// 多件礼品
		String giftTitle = js.getString("giftTitle"); //礼品名称
		String giftPhoto = js.getString("giftPhoto"); // 礼品图片

		attach.setId(UuidUtil.uuid());
		attach.setGoodsName(goodsName);
		attach.setGoodsUrl(goodsUrl);
		attach.setGoodsPhoto(goodsPhoto);
		attach.setSpecFlag(specFlag);
		attach.setSpecDesc(specDesc);
		attach.setGoodsPrice(goodsPrice);
		attach.setActualAmt(actualAmt);
		attach.setBuyNum(buyNum);
		attach.setTaskNo(task.getTaskNo());
		attach.setCategory(task.getCategory());
		attach.setSubCategory(task.getSubCategory());
		attach.setCreateBy(task.getUserId());
		attach.setCreateDate(new Date());
		attach.setVersion(0);
		attach.setGiftTitle(giftTitle);
		attach.setGiftPhoto(giftPhoto);

		return attach;
	}


}
