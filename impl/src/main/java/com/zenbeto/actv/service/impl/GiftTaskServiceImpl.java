/*
 * Runs the multi-page wizard that creates, prices, pays for, copies and cancels gift tasks, and
 * serves the read-only lookups behind those pages. firstSave creates or reloads the task with its
 * extr and service rows. secondSave stores the goods and attach rows, thridSave rebuilds the
 * evaluation orders, details, limit and control rows, and fourthSave stores the remaining options
 * before calculateFee rebuilds the cost row and writes brokerage onto the orders. Each save raises
 * extr.step to its own page number without lowering it and sets newStep to that number. pay and
 * cancelTask move money against the stored cost row, and the init*Page and queryTaskDtl methods
 * price options from the same charge config list that calculateFee uses.
 */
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
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskCost;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskMsg;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderDetail;
import com.zenbeto.cmn.domain.JlMtaskQuestion;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlShop;
import com.zenbeto.cmn.domain.JlSrvControl;
import com.zenbeto.cmn.domain.SysCity;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysProvince;
import com.zenbeto.cmn.domain.SysPudt;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.funds.domain.msg.ErrorMsgEnum;
import com.zenbeto.funds.service.FundManagerService;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Fee calculation for gift tasks. It rebuilds a task's cost record from its goods, add-on services
 * and limits, and writes per-level brokerage onto its evaluation orders.
 *
 * 描述：礼品任务相关服务描述
 *
 * Builds the option lists and per-option fees for the later pages of the gift task form, and runs
 * the paged order list query.
 */
public class GiftTaskServiceImpl implements GiftTaskService{

	/**
	 * Used to resolve the calling user (agent id, user type, user code) and to read and lock the
	 * user's assets row for VIP checks and balance changes.
	 */
	@Autowired
	private SysUserDao sysUserDao;

	@Autowired
	private JlMtaskDao jlMtaskDao;

	@Autowired
	private JlShopDao jlShopDao;

	/**
	 * Holds the evaluation orders and their details, which thridSave rebuilds, calculateFee prices
	 * and cancelOrder withdraws.
	 */
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;

	/**
	 * Provides charge configs in two ways: a single-row lookup for the base and task-type
	 * brokerage, and a list per task context from which every add-on option is priced by item.
	 */
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;

	/**
	 * Used by cancelTask, which hands it the stored cost amounts and changes the task status only
	 * when it reports success.
	 */
	@Resource
	private FundManagerService fundsManage;

	/**
	 * Writes one fund detail row per money movement in pay and addBonus, each holding the amount
	 * and the balance after it.
	 */
	@Resource
	private JlFundsDetailDao fundsDetailDao;

	/**
	 * Used by queryTaskOrderOprList for the paged operation records.
	 */
	@Autowired
	private JlMtaskOrderOprDao oprDao;
	
	/**
	 * Issues task numbers with prefix "TL" and order numbers with prefix "BL", each built from
	 * today's yyyyMMdd date, business type "2" and a length of 5.
	 */
	@Resource
    private BillNoService billNoService;
	
	@Override
	public MtopResult queryTaskList(Map<String, Object> par) {
		// The casts assume userId is a String and pageSize and pageNo are Integers; another boxed
		// type such as Long throws ClassCastException here, before the null check runs.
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

		// Replaces any mainTaskType the caller sent, so this listing only returns MIAN_TASK_TYPE_2
		// tasks; the user lookup above only gates the call and its result is not passed to the
		// query.
		par.put("mainTaskType", BizConstant.MIAN_TASK_TYPE_2);

		// PageHelper applies paging to the next query on this thread, so no other query may run
		// between here and queryTaskList; the true flag also runs a count, which fills
		// page.getTotal().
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

		// id, platformSrvFlag and enterType may be absent: an absent or unknown id makes this call
		// build a new task, and the two flags are stored as given, possibly null.
		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(platform)
				|| StringUtils.isEmpty(shopId) || StringUtils.isEmpty(taskType)
				|| StringUtils.isEmpty(mainTaskType)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		// Users whose assets row has vip "0" cannot create task types "2", "4", "5" or "7"; the
		// assets row is read without a null check, so the caller must already have one.
		if("0".equals(assets.getVip())){
			if("2".equals(taskType) || "4".equals(taskType) || "5".equals(taskType) || "7".equals(taskType)){
				return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(),ExceptionMsgEnum.VIP_ERROR.getCode());
			}
		}
		// When the lookup yields no task a new one is built and numbered; otherwise the existing
		// row is edited in place and keeps its taskNo.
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
		// The shop must exist: its category, sub-category and name are copied onto the task, and
		// initJlMtaskAttach later copies category and sub-category from the task onto each attach
		// row.
		JlShop shop = jlShopDao.queryShopById(shopId);
		task.setPlatform(platform);
		task.setTaskType(taskType);
		task.setCategory(shop.getCategory());
		task.setSubCategory(shop.getSubCategory());
		task.setShopId(shopId);
		task.setShopName(shop.getShopName());
		task.setUserId(userId);
		// Status, creator, creation date and version are reset on every call, so saving this page
		// again for an existing task puts it back to TASK_STATUS_0 with version 0.
		task.setStatus(BizConstant.TASK_STATUS_0);
		task.setAgentId(user.getAgentId());
		Date date = new Date();
		task.setCreateBy(userId);
		task.setCreateDate(date);
		task.setVersion(0);
		task.setMainTaskType(mainTaskType);
		// Show type follows task type: "8" gives SHOW_TYPE_5, "2" SHOW_TYPE_2, "3" SHOW_TYPE_4,
		// "5" SHOW_TYPE_3, "4" SHOW_TYPE_1, anything else SHOW_TYPE_0. SHOW_TYPE_4 matters later,
		// because every pricing lookup then uses configType "1".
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

		// The id is read back from the task after saving, so saveOrUpdate must leave the generated
		// id on a new task before the extr and service rows are keyed by it.
		jlMtaskDao.saveOrUpdate(task);
		
		id = task.getId();
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
		// The extr row is created only once, at step 2; later calls leave it untouched, so
		// revisiting this page does not lower the step already reached.
		if(extr == null) {
			extr = new JlMtaskExtr();
			extr.setTaskNo(task.getTaskNo());
			extr.setStep(BizConstant.TASK_STEP_2);
			extr.setNewStep(BizConstant.TASK_STEP_2);
			extr.setCreateBy(userId);
			extr.setCreateDate(date);
			jlMtaskDao.saveOrUpdate(extr, id);
		}			

		// The service row is created on the first save and reused afterwards; only
		// platformServiceFlag is refreshed here, while its other fields are set by later pages.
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

		// Required: user, task id, goods name, url and photo, specFlag or specDesc, taokePopFlag,
		// both prices, addBonus, shareType, priorityFlag, buyNum, gift title and photo, and a
		// non-empty goodsList string. sendType, deposit, tail, orderFlag and buyPrice may be null.
		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(id) || StringUtils.isEmpty(goodsName)
				|| StringUtils.isEmpty(goodsUrl) || (StringUtils.isEmpty(specFlag) && StringUtils.isEmpty(specDesc))
				|| StringUtils.isEmpty(taokePopFlag) || goodsPrice == null || actualAmt == null || addBonus == null
				|| StringUtils.isEmpty(shareType) || StringUtils.isEmpty(goodsPhoto)|| StringUtils.isEmpty(priorityFlag) || buyNum ==null
				|| StringUtils.isEmpty(giftTitle)|| StringUtils.isEmpty(giftPhoto) || StringUtils.isEmpty((String)par.get("goodsList"))){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		if(!goodsUrl.startsWith("http://") && !goodsUrl.startsWith("https://")){
			return MtopResult.of(ExceptionMsgEnum.GOODS_URL_NOT_RIGHT.getMsg(),ExceptionMsgEnum.GOODS_URL_NOT_RIGHT.getCode());
		}

		// The empty branch is the accepted case: every amount given must be zero or more, and a
		// null deposit or tail counts as valid. A single negative amount, for example tailAmt -1,
		// returns PRICE_ERROR.
		if(goodsPrice.compareTo(BigDecimal.ZERO)>=0 && actualAmt.compareTo(BigDecimal.ZERO)>=0
				&&( addBonus ==null || addBonus.compareTo(BigDecimal.ZERO)>=0)
				&& (depositAmt == null || depositAmt.compareTo(BigDecimal.ZERO)>=0)
				&& (tailAmt == null || tailAmt.compareTo(BigDecimal.ZERO)>=0)){


		}else{
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
		}

		// buyNum multiplies the main goods fee in calculateFee, so zero or negative quantities are
		// refused.
		if(buyNum <= 0) {
			return MtopResult.of(ExceptionMsgEnum.NUMBER_ERROR.getMsg(),ExceptionMsgEnum.NUMBER_ERROR.getCode());
		}

		// The task must already exist from firstSave; ownership is checked before any field is
		// written.
		JlMtask task =  jlMtaskDao.queryTaskById(id);
		if (!userId.equals(task.getUserId())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
		}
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
		// step holds the furthest page reached and only rises, while newStep holds the page just
		// saved. Example: a task already at step "5" keeps step 5 and gets newStep 3.
		if (StringUtils.isNotEmpty(stepStr)) {
			Integer step = Integer.parseInt(stepStr);
			if (step < 3) {
				extr.setStep(BizConstant.TASK_STEP_3);
			}
		} else {
			extr.setStep(BizConstant.TASK_STEP_3);
		}
		extr.setNewStep(BizConstant.TASK_STEP_3);
		// A positive bonus marks the task for top placement; a zero bonus leaves setTop as it was
		// and does not clear an earlier "1".
		if (addBonus != null && addBonus.compareTo(BigDecimal.ZERO) > 0) {
			extr.setSetTop("1");
		}
		jlMtaskDao.saveOrUpdate(extr, id);

		// 先删除mtask_attach
		jlMtaskDao.deleteAttachByTaskNo(task.getTaskNo());

		List<JlMtaskAttach> list = new ArrayList<>();
		String goodsList = (String)par.get("goodsList");

		// goodsList must parse as a JSON array of objects; each element becomes one attach row
		// whose idx is its position in the array.
		JSONArray ja = JSON.parseArray(goodsList);
		JSONObject js = null;
		for(int i=0;i<ja.size();i++){
			js = ja.getJSONObject(i);
			JlMtaskAttach attach = initJlMtaskAttach(js,task);
			// 保存礼品的顺序
			attach.setIdx(i);
			list.add(attach);
		}
		// An empty array ("[]") passes the check above and saves no attach rows.
		if(list.size() >0){
			jlMtaskDao.batchSave(list);
		}
		
		return MtopResult.of(task);
	}
	
	/**
	 * Maps one goods object onto a new attach row with a fresh UUID. Goods fields are copied from
	 * the JSON as given, with missing keys becoming null, while task number, category,
	 * sub-category and creator come from the parent task.
	 */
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
		// actualAmt and buyNum on each attach are the price and quantity that calculateFee
		// multiplies by the task's totalNum when it adds the extra goods lines.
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
        // At least one of the normal, keyword or photo evaluation flags must be non-empty, so
        // wordEvalFlag alone does not pass; chatFlag and sortType are required as well.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)
                || StringUtils.isEmpty(searchType) || StringUtils.isEmpty(publishType)
                || ((StringUtils.isEmpty(normalEvalFlag) && StringUtils.isEmpty(keywordEvalFlag) && StringUtils.isEmpty(photoEvalFlag)))
                || StringUtils.isEmpty(chatFlag) || StringUtils.isEmpty(sortType))
            return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
        SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
        // For non-VIP users a value of exactly "1" in repeatType, depthBrowseFlag, provinceFlag,
        // gender or preferFlag is refused; other values pass this gate.
        if("0".equals(assets.getVip()) && ("1".equals(repeatType) || "1".equals(depthBrowseFlag) || "1".equals(provinceFlag) || "1".equals(gender) || "1".equals(preferFlag)))
            return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(), ExceptionMsgEnum.VIP_ERROR.getCode());
        //更新jl_mtask
        JlMtask task = jlMtaskDao.queryTaskById(id);
        if (!userId.equals(task.getUserId())) {
            return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
        }
        task.setSearchType(searchType);
        // Task type "3" ignores the requested publish type and uses PUBLISH_TYPE_1, so each of its
        // orders below gets one detail rather than a spread of details.
        if("3".equals(task.getTaskType()))
            publishType = BizConstant.PUBLISH_TYPE_1; //此类任务只需要立即发布
        task.setPublishType(publishType);
        // publishDate must be yyyy-MM-dd; the raw string is also passed to createOrder as the day
        // on which each order's start and end times fall.
        task.setPublishDate(DateHelper.parseDate(publishDateStr, "yyyy-MM-dd"));
        // totalNum is the number of task units; calculateFee multiplies the goods fee and most
        // option fees by it, so it must be set before fourthSave runs.
        task.setTotalNum(totalNum);
        // The pay date changes only when one is given and the task type string occurs in
        // "2,4,5,8"; otherwise the stored date is written back unchanged.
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
            // Task type "7" reads one JSON object from taoPassInfo instead of the normalEvalInfo
            // array: orgTaoPass, num, startTime, endTime and a numList of further counts.
            if ("7".equals(taskType)) {
                //淘口令任务
                JSONObject js = JSON.parseObject(taoPassInfo);
                String taoPass = js.getString("orgTaoPass");
                Integer num = js.getInteger("num");
                String startTime = js.getString("startTime");
                String endTime = js.getString("endTime");
                // The first order carries the pass string as its search keyword, showFlag "1" and
                // idx 0, and its details are created with status "0".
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
                // Each numList entry becomes one more order with an empty keyword, showFlag "0"
                // and idx 1, 2 and so on in list order, with details in status "1". Example:
                // numList [3, 2] yields orders of 3 and 2 units at idx 1 and 2.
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
            // Keyword evaluation orders are ORDER_TYPE_1 and each carries the shared keywordsInfo
            // string; calculateFee sums their unit counts to price item "3".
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
            // Photo evaluation orders are ORDER_TYPE_2; calculateFee prices item "4" over their
            // summed unit counts.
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
            // Word evaluation orders are ORDER_TYPE_3; calculateFee prices item "5" over their
            // summed unit counts.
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
        // Both batch inserts are skipped when the lists are empty, which happens when no
        // evaluation flag is "1".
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
        // As in secondSave, step rises to 4 only when it is lower, while newStep is set to 4 in
        // every case.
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
        // Returns num details of one unit each; each detail starts at its own slot but ends at the
        // order's end time, and a num of zero makes the division below throw ArithmeticException.
        List<JlMtaskOrderDetail> list = new ArrayList<>();
        long millis = endTime.getTime() - startTime.getTime();
        // Integer division drops the remainder. Example: a 10:00 to 12:00 window with num 4 is
        // 7,200,000 ms / 4 = 1,800,000 ms, so details start at 10:00, 10:30, 11:00 and 11:30, all
        // ending at 12:00.
        int interval = (int)(millis / num);
        Calendar c = Calendar.getInstance();
        c.setTime(startTime);
        for(int i = 0; i < num; i++){
            // The first detail starts exactly at startTime; each later one moves the calendar on
            // by one more interval, so the offsets add up from the start.
            if(i > 0) c.add(Calendar.MILLISECOND, interval);
            Date startDate = c.getTime();
            JlMtaskOrderDetail dtl = createOrderDtl(taskNo, orderNo, 1, startDate, endTime, userId, status);
            list.add(dtl);
        }
        return list;
    }

        /**
         * Builds one detail row with a fresh UUID; leftNum starts equal to orderNum and isExtr is
         * "0". The status argument becomes the detail's order status: callers pass "0", or "1" for
         * the extra pass-string orders.
         */
        private JlMtaskOrderDetail createOrderDtl(String taskNo, String orderNo, Integer orderNum, Date startTime, Date endTime, String createBy, String status){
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

    /**
     * Builds a pass-string order numbered by the bill number service with prefix "BL"; num becomes
     * both orderNum and leftNum, and finishNum starts at 0.
     */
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
        // Start and end are parsed from the publish date string, a space and an HH:mm time, so a
        // startTime of "09:30" becomes 09:30 on the publish day; both times fall on that one day.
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

    /**
     * 根据参数创建订单，起止时间取发布日期加上时分
     */
    private JlMtaskOrder createOrder(JSONObject js, String userId, String taskNo, String publishDateStr) {
        // Reads the order fields from one evaluation entry; num, startTime and endTime must be
        // present, because the times are parsed here and num becomes the detail count.
        String keyword = js.getString("keyword");
        String keyword2 = js.getString("keyword2");
        String codePhoto = js.getString("codePhoto");
        Integer num = js.getInteger("num");
        String startTime = js.getString("startTime");
        String endTime = js.getString("endTime");
        String photos = js.getString("photos");
        String content = js.getString("content");
        String enterDesc = js.getString("enterDesc");

        // A separate number is requested for each order, so a page with many windows makes one
        // bill number call per order.
        MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "BL");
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
        Date startDate = DateHelper.parseDate(publishDateStr + " " + startTime, "yyyy-MM-dd HH:mm");
        Date endDate = DateHelper.parseDate(publishDateStr + " " + endTime, "yyyy-MM-dd HH:mm");
        order.setStartTime(startDate);
        order.setEndTime(endDate);
        order.setCreateBy(userId);
        order.setCreateDate(new Date());
        order.setSearchKeyword2(keyword2);
        order.setCodePhoto(codePhoto);
        // showFlag "1" is fixed for these orders; cancelOrder later sets it to "2" and refuses
        // orders already at "2".
        order.setShowFlag("1");
        order.setEnterDesc(enterDesc);
        return order;
    }

    /**
     * 保存第四步
     */
    @Override
    public MtopResult fourthSave(Map<String, Object> par) {
        String userId = (String) par.get("userId");
        String id = (String) par.get("id");
        String creditFlag = (String) par.get("creditFlag");
        String openFlag = (String) par.get("openFlag");
        String newcomerFlag = (String) par.get("newcomerFlag");
        String quesFlag = (String) par.get("quesFlag");
        String quesInfo = (String) par.get("quesInfo");
        String receiveFlag = (String) par.get("receiveFlag");
        String remark = (String) par.get("remark");
        String countyFlag = (String) par.get("countyFlag");
        String likeFlag = (String) par.get("likeFlag");
        String msgFlag = (String) par.get("msgFlag");
        String msgInfo = (String) par.get("msgInfo");
        String validFlag = (String) par.get("validFlag");

        // Only userId and task id are required; an absent flag is treated as off by both the
        // control flags and calculateFee below.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)) {
            return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
        }
        //判断是否是vip
        SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
        // Non-VIP users are refused when creditFlag, openFlag, newcomerFlag, quesFlag, receiveFlag
        // or countyFlag is exactly "1"; likeFlag and msgFlag are not checked here.
        if ("0".equals(assets.getVip()) &&
                ("1".equals(creditFlag) || "1".equals(openFlag) || "1".equals(newcomerFlag) || "1".equals(quesFlag) || "1".equals(receiveFlag)
                        || "1".equals(countyFlag))) {
            return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(), ExceptionMsgEnum.VIP_ERROR.getCode());
        }

        SysUser user = sysUserDao.querySysUserById(userId);
        JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
        // step rises to 5 only when lower and newStep becomes 5; the change is prepared before the
        // ownership check but written only after it passes.
        String step = extr.getStep();
        if (StringUtils.isNotEmpty(step)) {
            Integer oldStep = Integer.parseInt(step);
            if (oldStep < 5) {
                extr.setStep(BizConstant.TASK_STEP_5);
            }
        } else {
            extr.setStep(BizConstant.TASK_STEP_5);
        }
        extr.setNewStep(BizConstant.TASK_STEP_5);
        if (!userId.equals(jlMtaskDao.queryTaskById(id).getUserId())) {
            return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
        }
        jlMtaskDao.saveOrUpdate(extr, id);

        // Service changes stay in memory until after calculateFee, which also sets the bounty
        // fields on this same object; the single save at the end writes both.
        JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
        service.setCreditFlag(creditFlag);
        service.setQuesFlag(quesFlag);
        service.setQuesInfo(quesInfo);
        service.setRemark(remark);
        service.setReceiveFlag(receiveFlag);
        service.setLikeFlag(likeFlag);
        service.setMsgFlag(msgFlag);
        service.setMsgInfo(msgInfo);
        service.setValidFlag(validFlag);
        // The limit row must exist from thridSave; it is saved here so calculateFee prices the
        // same open, newcomer and county flags that are stored.
        JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);
        limit.setOpenFlag(openFlag);
        limit.setNewcomerFlag(newcomerFlag);
        limit.setCountyFlag(countyFlag);
        jlMtaskDao.saveOrUpdate(limit, id);

        JlMtask task = jlMtaskDao.queryTaskById(id);
        String taskNo = task.getTaskNo();
        // Questions and messages for the task number are replaced as a whole; the counts of rows
        // built below become the quantities for items "35" and "71" in calculateFee.
        jlMtaskDao.deleteQuestionByTaskNo(taskNo);
        jlMtaskDao.deleteMsgByTaskNo(taskNo);
        List<JlMtaskQuestion> list = new ArrayList<>();
        if ("1".equals(quesFlag)) {
            // quesInfo is a JSON array of objects with type, question and answer keys.
            JSONArray ja = JSON.parseArray(quesInfo);
            for (int i = 0; i < ja.size(); i++) {
                JSONObject js = ja.getJSONObject(i);
                JlMtaskQuestion ques = createQues(js, userId, taskNo);
                list.add(ques);
            }
        }
        if (list.size() > 0) {
            jlMtaskDao.saveQues(list);
        }

        List<JlMtaskMsg> ls = new ArrayList<>();
        if ("1".equals(msgFlag)) {
            // msgInfo is a JSON array of plain strings, one message per entry.
            JSONArray ja = JSON.parseArray(msgInfo);
            for (int i = 0; i < ja.size(); i++) {
                String message = ja.getString(i);
                JlMtaskMsg msg = createMsg(message, userId, taskNo);
                ls.add(msg);
            }
        }
        if (ls.size() > 0) {
            jlMtaskDao.saveMsg(ls);
        }

        JlSrvControl control = jlMtaskDao.querySrvControlById(id);
        if (control == null) {
            control = new JlSrvControl();
            control.setTaskNo(taskNo);
            control.setCreateBy(userId);
            control.setCreateDate(new Date());
            control.setVersion(0);
        } else {
            control.setUpdateBy(userId);
            control.setUpdateDate(new Date());
        }
        // Control flags here use the inverse form of the rule in thridSave with the same outcome:
        // "0" when empty or "0", "1" for any other value.
        if(StringUtils.isEmpty(openFlag) || "0".equals(openFlag)) {
            control.setOpenFlag("0");
        } else {
            control.setOpenFlag("1");
        }
        if(StringUtils.isEmpty(countyFlag) || "0".equals(countyFlag)) {
            control.setCountryFlag("0");
        } else {
            control.setCountryFlag("1");
        }
        if(StringUtils.isEmpty(newcomerFlag) || "0".equals(newcomerFlag)) {
            control.setNewcomerFlag("0");
        } else {
            control.setNewcomerFlag("1");
        }
        jlMtaskDao.saveOrUpdate(control, id);
        // The task passed in comes from a fresh lookup, so it carries the totalNum and goods saved
        // by earlier pages, which calculateFee needs.
        calculateFee(task, service, limit, user, list.size(), ls.size());
        jlMtaskDao.saveOrUpdate(service, id);
        return MtopResult.of(task);
    }

    /**
     * Builds one message row with a fresh UUID; its status starts at QUES_STATUS_0, the same
     * constant questions start with.
     */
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

	/**
	 * 计算费用
	 */
	private void calculateFee(JlMtask task, JlMtaskSrv service, JlMtaskLimit limit, SysUser user, int quesNum, int msgNum) {
		// The old cost row is deleted first and a new one is saved at the end, so the cost row is
		// rebuilt from the current goods and options each time.
		jlMtaskDao.deleteCostById(task.getId());
		JlMtaskCost cost = new JlMtaskCost();
		List<String> goodsFeeInfos = new ArrayList<String>();
		// totalNum comes from thridSave and buyNum and actualAmt from secondSave; a null in any of
		// them fails when it is unboxed into a BigDecimal.
		Integer totalNum = task.getTotalNum();
		Integer buyNum = task.getBuyNum();
		BigDecimal goodsPrice = task.getActualAmt();
		String goodsFeeInfo = "主商品:￥" + goodsPrice + "*" + totalNum + "*" + buyNum;
		// Main goods fee = actualAmt × totalNum × buyNum. Example: actualAmt 50, totalNum 10 and
		// buyNum 2 give 1000 and the line "主商品:￥50*10*2".
		BigDecimal goodsFee = goodsPrice.multiply(new BigDecimal(totalNum)).multiply(new BigDecimal(buyNum));
		goodsFeeInfos.add(goodsFeeInfo);
		// totalGoodsPrice is the goods value of one task unit, price × buyNum (100 in the
		// example); it is the price passed to the base brokerage lookup below.
		BigDecimal totalGoodsPrice = (goodsPrice.multiply(new BigDecimal(buyNum)));
		String taskNo = task.getTaskNo();
		List<JlMtaskAttach> ls = jlMtaskDao.queryAttachByTaskNo(taskNo);
		int i = 1;
		// Each attach adds price × totalNum × buyNum to the fee and price × buyNum to the unit
		// value. Example: an attach at 20 with buyNum 1 adds 200 and 20, giving goodsFee 1200 and
		// totalGoodsPrice 120; lines are numbered from 1 in DAO order.
		for (JlMtaskAttach attach : ls) {
			Integer num = attach.getBuyNum();
			BigDecimal price = attach.getActualAmt();
			goodsFeeInfo = "附加商品（" + i + "）:￥" + price + "*" + totalNum + "*" + num;
			BigDecimal fee = price.multiply(new BigDecimal(totalNum)).multiply(new BigDecimal(num));
			goodsFee = goodsFee.add(fee);
			totalGoodsPrice = totalGoodsPrice.add(price.multiply(new BigDecimal(num)));
			goodsFeeInfos.add(goodsFeeInfo);
			i++;
		}
		String goodsFeeInfoStr = JSON.toJSONString(goodsFeeInfos);
		cost.setGoodsPrice(totalGoodsPrice);
		cost.setGoodsNum(totalNum);
		cost.setTotalGoodsFee(goodsFee);
		cost.setTotalGoodsFeeInfo(goodsFeeInfoStr);
		cost.setTaskNo(taskNo);
		// agentFlag "0" prices from the config's seller column; "1", for a user whose agent is not
		// PLATRFORM_AGENT_ID, prices from its agent column.
		String agentFlag = "0";
		String agentId = user.getAgentId();
		if (!BizConstant.PLATRFORM_AGENT_ID.equals(agentId)) agentFlag = "1";
		String platform = task.getPlatform();
		// The accumulators collect, over every chargeable option, the seller's total charge, the
		// platform share, the per-unit brokerage for the svip, vip and normal levels, and the
		// per-unit seller prices (totalBrokerage).
		BigDecimal totalSellerBrokerage = BigDecimal.ZERO;
		BigDecimal totalPlatformBrokerage = BigDecimal.ZERO;
		BigDecimal svipBrokerage = BigDecimal.ZERO;
		BigDecimal vipBrokerage = BigDecimal.ZERO;
		BigDecimal normalBrokerage = BigDecimal.ZERO;
		BigDecimal totalBrokerage = BigDecimal.ZERO;
		List<String> addedFees = new ArrayList<String>();
		String showType = task.getShowType();
		// configType "1" applies only to SHOW_TYPE_4 tasks, which firstSave assigns to task type
		// "3"; it selects a separate set of charge configs.
		String configType = "0";
		if (BizConstant.SHOW_TYPE_4.equals(showType)) configType = "1";
		Map<String, Object> taskTypeMap = getTaskTypeMap();
		// The key joins platform and task type with "_", for example platform "1" and type "5"
		// give "1_5" and item "51"; pairs not in getTaskTypeMap add no surcharge.
		String tmpKey = platform + "_" + task.getTaskType();
		String tmpItem = (String) taskTypeMap.get(tmpKey);
		if (StringUtils.isNotEmpty(tmpItem)) {
			SysDict dict = SysCacheUtils.getDict("task_type_" + task.getMainTaskType() + "_" + platform, "value", task.getTaskType());
			// The surcharge row is looked up with task type "0", brokerage type "1" and the mapped
			// item; its fee line starts with the dictionary label of the task type, so that entry
			// must exist.
			Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, "0", platform, "1", tmpItem, null, agentId);
			String baseBroInfo = dict.getLabel() + "（元）:";
			baseBroInfo += map.get("sellerBroInfo");
			BigDecimal sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			BigDecimal platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			BigDecimal svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			BigDecimal vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			BigDecimal normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			BigDecimal brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(baseBroInfo);
		}
		// The base charge uses brokerage type "0", item "0" and the unit goods value as price, so
		// the row chosen may depend on that value; it runs for every task and its unit is stored
		// as baseBrokerage.
		Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, task.getMainTaskType(), platform, "0", "0", totalGoodsPrice, agentId);
		String baseBroInfo = "基础佣金（元）:";
		baseBroInfo += map.get("sellerBroInfo");
		BigDecimal sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
		BigDecimal svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
		BigDecimal vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
		BigDecimal normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
		BigDecimal platformBrokerage = (BigDecimal) map.get("platformBrokerage");
		totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
		totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
		svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
		vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
		normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
		BigDecimal brokerage = (BigDecimal) map.get("brokerage");
		totalBrokerage = totalBrokerage.add(brokerage);
		addedFees.add(baseBroInfo);
		cost.setBaseBrokerage(brokerage);
		// Every add-on below is priced from this one list of brokerage type "1" configs for the
		// task's main type, agent, configType and platform; an option whose item is not in the
		// list costs zero but still adds a "￥0*n" line.
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", platform);
		List<JlChargeConfig> lst = jlChargeConfigDao.queryChargeConfigList(par);
		String orderFlag = service.getOrderFlag();
		// Most add-on blocks follow one pattern: unit × quantity goes to the seller total,
		// platformBrokerage to the platform total, the per-unit level amounts to svip, vip and
		// normal, the unit to totalBrokerage and a label to addedFees. orderFlag "1" prices item
		// "61" per task unit.
		if ("1".equals(orderFlag)) {
			map = getBrokerageInfo(totalNum, lst, "61", agentFlag);
			String orderInfo = "竞品拍下费用（元）:";
			orderInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(orderInfo);
		}
		String priorityFlag = service.getPriorityFlag();
		// Priority review is a flat charge: the quantity is 1, so the seller pays the unit once (a
		// unit of 3 gives "￥3元/次"); it is stored as firstReviewFee and adds nothing to level
		// brokerage or totalBrokerage.
		if ("1".equals(priorityFlag)) {
			map = getBrokerageInfo(1, lst, "1", agentFlag);   //优先审核固定提成
			String priorityInfo = "优先审核费用（元）:";
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			brokerage = (BigDecimal) map.get("brokerage");
			priorityInfo += "￥" + brokerage + "元/次";
			addedFees.add(priorityInfo);
			cost.setFirstReviewFee(brokerage);
		}
		BigDecimal addBonus = service.getAddBonus();
		// A positive bonus is charged to the seller as addBonus × totalNum, and item "2"'s level
		// values act as multipliers of the bonus. Example: addBonus 2, totalNum 10 and svip value
		// 0.8 give a seller charge of 20 and an svip bounty of 1.6.
		if (addBonus != null && addBonus.compareTo(BigDecimal.ZERO) > 0) {
			String addBousInfo = "优先展示加赏费用（元）:￥" + addBonus + "*" + totalNum;
			map = getBrokerageInfo(totalNum, lst, "2", agentFlag);
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			sellerBrokerage = addBonus.multiply(new BigDecimal(totalNum));
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage.multiply(addBonus));
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			BigDecimal svipAddbous = svipBrokerageTmp.multiply(addBonus);
			BigDecimal vipAddbous = vipBrokerageTmp.multiply(addBonus);
			BigDecimal norAddbous = normalBrokerageTmp.multiply(addBonus);
			svipBrokerage = svipBrokerage.add(svipAddbous);
			vipBrokerage = vipBrokerage.add(vipAddbous);
			normalBrokerage = normalBrokerage.add(norAddbous);
			addedFees.add(addBousInfo);
			// The per-level bounties are written onto the service object, which fourthSave saves
			// after this method returns.
			service.setNorBounty(norAddbous);
			service.setSvipBounty(svipAddbous);
			service.setVipBounty(vipAddbous);
		}
		// getMap turns an option's dictionary value into a charge item, for example shareType "2"
		// into item "43" and repeatType "1" into item "6".
		Map<String, Object> mp = getMap();
		String shareType = service.getShareType();
		// Share and repeat options are charged for any non-empty value other than "0"; a value
		// missing from the map gives a null item, which matches no config and so costs zero.
		if (!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
			Map<String, Object> tmp = (Map<String, Object>) mp.get("shareItem");
			String item = (String) tmp.get(shareType);
			map = getBrokerageInfo(totalNum, lst, item, agentFlag);
			String shareInfo = "分享任务费用（元）:";
			shareInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(shareInfo);
		}
		String repeatType = limit.getRepeatType();
		if (!"0".equals(repeatType) && StringUtils.isNotEmpty(repeatType)) {
			Map<String, Object> tmp = (Map<String, Object>) mp.get("repeatItem");
			String item = (String) tmp.get(repeatType);
			map = getBrokerageInfo(totalNum, lst, item, agentFlag);
			String repeatInfo = "重复购买费用（元）:";
			repeatInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(repeatInfo);
		}
		String member = limit.getMemberLevel();
		// Member level uses the tao map for platforms "0" and "1" and the jd map for "2"; for any
		// other platform the key stays empty, no map is found and the option costs zero while
		// still adding its line.
		if (!"0".equals(member) && StringUtils.isNotEmpty(member)) {
			String key = "";
			if ("0".equals(platform) || "1".equals(platform)) {
				key = "taoMemberItem";
			} else if ("2".equals(platform)) {
				key = "jdMemberItem";
			} else if ("4".equals(platform)) {
			}
			Map<String, Object> tmp = (Map<String, Object>) mp.get(key);
			String item = tmp == null ? null : (String) tmp.get(member);
			map = getBrokerageInfo(totalNum, lst, item, agentFlag);
			String memberInfo = "等级限制费用（元）:";
			memberInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(memberInfo);
		}
		String naughtyValue = limit.getNaughtyValue();
		// Same selection as member level, with the line's label also chosen by platform; for
		// platforms other than "0", "1" and "2" the line has no label before the price.
		if (!"0".equals(naughtyValue) && StringUtils.isNotEmpty(naughtyValue)) {
			String naughtyValueInfo = "";
			String key = "";
			if ("0".equals(platform) || "1".equals(platform)) {
				key = "taoValueItem";
				naughtyValueInfo = "淘气值限制费用（元）:";
			} else if ("2".equals(platform)) {
				key = "jdValueItem";
				naughtyValueInfo = "京享值限制费用（元）:";
			} else if ("4".equals(platform)) {
			}
			Map<String, Object> tmp = (Map<String, Object>) mp.get(key);
			String item = tmp == null ? null : (String) tmp.get(naughtyValue);
			map = getBrokerageInfo(totalNum, lst, item, agentFlag);
			naughtyValueInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(naughtyValueInfo);
		}
		String depthBrowseFlag = service.getDepthBrowseFlag();
		// From here each option maps to a fixed item charged per task unit: depth browse "37",
		// province "28", gender "29", spending "30", age "31", marital "72", category "32", open
		// "33", county "64", newcomer "34", like "70", receive "36", send "45".
		if ("1".equals(depthBrowseFlag)) {
			map = getBrokerageInfo(totalNum, lst, "37", agentFlag);
			String depthInfo = "深度浏览费用（元）:";
			depthInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(depthInfo);
		}
		String provinceFlag = limit.getProvinceFlag();
		// Province, category, county, newcomer, depth browse, like, receive and send options are
		// charged only for exactly "1", while gender, spending, age, marital and open options are
		// charged for any non-empty value other than "0".
		if ("1".equals(provinceFlag)) {
			map = getBrokerageInfo(totalNum, lst, "28", agentFlag);
			String provinceInfo = "区域限制费用（元）:";
			provinceInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(provinceInfo);
		}
		String gender = limit.getGender();
		if (!"0".equals(gender) && StringUtils.isNotEmpty(gender)) {
			map = getBrokerageInfo(totalNum, lst, "29", agentFlag);
			String genderInfo = "性别限制费用（元）:";
			genderInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(genderInfo);
		}
		String costType = limit.getCostType();
		if (!"0".equals(costType) && StringUtils.isNotEmpty(costType)) {
			map = getBrokerageInfo(totalNum, lst, "30", agentFlag);
			String costInfo = "消费能力限制费用（元）:";
			costInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(costInfo);
		}
		String ageRange = limit.getAgeRange();
		if (!"0".equals(ageRange) && StringUtils.isNotEmpty(ageRange)) {
			map = getBrokerageInfo(totalNum, lst, "31", agentFlag);
			String ageInfo = "年龄限制费用（元）:";
			ageInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(ageInfo);
		}
		String merryFlag = limit.getMerryFlag();
		if (!"0".equals(merryFlag) && StringUtils.isNotEmpty(merryFlag)) {
			map = getBrokerageInfo(totalNum, lst, "72", agentFlag);
			String merryInfo = "婚姻状况限制费用（元）:";
			merryInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(merryInfo);
		}
		String preferFlag = limit.getPreferFlag();
		if ("1".equals(preferFlag)) {
			map = getBrokerageInfo(totalNum, lst, "32", agentFlag);
			String preferInfo = "目类标签限制费用（元）:";
			preferInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(preferInfo);
		}
		String openFlag = limit.getOpenFlag();
		if (!"0".equals(openFlag) && StringUtils.isNotEmpty(openFlag)) {
			map = getBrokerageInfo(totalNum, lst, "33", agentFlag);
			String openInfo = "需要开通花呗/白条/白富美费用（元）:";
			openInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(openInfo);
		}
		String countyFlag = limit.getCountyFlag();
		if ("1".equals(countyFlag)) {
			map = getBrokerageInfo(totalNum, lst, "64", agentFlag);
			String countyInfo = "村淘账号限制费用（元）:";
			countyInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(countyInfo);
		}
		String newcomerFlag = limit.getNewcomerFlag();
		if ("1".equals(newcomerFlag)) {
			map = getBrokerageInfo(totalNum, lst, "34", agentFlag);
			String newcomerInfo = "需要新买家接取任务费用（元）:";
			newcomerInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(newcomerInfo);
		}
		String quesFlag = service.getQuesFlag();
		// Question fees use the number of questions fourthSave saved as quantity rather than
		// totalNum; for example 3 questions at a unit of 0.5 cost 1.5.
		if ("1".equals(quesFlag)) {
			map = getBrokerageInfo(quesNum, lst, "35", agentFlag);
			String quesInfo = "问大家费用（元）:";
			quesInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(quesInfo);
		}
		String msgFlag = service.getMsgFlag();
		// Message fees likewise use the number of saved messages as quantity.
		if ("1".equals(msgFlag)) {
			map = getBrokerageInfo(msgNum, lst, "71", agentFlag);
			String msgInfo = "留言费用（元）:";
			msgInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(msgInfo);
		}
		String likeFlag = service.getLikeFlag();
		if ("1".equals(likeFlag)) {
			map = getBrokerageInfo(totalNum, lst, "70", agentFlag);
			String likeInfo = "点赞费用（元）:";
			likeInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(likeInfo);
		}
		String receiveFlag = service.getReceiveFlag();
		if ("1".equals(receiveFlag)) {
			map = getBrokerageInfo(totalNum, lst, "36", agentFlag);
			String receiveInfo = "系统默认签收费用（元）:";
			receiveInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(receiveInfo);
		}
		String sendType = service.getSendType();
		// sendType "1" charges item "45" per task unit here, and the same flag also adds the
		// dictionary express fee after the brokerage totals.
		if ("1".equals(sendType)) {
			map = getBrokerageInfo(totalNum, lst, "45", agentFlag);
			String sendInfo = "平台代发货费用（元）:";
			sendInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(sellerBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(sendInfo);
		}
		// 好评类订单的佣金在此之前的累计值上再叠加各自的好评佣金
		BigDecimal tmpSvip = svipBrokerage;
		BigDecimal tmpVip = vipBrokerage;
		BigDecimal tmpNor = normalBrokerage;
		String normalEvalFlag = service.getNormalEvalFlag();
		// The tmpSvip, tmpVip and tmpNor snapshot holds no evaluation fee. Normal evaluation
		// orders receive the snapshot and the totalBrokerage reached so far, and carry no
		// evaluation item of their own.
		if ("1".equals(normalEvalFlag)) {
			Map<String, Object> pars = new HashMap<String, Object>();
			pars.put("taskNo", taskNo);
			pars.put("orderType", BizConstant.ORDER_TYPE_0);
			List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
			for (JlMtaskOrder order : lsts) {
				order.setSvipBrokerage(tmpSvip);
				order.setVipBrokerage(tmpVip);
				order.setNormalBrokerage(tmpNor);
				order.setTotalBrokerage(totalBrokerage);
				jlMtaskOrderDao.updateOrder(order);
			}
		}
		String keywordEvalFlag = service.getKeywordEvalFlag();
		if ("1".equals(keywordEvalFlag)) {
			Map<String, Object> pars = new HashMap<String, Object>();
			pars.put("taskNo", taskNo);
			pars.put("orderType", BizConstant.ORDER_TYPE_1);
			List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
			// Keyword evaluation is priced over the summed unit counts of its orders: orders of 3
			// and 5 units give a quantity of 8, so a unit of 2 costs 16.
			Integer num = 0;
			for (JlMtaskOrder order : lsts) {
				num += order.getOrderNum();
			}
			map = getBrokerageInfo(num, lst, "3", agentFlag);
			String keywordEvalInfo = "指定关键词好评费用（元）:";
			keywordEvalInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(keywordEvalInfo);
			// Each keyword order gets the snapshot plus only the keyword unit amounts, so one
			// evaluation type's level brokerage never includes another's. totalBrokerage keeps
			// adding up, so photo and word orders see a total that includes the earlier evaluation
			// types.
			for (JlMtaskOrder order : lsts) {
				order.setSvipBrokerage(tmpSvip.add(svipBrokerageTmp));
				order.setVipBrokerage(tmpVip.add(vipBrokerageTmp));
				order.setNormalBrokerage(tmpNor.add(normalBrokerageTmp));
				order.setTotalBrokerage(totalBrokerage);
				jlMtaskOrderDao.updateOrder(order);
			}
		}
		String photoEvalFlag = service.getPhotoEvalFlag();
		if ("1".equals(photoEvalFlag)) {
			Map<String, Object> pars = new HashMap<String, Object>();
			pars.put("taskNo", taskNo);
			pars.put("orderType", BizConstant.ORDER_TYPE_2);
			List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
			Integer num = 0;
			for (JlMtaskOrder order : lsts) {
				num += order.getOrderNum();
			}
			// Photo evaluation repeats the keyword pattern with item "4" over the photo orders'
			// summed units.
			map = getBrokerageInfo(num, lst, "4", agentFlag);
			String photoEvalInfo = "指定图片好评费用（元）:";
			photoEvalInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(photoEvalInfo);
			for (JlMtaskOrder order : lsts) {
				order.setSvipBrokerage(tmpSvip.add(svipBrokerageTmp));
				order.setVipBrokerage(tmpVip.add(vipBrokerageTmp));
				order.setNormalBrokerage(tmpNor.add(normalBrokerageTmp));
				order.setTotalBrokerage(totalBrokerage);
				jlMtaskOrderDao.updateOrder(order);
			}
		}
		String wordEvalFlag = service.getWordEvalFlag();
		if ("1".equals(wordEvalFlag)) {
			Map<String, Object> pars = new HashMap<String, Object>();
			pars.put("taskNo", taskNo);
			pars.put("orderType", BizConstant.ORDER_TYPE_3);
			List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
			Integer num = 0;
			for (JlMtaskOrder order : lsts) {
				num += order.getOrderNum();
			}
			// Word evaluation repeats the same pattern with item "5" over the word orders' summed
			// units.
			map = getBrokerageInfo(num, lst, "5", agentFlag);
			String wordEvalInfo = "指定文字好评费用（元）:";
			wordEvalInfo += map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(wordEvalInfo);
			for (JlMtaskOrder order : lsts) {
				order.setSvipBrokerage(tmpSvip.add(svipBrokerageTmp));
				order.setVipBrokerage(tmpVip.add(vipBrokerageTmp));
				order.setNormalBrokerage(tmpNor.add(normalBrokerageTmp));
				order.setTotalBrokerage(totalBrokerage);
				jlMtaskOrderDao.updateOrder(order);
			}
		}
		// addServiceFee is the sum of every seller charge above, including the base and surcharge
		// brokerage, and platformBrokerage is the platform total.
		String addedFeeInfo = JSON.toJSONString(addedFees);
		cost.setAddServiceFee(totalSellerBrokerage);
		cost.setAddServiceInfo(addedFeeInfo);
		cost.setPlatformBrokerage(totalPlatformBrokerage);
		// Amount payable = goods fee + add-on charges, plus the two fees below where they apply.
		// Example: goods 1200, add-ons 85 and a service fee of 1 × 10 give 1295.
		BigDecimal totalAmt = cost.getTotalGoodsFee().add(totalSellerBrokerage);
		// The platform service fee is the first "platform_service_fee" dictionary value per task
		// unit; MIAN_TASK_TYPE_1 tasks skip it and their serviceFee stays unset.
		if (!BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
			SysDict dict = SysCacheUtils.getDictList("platform_service_fee").get(0);
			BigDecimal serviceFee = new BigDecimal(dict.getValue());
			String serviceInfo = "平台服务费（元）:￥" + serviceFee + "*" + totalNum;
			cost.setServiceFee(serviceFee.multiply(new BigDecimal(totalNum)));
			cost.setServiceInfo(serviceInfo);
			totalAmt = totalAmt.add(cost.getServiceFee());
		}
		// The express fee is the first "express_fee" dictionary value per task unit, added only
		// when sendType is "1".
		if ("1".equals(service.getSendType())) {
			SysDict dict = SysCacheUtils.getDictList("express_fee").get(0);
			BigDecimal expressFee = new BigDecimal(dict.getValue());
			String expressInfo = "快递费用（元）:￥" + expressFee + "*" + totalNum;
			cost.setExpressFee(expressFee.multiply(new BigDecimal(totalNum)));
			cost.setExpressInfo(expressInfo);
			totalAmt = totalAmt.add(cost.getExpressFee());
		}
		cost.setTotalAmt(totalAmt);
		// Saved under the task id; queryPayInfo, pay and cancelTask all read their amounts from
		// this row.
		jlMtaskDao.saveOrUpdate(cost, task.getId());
	}

	/**
	 * 获取不同角色的服务费
	 * @param type 0-普通，1-代理
	 * @param agentId 代理id
	 */
	private Map<String, Object> getBrokerageInfo(Integer totalNum,String type,String configType,
			String taskType,String platform,
												 String brokerageType,String item,BigDecimal price,String agentId ) {
		// Fetches one charge config row matching every parameter, where price may be null; the row
		// must exist, since its columns are read without a null check, and unlike the list variant
		// nothing falls back to zero.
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
		// type "0" reads the seller column and any other value the agent column; that one unit is
		// both multiplied into sellerBrokerage and returned as brokerage.
		if("0".equals(type)) {
			sellerBrokerage = config.getSellerBrokerage();
		}else {
			sellerBrokerage = config.getAgentBrokerage();
		}
		BigDecimal svipBrokerage = config.getSvipBrokerage();	
		BigDecimal vipBrokerage = config.getVipBrokerage();
		BigDecimal normalBrokerage = config.getBrokerage();
		
		// Example: a unit of 1.5 with totalNum 10 gives sellerBroInfo "￥1.5*10", sellerBrokerage
		// 15 and brokerage 1.5; the level amounts are returned per unit, not multiplied.
		String sellerBroInfo = "￥"+sellerBrokerage+"*"+totalNum;
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("sellerBrokerage", sellerBrokerage.multiply(new BigDecimal(totalNum)));
		result.put("svipBrokerage", svipBrokerage);
		result.put("vipBrokerage",vipBrokerage);
		result.put("normalBrokerage", normalBrokerage);
		result.put("sellerBroInfo", sellerBroInfo);
		// The platform figure is the svip column × 1.1, so svip 2 gives 2.2; it is not multiplied
		// by totalNum.
		result.put("platformBrokerage",svipBrokerage.multiply(new BigDecimal("1.1")));
		result.put("brokerage", sellerBrokerage);

		return result;
	}

	/**
	 * Builds one question row with a fresh UUID from the type, question and answer keys of a
	 * quesInfo entry; missing keys become null and the status starts at QUES_STATUS_0.
	 */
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
		
		// Both rows must exist, and the cost row is only written by calculateFee in fourthSave, so
		// this page works only after the fourth page is saved.
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		
		// Row labels come from "task_fee_item" by position: entry 0 goods, 1 add-on services, 2
		// platform service fee, 3 express. The dictionary needs at least three entries, or four
		// when the task uses platform dispatch.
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
		
		// The express row is listed only for sendType "1", the same case in which calculateFee
		// adds an express fee.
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
		// total is the stored totalAmt rather than a sum of the listed rows, so it includes every
		// fee calculateFee added.
		result.put("total", cost.getTotalAmt());
		return MtopResult.of(result);

	}

	/**
	 * 用户支付任务费用
	 */
	@Transactional
	public MtopResult pay(Map<String, Object> par) {
		// All work runs inside the transaction; any exception is caught, printed and reported as
		// SYS_EXCEPTION after the transaction is marked rollback-only, so a failure leaves no fund
		// rows or balance change behind.
		try {
			String userId = (String) par.get("userId");
			String id = (String) par.get("id");
			if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)) {
				return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
			}
			
			JlMtask task = jlMtaskDao.queryTaskById(id);
			if (!userId.equals(task.getUserId())) {
				return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
			}
			// Only tasks still in TASK_STATUS_0 can be paid; payment moves them to TASK_STATUS_1
			// below, so a second payment of the same task is refused here.
			if(!BizConstant.TASK_STATUS_0.equals(task.getStatus())) {
				return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(),ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
			}
			JlMtaskCost cost = jlMtaskDao.queryCostById(id);
			//服务费
			BigDecimal serviceFee = cost.getAddServiceFee();
			// The non-goods part is add-on fees + platform service fee + express fee; each must be
			// non-null, since adding a null throws and the transaction rolls back.
			serviceFee = serviceFee.add(cost.getServiceFee());
			serviceFee = serviceFee.add(cost.getExpressFee());
			
			SysUser user = sysUserDao.querySysUserById(userId);
			// Locks the assets row until commit, so concurrent payments by the same user are
			// serialised between the balance check and the update.
			SysUserAssets assets = sysUserDao.queryUserAssetsByIdForUpdate(userId);
			BigDecimal balance = assets.getBalance();
			//1、判断余额是否够支付
			if(balance == null || balance.compareTo(cost.getTotalAmt()) < 0) {
				return MtopResult.of(ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getMsg(),ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getCode());
			}
			//1、冻结费用，写入资金明细
			//余额
			BigDecimal freezeAmt = cost.getTotalGoodsFee();
			// The goods fee is moved from balance into freezeAmt rather than spent. Example:
			// balance 2000, goods 1200 and other fees 95 leave balance 800 with freeze +1200 after
			// the first row, then 705 after the second.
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

			// Each fund detail row records an amount and the balance after it, so the frozen
			// principal and the fees are written as two rows in that order.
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
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return MtopResult.of(ErrorMsgEnum.SYS_EXCEPTION.getMsg(),ErrorMsgEnum.SYS_EXCEPTION.getCode());
		}
		
		
	}

	/**
	 * 任务大类
	 */
	public MtopResult queryMainTaskType(Map<String, Object> par) {
		
		// The request map is not used; the list comes straight from the "publish_task_type"
		// dictionary cache.
		List<SysDict> list = SysCacheUtils.getDictList("publish_task_type");

		return MtopResult.of(list);
	}

	/**
	 * 平台
	 */
	public MtopResult queryPlatform(Map<String, Object> par) {
		
		// The request map is not used; the list comes straight from the "platform" dictionary
		// cache.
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
		// Task types are held per main type and platform in dictionaries named
		// task_type_<mainTaskType>_<platform>, the same ones calculateFee and queryTaskDtl read
		// labels from; only platform is checked here.
		List<SysDict> list = SysCacheUtils.getDictList("task_type_" + mainTaskType+"_" + platform);

		return MtopResult.of(list);
	}
	
	/**
	 * Fallback numbering through the DAO: the map goes in with an empty billNo, and the DAO call
	 * is expected to write the generated number back under that key, which is then returned.
	 */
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
		// The whole request map is passed to the DAO as filters, so any extra keys the caller
		// sends reach the query.
		List<JlShop> list = jlShopDao.queryShopList(par);
		
		List<JlShop> result = new ArrayList<JlShop>();
		//判断是否为vip用户，非vip只能选择两个店铺
		SysUserAssets asset = sysUserDao.queryUserAssetsById(userId);
		// Non-VIP users see at most the first two shops, in the order the DAO returns them; VIP
		// users see every shop returned.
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
		if (!userId.equals(task.getUserId())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
		}
		// Only tasks in TASK_STATUS_1, the status pay sets, can be cancelled.
		if(!BizConstant.TASK_STATUS_1.equals(task.getStatus())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_STATUS_IS_NOT_UNAUDIT.getMsg(),ExceptionMsgEnum.TASK_STATUS_IS_NOT_UNAUDIT.getCode());
		}
		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		
		//服务费
		BigDecimal serviceFee = cost.getAddServiceFee();
		// The amounts passed mirror what pay deducted: the non-goods fees as computed there, the
		// frozen goods fee, and the stored total.
		serviceFee = serviceFee.add(cost.getServiceFee());
		serviceFee = serviceFee.add(cost.getExpressFee());


		// The status moves to TASK_STATUS_5 only when the funds service reports success; its
		// result, success or not, is returned to the caller unchanged.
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

	/**
	 * 任务详情
	 * @param par
	 * @return
	 */
	@Override
	public MtopResult queryTaskDtl(Map<String, Object> par){
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		SysUser user = this.sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String mainTaskType = task.getMainTaskType();
		String taskType = task.getTaskType();
		String platform = task.getPlatform();
		String showType = task.getShowType();
		String configType = "0";
		if(BizConstant.SHOW_TYPE_4.equals(showType)){
			configType = "1";
		}
		// The caller's map is reused as query parameters, and its taskType is overwritten with the
		// task's main type, so the config list matches the one calculateFee priced from.
		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());
		
		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		// agentType picks the seller or agent price in the same way agentFlag does in
		// calculateFee, so the unit prices shown match the units charged.
		String agentType = "0";
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())){
			agentType = "1";
		}
		// taskMap is the DAO's flat view of the task; the code below reads option values such as
		// shareType and memberLevel from it and adds display fields to it.
		Map<String, Object> taskMap = jlMtaskDao.queryTaskDtl(id);
		//搜索方式
		String enterType = task.getEnterType();
		//配置入口： 官方活动入口
		if(StringUtils.isNotEmpty(enterType)){
			// Search type text: an enter type takes precedence and shows its dictionary label;
			// otherwise task types "6" and "7" show the pass-string text, "1" the QR-code text,
			// and any other type keyword search.
			SysDict dict = SysCacheUtils.getDict("enter_type_"+platform, "value", enterType);
			String searchType = "官方活动入口（"+dict.getLabel()+")";
			taskMap.put("searchType", searchType);
			
		}else if("6".equals(taskType) || "7".equals(taskType)){
			taskMap.put("searchType", "淘口令入店");
		}else if("1".equals(taskType)){
			taskMap.put("searchType", "扫描二维码");
		}else{
			taskMap.put("searchType", "搜索关键词");
		}
		
		
		//platform:平台
		SysDict dt = SysCacheUtils.getDict("platform", "value", task.getPlatform());
		taskMap.put("platformName", dt.getLabel());
		//taskType: 任务类型
		dt = SysCacheUtils.getDict("task_type_"+mainTaskType+"_"+platform, "value", taskType);
		taskMap.put("taskTypeName", dt.getLabel());
		
		//优先审批
		String prorityFlag = (String) taskMap.get("prorityFlag");
		// Prices in this view are per-order units from getBrokerage, so an item missing from the
		// config list shows 0.
		if("1".equals(prorityFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "1", agentType);
			String prorityReview = "是（"+brokerage+"元/单）";
			taskMap.put("prorityReview", prorityReview);
		}else{
			taskMap.put("prorityReview", "否");
		}
		
		//分享
		Map<String, Object> map = getMap();
		String shareType = (String) taskMap.get("shareType");
		// shareType "0" is shown as free; any other value is priced through the share map and
		// labelled from the share_type dictionary.
		if("0".equals(shareType)){
			//shareType  :  (不分享)免费
			taskMap.put("shareTypeName", "不分享（免费）");
		}else{
			Map<String, Object> tmp = (Map<String, Object>) map.get("shareItem");
			String item = (String) tmp.get(shareType);
			BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
			SysDict dict = SysCacheUtils.getDict("share_type", "value", shareType); //share_type
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("shareTypeName", label);
		}
		
		//keywordEvalFlag   关键词评测
		String keywordEvalFlag = (String) taskMap.get("keywordEvalFlag");
		if("1".equals(keywordEvalFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "3", agentType);
			taskMap.put("keywordFee", brokerage);
		}
				
				
		//photoEvalFlag     照片赠评
		String photoEvalFlag = (String) taskMap.get("photoEvalFlag");
		if("1".equals(photoEvalFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "4", agentType);
			taskMap.put("photoFee", brokerage);
		}
		//wordEvalFlag
		String wordEvalFlag = (String) taskMap.get("wordEvalFlag");
		if("1".equals(wordEvalFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "5", agentType);
			taskMap.put("wordFee", brokerage);
		}
				
				
		//sort_type: 排序方式
		String sortType = (String) taskMap.get("sortType");
		// The sort label comes from the platform's own goods_sort_type_<platform> dictionary.
		if(StringUtils.isNotEmpty(sortType)){
			SysDict dict = SysCacheUtils.getDict("goods_sort_type_"+platform, "value", sortType);
			String label = dict.getLabel();
			taskMap.put("sortTypeName", label); 
		}
		
		
		//省、市
		String provinceName = "";
		// location is always written as "province、city", with either part left empty when its id
		// is missing; the city lookup needs the province id as well.
		String provinceId = (String) taskMap.get("province");
		if(StringUtils.isNotEmpty(provinceId)){
			SysProvince province = SysCacheUtils.getProvince(provinceId);
			provinceName = province.getProvince();
		}
		String cityName = "";
		String cityId = (String) taskMap.get("city");
		if(StringUtils.isNotEmpty(cityId)){
			SysCity city = SysCacheUtils.getCity(provinceId, cityId);
			cityName = city.getCity();
		}
		taskMap.put("location", provinceName+"、"+cityName);
		
		
		//goodsPosition: 商品位置
		String key = "goods_position_"+task.getPlatform();
		String goodsPosName = "";
		String goodsPosition = (String) taskMap.get("goodsPosition");
		// goodsPosition is a JSON array of values; each is labelled from goods_position_<platform>
		// and the labels are joined with commas, with none after the last.
		if(StringUtils.isNotEmpty(goodsPosition)){
			JSONArray ja = JSON.parseArray(goodsPosition);
			for (int i = 0; i < ja.size(); i++) {
				String value = ja.getString(i);
				SysDict dict = SysCacheUtils.getDict(key, "value", value);
				//加上逗号
				if(i < (ja.size()-1)){
					goodsPosName = goodsPosName+dict.getLabel()+",";
				}else{
					goodsPosName = goodsPosName+dict.getLabel();
				}
			}
		}
		taskMap.put("goodsPosName", goodsPosName);
		
		
		//repeatType:  15天不重复
		String repeatType = (String) taskMap.get("repeatType");
		// repeatType "0" is shown as free, other non-empty values get their dictionary label with
		// their unit price, and an empty value adds no field.
		if("0".equals(repeatType)){
			taskMap.put("repeatTypeName", "15天不重复（免费）"); 
		}else if(StringUtils.isNotEmpty(repeatType)){
			Map<String, Object> tmp = (Map<String, Object>) map.get("repeatItem");
			String item = (String) tmp.get(repeatType);
			BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
			SysDict dict = SysCacheUtils.getDict("repeat_type", "value", repeatType); //repeat_type
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("repeatTypeName", label); 
		}
		//"memberLevel",  大于 0 的才有 -》0 是免费
		String memberLevel  = (String) taskMap.get("memberLevel");
		// Member level labels depend on platform: "0" and "1" use taobao_grade with the tao map,
		// "2" uses jd_grade with the jd map and a fixed free text for "0"; other platforms get no
		// memberLevelName.
		if("0".equals(task.getPlatform()) || "1".equals(task.getPlatform())){
			//淘宝
			if("0".equals(memberLevel)){
				SysDict dict = SysCacheUtils.getDict("taobao_grade", "value", memberLevel); //taobao_grade
				taskMap.put("memberLevelName", dict.getLabel()+"（免费）"); 
			}else if(StringUtils.isNotEmpty(memberLevel)){
				Map<String, Object> tmp = (Map<String, Object>) map.get("taoMemberItem"); //taoMemberItem
				String item = (String) tmp.get(memberLevel);
				BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
				SysDict dict = SysCacheUtils.getDict("taobao_grade", "value", memberLevel); //taobao_grade
				String label = dict.getLabel();
				label = label + "（"+ brokerage +"元/单）";
				taskMap.put("memberLevelName", label); 
			}
		}else if("2".equals(task.getPlatform())){
			//京东
			if("0".equals(memberLevel)){
				taskMap.put("memberLevelName", "随机会员（免费）");
			}else if(StringUtils.isNotEmpty(memberLevel)){
				Map<String, Object> tmp = (Map<String, Object>) map.get("jdMemberItem"); //jdMemberItem 
				String item = (String) tmp.get(memberLevel);
				BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
				SysDict dict = SysCacheUtils.getDict("jd_grade", "value", memberLevel); //jd_grade
				String label = dict.getLabel();
				label = label + "（"+ brokerage +"元/单）";
				taskMap.put("memberLevelName", label); 
			}
		}
		
		//naughtyValue 淘气值
		String naughtyValue = (String) taskMap.get("naughtyValue");
		String dictType = "";
		String itemKey = "";
		// dictType stays empty when naughtyValue is empty or the platform is not 0, 1 or 2, which
		// skips the block below entirely.
		if(StringUtils.isNotEmpty(naughtyValue)){
			if("0".equals(task.getPlatform()) || "1".equals(task.getPlatform())){
				//淘宝
				dictType = "tao_value_type";
				itemKey = "taoValueItem";
			}else if("2".equals(task.getPlatform())){
				//京东
				dictType = "jd_value_type";
				itemKey = "jdValueItem";
			}
		}
		if(StringUtils.isNotEmpty(dictType)){
			// Within this block "0" shows the dictionary label without a price, and any other
			// value adds the unit price of its mapped item.
			if("0".equals(naughtyValue)){
				//不需要
				SysDict dict = SysCacheUtils.getDict(dictType, "value", naughtyValue);
				taskMap.put("naughtyValueName", dict.getLabel()); 
			}else if(StringUtils.isNotEmpty(naughtyValue)){
				Map<String, Object> tmp = (Map<String, Object>) map.get(itemKey);
				String item = (String) tmp.get(naughtyValue);
				BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
				SysDict dict = SysCacheUtils.getDict(dictType, "value", naughtyValue);
				String label = dict.getLabel();
				label = label + "（"+ brokerage +"元/单）";
				taskMap.put("naughtyValueName", label); 
			}
		}	
		
		//同省收货人要求
		String provinceFlag = (String) taskMap.get("provinceFlag");
		// The remaining options follow one rule: "0" shows a free text, any other non-empty value
		// shows its label with the unit price of its fixed item, and an empty value adds nothing.
		if("0".equals(provinceFlag)){
			taskMap.put("provinceFlagName", "无要求（免费）");
		}else if(StringUtils.isNotEmpty(provinceFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "28", agentType); //收件地址省份
			SysDict dict = SysCacheUtils.getDict("yes_no", "value", provinceFlag); //yes_no
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("provinceFlagName", label); 
		}
		
		//多个省份逗号分隔
		String provInfo = "";
		String provinceInfo = (String) taskMap.get("provinceInfo");
		// provinceInfo is a JSON array of province ids, resolved through the province cache and
		// joined with commas.
		if(StringUtils.isNotEmpty(provinceInfo)){
			JSONArray jsn = JSON.parseArray(provinceInfo);
			for (int i = 0; i < jsn.size(); i++) {
				String value = jsn.getString(i);
				SysProvince proInfo = SysCacheUtils.getProvince(value);
				//加上逗号
				if(i < (jsn.size()-1)){
					provInfo = provInfo+proInfo.getProvince()+",";
				}else{
					provInfo = provInfo+proInfo.getProvince();
				}
			}
		}
		taskMap.put("provinceNames", provInfo);
		
		//gender 性别
		String gender = (String) taskMap.get("gender");
		if("0".equals(gender)){
			taskMap.put("genderName", "无要求（免费）");
		}else if(StringUtils.isNotEmpty(gender)){
			BigDecimal brokerage = this.getBrokerage(ls, "29", agentType); //性别
			SysDict dict = SysCacheUtils.getDict("gender_type", "value", gender); //gender_type
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("genderName", label); 
		}
		
		//costType   消费能力无要求（免费）
		String costType = (String) taskMap.get("costType");
		if("0".equals(costType)){
			taskMap.put("costTypeName", "无要求（免费）");
		}else if(StringUtils.isNotEmpty(costType)){
			BigDecimal brokerage = this.getBrokerage(ls, "30", agentType); //消费能力
			SysDict dict = SysCacheUtils.getDict("spend_power", "value", costType); //spend_power
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("costTypeName", label); 
		}
		
		//年龄要求ageRange   无要求（免费）
		String ageRange = (String) taskMap.get("ageRange");
		if("0".equals(ageRange)){
			taskMap.put("ageRangeName", "无要求（免费）");
		}else if(StringUtils.isNotEmpty(ageRange)){
			BigDecimal brokerage = this.getBrokerage(ls, "31", agentType); //年龄
			SysDict dict = SysCacheUtils.getDict("age_range", "value", ageRange); //age_range
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("ageRangeName", label); 
		}
		
		//browseFlag  产品浏览
		String browseFlag = (String) taskMap.get("browseFlag");
		// The browse and question prices are added only when their flag is exactly "1"; otherwise
		// no fee field is set.
		if("1".equals(browseFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "37", agentType);
			String browseFeeName = "（"+ brokerage +"元/单）";
			taskMap.put("browseFeeName", browseFeeName); 
		}
		//openFlag   产品展开
		String openFlag = (String) taskMap.get("openFlag");
		if("0".equals(openFlag)){
			taskMap.put("openFlagName", "无要求（免费）");
		}else if(StringUtils.isNotEmpty(openFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "33", agentType);
			SysDict dict = SysCacheUtils.getDict("yes_no", "value", openFlag);
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("openFlagName", label); 
		}
		//newcomerFlag
		String newcomerFlag = (String) taskMap.get("newcomerFlag");
		if("0".equals(newcomerFlag)){
			taskMap.put("newcomerFlagName", "否（免费）");
		}else if(StringUtils.isNotEmpty(newcomerFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "34", agentType);
			String label = "是（"+ brokerage +"元/单）";
			taskMap.put("newcomerFlagName", label); 
		}
		
		//quesFlag  只投发现问题
		String quesFlag = (String) taskMap.get("quesFlag");
		if("1".equals(quesFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "35", agentType);
			String quesFeeName = "（"+ brokerage +"元/单）";
			taskMap.put("quesFeeName", quesFeeName); 
		}
		
		//receiveFlag
		String receiveFlag = (String) taskMap.get("receiveFlag");
		if("0".equals(receiveFlag)){
			taskMap.put("receiveFlagName", "否（免费）");
		}else if(StringUtils.isNotEmpty(receiveFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "36", agentType);
			SysDict dict = SysCacheUtils.getDict("system_sign", "value", receiveFlag);
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("receiveFlagName", label); 
		}
		
		
		//sendType 发货方式
		String sendType = (String) taskMap.get("sendType");
		if("0".equals(sendType)){
			taskMap.put("sendTypeName", "自行发货（免费）");
		}else if(StringUtils.isNotEmpty(sendType)){
			BigDecimal brokerage = this.getBrokerage(ls, "45", agentType);
			String label = "平台代发货（"+ brokerage +"元/单）";
			taskMap.put("sendTypeName", label); 
		}
		
		
		//配置附件
		List<JlMtaskAttach> lst = this.jlMtaskDao.queryAttachByTaskNo(task.getTaskNo());
		// A spec flag of "1" replaces the attach's specDesc in the returned list only; nothing is
		// saved.
		for (JlMtaskAttach attach : lst) {
			String specFlag = attach.getSpecFlag();
			if("1".equals(specFlag)){
				attach.setSpecDesc("随机");
			}
		}
		taskMap.put("attachList", lst);
		
		// countyFlag 同区发货 ，countyFlagName
		String countyFlag = (String) taskMap.get("countyFlag");
		if("0".equals(countyFlag)){
			taskMap.put("countyFlagName", "无要求（免费）");
		}else if(StringUtils.isNotEmpty(countyFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "64", agentType); //同省区发货价格
			SysDict dict = SysCacheUtils.getDict("yes_no", "value", countyFlag);
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("countyFlagName", label); 
		}
		
		//likeFlag  likeFlagName    喜欢/爱心
		String likeFlag = (String) taskMap.get("likeFlag");
		if("0".equals(likeFlag)){
			taskMap.put("likeFlagName", "不需要（免费）");
		}else if(StringUtils.isNotEmpty(likeFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "70", agentType); //喜欢/爱心
			String label = "需要（"+ brokerage +"元/单）";
			taskMap.put("likeFlagName", label); 
		}
		
		//留言字段
		String msgFlag = (String) taskMap.get("msgFlag");
		if("0".equals(msgFlag)){
			taskMap.put("msgFlagName", "否（免费）");
		}else if(StringUtils.isNotEmpty(msgFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "71", agentType);  
			String label = "需要（"+ brokerage +"元/单）";
			taskMap.put("msgFlagName", label); 
		}
		
		//人群标签 merryFlag ,   "merryFlagName", "0 无需 ",  '72'  
		String merryFlag = (String) taskMap.get("merryFlag");
		if("0".equals(merryFlag)){
			taskMap.put("merryFlagName", "无需（免费）");
		}else if(StringUtils.isNotEmpty(merryFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "72", agentType); 
			SysDict dict = SysCacheUtils.getDict("merry_flag", "value", merryFlag);
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("merryFlagName", label); 
		}
				
		taskMap.put("taskType", taskType);
		
		//发布方式
		String publishType = task.getPublishType();
		// publish_type must contain the task's publish type, since its label is read without a
		// null check.
		SysDict dict = SysCacheUtils.getDict("publish_type", "value", publishType);
		taskMap.put("publishTypeName", dict.getLabel());
		
		//前置审单流程  ,  '61'  
		String orderFlag = (String) taskMap.get("orderFlag");
		// orderFlag "1" shows the unit price of item "61", the same item calculateFee charges for
		// it.
		if("1".equals(orderFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "61", agentType);
			String orderFlagName = "是（"+brokerage+"元/单）";
			taskMap.put("orderFlagName", orderFlagName);
		}else{
			taskMap.put("orderFlagName", "否");
		}		
		
		return MtopResult.of(taskMap);
	}
	
	//取价格
	private BigDecimal getBrokerage(List<JlChargeConfig> ls, String item, String agentType){
		// Returns the unit price of the first config whose item equals the given one, or zero when
		// none matches or item is null; each config in the list needs a non-null item, since
		// equals is called on it.
		JlChargeConfig config = null;
		BigDecimal brokerage = BigDecimal.ZERO;
		for (JlChargeConfig cfg : ls) {
			String itm = cfg.getItem();
			if(itm.equals(item)){
				config = cfg;
				break;
			}
		}
		if(config != null){
			// agentType "0" reads the seller settlement price and any other value the agent
			// settlement price.
			if("0".equals(agentType)){
				//取卖家扣费结算价格
				brokerage = config.getSellerBrokerage();
			}else{
				//取代理结算价格
				brokerage = config.getAgentBrokerage();
			}
		}
		return brokerage;
	}
	
	private Map<String, Object> getTaskTypeMap(){
		// Fixed table from "platform_taskType" to a surcharge item; only these ten pairs carry a
		// task-type surcharge in calculateFee.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("0_4", "46");
		map.put("0_5", "47");
		map.put("0_6", "48");
		map.put("0_7", "49");
		
		map.put("1_4", "50");
		map.put("1_5", "51");
		map.put("1_6", "52");
		map.put("1_7", "53");

		map.put("2_2", "54");
		map.put("2_4", "55");
		return map;
	}


	/**
	 * 获取佣金明细
	 * @param totalNum
	 * @param ls
	 * @param item
	 * @param agentType  0 平台， 1分销商
	 * @return
	 */
	private Map<String, Object> getBrokerageInfo(Integer totalNum, List<JlChargeConfig> ls, String item,
			String agentType) {
		// Same result keys as the database variant but priced from a loaded list: when no config
		// matches, every amount is zero and the info still reads "￥0*n".
		JlChargeConfig config = null;
		BigDecimal sellerBrokerage = BigDecimal.ZERO;
		for (JlChargeConfig cfg : ls) {
			String itm = cfg.getItem();
			if (itm.equals(item)) {
				config = cfg;
				break;
			}
		}
		BigDecimal svipBrokerage = BigDecimal.ZERO;
		BigDecimal vipBrokerage = BigDecimal.ZERO;
		BigDecimal normalBrokerage = BigDecimal.ZERO;
		if (config != null) {
			if ("0".equals(agentType)) {
				sellerBrokerage = config.getSellerBrokerage();
			} else {
				sellerBrokerage = config.getAgentBrokerage();
			}
			svipBrokerage = config.getSvipBrokerage();
			vipBrokerage = config.getVipBrokerage();
			normalBrokerage = config.getBrokerage();
		}
		String sellerBroInfo = "￥" + sellerBrokerage + "*" + totalNum;
		Map<String, Object> result = new HashMap<>();
		// Example: a seller unit of 3 and a quantity of 4 give sellerBrokerage 12, brokerage 3 and
		// info "￥3*4"; a null quantity fails here when it is unboxed.
		result.put("sellerBrokerage", sellerBrokerage.multiply(new BigDecimal(totalNum.intValue())));
		result.put("svipBrokerage", svipBrokerage);
		result.put("vipBrokerage", vipBrokerage);
		result.put("normalBrokerage", normalBrokerage);
		result.put("sellerBroInfo", sellerBroInfo);
		result.put("platformBrokerage", svipBrokerage.multiply(new BigDecimal("1.1")));
		result.put("brokerage", sellerBrokerage);
		return result;
	}

	/**
	 * 各选项字典值对应的收费配置项编号
	 * @return
	 */
	private Map<String, Object> getMap() {
		// Groups of option value to charge item: priority, share, repeat, member level per
		// platform family and value tier per platform family. No group has an entry for "0", which
		// is why callers treat "0" as free before looking one up.
		Map<String, Object> result = new HashMap<>();
		Map<String, Object> map = new HashMap<>();
		map.put("1", "1");
		result.put("priorityItem", map);
		map = new HashMap<>();
		map.put("1", "42");
		map.put("2", "43");
		map.put("3", "44");
		result.put("shareItem", map);
		map = new HashMap<>();
		map.put("1", "6");
		map.put("2", "7");
		map.put("3", "8");
		result.put("repeatItem", map);
		map = new HashMap<>();
		map.put("1", "9");
		map.put("2", "10");
		map.put("3", "11");
		map.put("4", "12");
		result.put("taoMemberItem", map);
		map = new HashMap<>();
		map.put("1", "13");
		map.put("2", "14");
		map.put("3", "15");
		map.put("4", "16");
		map.put("5", "17");
		result.put("jdMemberItem", map);
		map = new HashMap<>();
		map.put("1", "18");
		map.put("2", "19");
		map.put("3", "20");
		map.put("4", "21");
		map.put("5", "22");
		result.put("taoValueItem", map);
		map = new HashMap<>();
		map.put("1", "23");
		map.put("2", "24");
		map.put("3", "25");
		map.put("4", "26");
		map.put("5", "27");
		result.put("jdValueItem", map);
		return result;
	}


	@Override
	public MtopResult initSecondPage(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<>();
		String userId = (String)par.get("userId");
		String id = (String) par.get("id");
		SysUser user = sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);

		String showType = task.getShowType();
		String configType = "0";
		if (BizConstant.SHOW_TYPE_4.equals(showType)) {
			configType = "1";
		}

		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());

		// The same kind of config list calculateFee prices from, so the fees shown on this page
		// are the per-unit seller or agent amounts it will charge.
		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";//分销商类型 0 平台， 1 分销商
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())){
			agentType = "1";
		}
		Map<String, Object> map = getMap();

		//获取亮单件数费用
		BigDecimal brokerage = getBrokerage(ls, "45",agentType);
		result.put("sendFee", brokerage);

		//获取优先单数费用
		brokerage = getBrokerage(ls, "1",agentType);
		result.put("priorityFee", brokerage);

		//分享
		List<SysDict> lst = SysCacheUtils.getDictList("share_type");
		// Share options other than "0" get their unit price appended to the label; the label is
		// rewritten on the SysDict objects returned by getDictList.
		for(SysDict dict : lst){
			String value = dict.getValue();
			if(!"0".equals(value)){
				Map<String, Object> tmp = (Map<String, Object>)map.get("shareItem");
				String item = (String)tmp.get(value);
				brokerage = getBrokerage(ls, item,agentType);
				String label = dict.getLabel();
				label = label + "（"+brokerage+"元/单）";
				dict.setLabel(label);
			}
		}
		result.put("shareFee", lst);
		result.put("taskType", task.getTaskType());
		result.put("platform", task.getPlatform());

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		// step is the furthest page reached and newStep the page last saved, as maintained by the
		// save methods.
		result.put("step", extr.getStep());
		result.put("newStep", extr.getNewStep());

		return MtopResult.of(result);
	}

	@Override
	public MtopResult initThridPage(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<>();
		String userId = (String)par.get("userId");
		String id = (String) par.get("id");
		SysUser user = sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);

		String showType = task.getShowType();
		String configType = "0";
		if (BizConstant.SHOW_TYPE_4.equals(showType)) {
			configType = "1";
		}

		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());

		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";//分销商类型 0 平台， 1 分销商
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())){
			agentType = "1";
		}

		String platform = task.getPlatform();
		result.put("platform", platform);
		Map<String, Object> map = getMap();

		//关键词
		BigDecimal brokerage = getBrokerage(ls, "3",agentType);
		result.put("keywordFee", brokerage);

		//图文
		brokerage = getBrokerage(ls, "4",agentType);
		result.put("photoFee", brokerage);

		//字数
		brokerage = getBrokerage(ls, "5",agentType);
		result.put("wordFee", brokerage);
		List<SysDict> lst = SysCacheUtils.getDictList("goods_sort_type_"+platform);
		result.put("goodsSortList", lst);

		//购买方式
		lst = SysCacheUtils.getDictList("buy_type");
		// buy_type and goods_position_<platform> may be missing from the cache; a null list is
		// replaced with an empty one so the page receives an array either way.
		if(lst == null){
			result.put("buyTypeList", new ArrayList<>());
		}else{
			result.put("buyTypeList", lst);
		}

		//货品位置
		lst = SysCacheUtils.getDictList("goods_position_"+platform);
		if(lst == null){
			result.put("goodsPosList", new ArrayList<>());
		}else{
			result.put("goodsPosList", lst);
		}

		//重复下单
		lst = SysCacheUtils.getDictList("repeat_type");
		// Repeat options other than "0" get their unit price from the repeat map appended to the
		// label.
		for(SysDict dict : lst){
			String value = dict.getValue();
			if(!"0".equals(value)){
				Map<String, Object> tmp = (Map<String, Object>)map.get("repeatItem");
				String item = (String)tmp.get(value);
				brokerage = getBrokerage(ls, item,agentType);
				String label = dict.getLabel();
				label = label + "（"+brokerage+"元/单）";
				dict.setLabel(label);
			}
		}
		result.put("repeatFee", lst);

		// 0 淘宝 1 天猫
		if("0".equals(task.getPlatform()) || "1".equals(task.getPlatform())) {
			//淘宝会员
			lst = SysCacheUtils.getDictList("taobao_grade");
			// For platforms "0" and "1", member tiers are priced from taobao_grade with the tao
			// map and value tiers from tao_value_type; entries with value "0" keep their plain
			// label.
			for(SysDict dict : lst){
				String value = dict.getValue();
				if(!"0".equals(value)){
					Map<String, Object> tmp = (Map<String, Object>)map.get("taoMemberItem");
					String item = (String)tmp.get(value);
					brokerage = getBrokerage(ls, item,agentType);
					String label = dict.getLabel();
					label = label + "（"+brokerage+"元/单）";
					dict.setLabel(label);
				}
			}
			result.put("memberFee", lst);

			//淘宝价值
			lst = SysCacheUtils.getDictList("tao_value_type");
			for(SysDict dict : lst){
				String value = dict.getValue();
				if(!"0".equals(value)){
					Map<String, Object> tmp = (Map<String, Object>)map.get("taoValueItem");
					String item = (String)tmp.get(value);
					brokerage = getBrokerage(ls, item,agentType);
					String label = dict.getLabel();
					label = label + "（"+brokerage+"元/单）";
					dict.setLabel(label);
				}
			}
			result.put("taoValueFee", lst);
		}

		//2 京东
		if("2".equals(task.getPlatform())) {
			//京东会员
			List<SysDict> lt = new ArrayList<>();
			// For platform "2" a free entry with value "0" is built by hand and placed first; each
			// jd_grade entry is then priced without skipping "0", and the lists go out under the
			// same keys used for the other platforms.
			SysDict dt = new SysDict();
			dt.setLabel("随机会员（免费）");
			dt.setValue("0");
			lt.add(dt);
			lst = SysCacheUtils.getDictList("jd_grade");
			for(SysDict dict : lst){
				String value = dict.getValue();
				Map<String, Object> tmp = (Map<String, Object>)map.get("jdMemberItem");
				String item = (String)tmp.get(value);
				brokerage = getBrokerage(ls, item,agentType);
				String label = dict.getLabel();
				label = label + "（"+brokerage+"元/单）";
				dict.setLabel(label);
				lt.add(dict);
			}
			result.put("memberFee", lt);
			//京东价值
			lst = SysCacheUtils.getDictList("jd_value_type");
			for(SysDict dict : lst){
				String value = dict.getValue();
				if(!"0".equals(value)){
					Map<String, Object> tmp = (Map<String, Object>)map.get("jdValueItem");
					String item = (String)tmp.get(value);
					brokerage = getBrokerage(ls, item,agentType);
					String label = dict.getLabel();
					label = label + "（"+brokerage+"元/单）";
					dict.setLabel(label);
				}
			}
			result.put("taoValueFee", lst);

		}

		//深度浏览
		brokerage = getBrokerage(ls, "37",agentType);
		// Items "37", "28", "29", "30", "31" and "32" are those calculateFee charges for depth
		// browse, province, gender, spending, age and category limits.
		result.put("depthBrowseFee", brokerage);

		//地域限制
		brokerage = getBrokerage(ls, "28",agentType);
		result.put("areaLimitFee", brokerage);
		//性别限制
		brokerage = getBrokerage(ls, "29",agentType);
		result.put("genderLimitFee", brokerage);
		//消费能力限制
		brokerage = getBrokerage(ls, "30",agentType);
		result.put("costLimitFee", brokerage);
		lst = SysCacheUtils.getDictList("spend_power");
		result.put("costTypeList", lst);

		//年龄限制
		brokerage = getBrokerage(ls, "31",agentType);
		result.put("ageLimitFee", brokerage);
		lst = SysCacheUtils.getDictList("age_range");
		result.put("ageRangeList", lst);
		//品类限制
		brokerage = getBrokerage(ls, "32",agentType);
		result.put("categoryLimitFee", brokerage);
		// The category options come from the SysPudt cache rather than a dictionary.
		List<SysPudt> spList = SysCacheUtils.getSysPudtListA();
		result.put("categoryList", spList);

		result.put("taskType", task.getTaskType());
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		result.put("step", extr.getStep());
		result.put("newStep", extr.getNewStep());

		String enterType = task.getEnterType();
		// An enter type missing from enter_type_<platform> yields an empty name instead of
		// failing.
		if(StringUtils.isNotEmpty(enterType)){ //入群类型
			SysDict dict= SysCacheUtils.getDict("enter_type_"+platform, "value", enterType);
			if(dict!=null) {
				result.put("enterTypeName", dict.getLabel());
			}else {
				result.put("enterTypeName", "");
			}
		}
		//买家回复留言
		brokerage = getBrokerage(ls, "72",agentType);
		// Item "72" is the one calculateFee charges when merryFlag is set, so this price belongs
		// to that option.
		result.put("merryFee", brokerage);
		result.put("platform", platform);
		return MtopResult.of(result);
	}

	@Override
	public MtopResult initFourthPage(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<>();
		String userId = (String)par.get("userId");
		String id = (String) par.get("id");
		SysUser user = sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);

		String showType = task.getShowType();
		String configType = "0";
		if (BizConstant.SHOW_TYPE_4.equals(showType)) {
			configType = "1";
		}

		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());

		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";//分销商类型 0 平台， 1 分销商
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())){
			agentType = "1";
		}

		//购物能力限制
		BigDecimal brokerage = getBrokerage(ls, "33",agentType);
		// Items "33", "34", "35" and "36" are those calculateFee charges for the open, newcomer,
		// question and receive options.
		result.put("copenLimitFee", brokerage);

		//新人限制
		brokerage = getBrokerage(ls, "34",agentType);
		result.put("newcomerLimitFee", brokerage);

		//问答
		brokerage = getBrokerage(ls, "35",agentType);
		result.put("quesFee", brokerage);

		//签收
		brokerage = getBrokerage(ls, "36",agentType);
		result.put("signFee", brokerage);
		List<Map<String, Object>> receiveList = new ArrayList<>();
		List<SysDict> dictList = SysCacheUtils.getDictList("system_sign");
		// brokerage still holds item "36" here, so each system_sign option other than "0" is
		// labelled with the receive price; "0" keeps its plain label and empty values are dropped.
		for(SysDict dict :dictList){
			String value = dict.getValue();
			if("0".equals(value)){
				String label = dict.getLabel();
				Map<String, Object> map = new HashMap<>();
				map.put("label", label);
				map.put("value", dict.getValue());
				receiveList.add(map);
				continue;
			}
			if(StringUtils.isNotEmpty(value)){
				String label = dict.getLabel();
				label = label + "（"+brokerage+"元/单）";
				Map<String, Object> map = new HashMap<>();
				map.put("label", label);
				map.put("value", dict.getValue());
				receiveList.add(map);
			}
		}

		//县级以下限制
		brokerage = getBrokerage(ls, "64",agentType);
		// Items "64", "45", "70" and "71" are those calculateFee charges for county, send, like
		// and message options.
		result.put("countyLimitFee", brokerage);

		//亮单件数
		brokerage = getBrokerage(ls, "45",agentType);
		result.put("sendTypeFee", brokerage);

		//关注店铺的点赞次数
		brokerage = getBrokerage(ls, "70",agentType);
		result.put("likeFee", brokerage);

		//关注店铺的留言次数
		brokerage = getBrokerage(ls, "71",agentType);
		result.put("msgFee", brokerage);

		result.put("taskType", task.getTaskType());
		result.put("platform", task.getPlatform());
		result.put("totalNum", task.getTotalNum());

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		result.put("step", extr.getStep());
		result.put("newStep", extr.getNewStep());

		result.put("receiveList", receiveList);

		return MtopResult.of(result);
	}

    @Override
    public MtopResult queryOrderList(Map<String,Object> par) {
        // The caller's map carries every filter; PageHelper affects only the next query, so
        // startPage must stay directly before queryOrderList.
        Map<String,Object> result = new HashMap<>();

        Integer pageSize = (Integer) par.get("pageSize");
        Integer pageNo = (Integer) par.get("pageNo");
        Page page = PageHelper.startPage(pageNo, pageSize, true);

        List<Map<String,Object>> list = jlMtaskOrderDao.queryOrderList(par);

        result.put("list", list);
        result.put("total", page.getTotal());

        return MtopResult.of(result);
    }
	
	
	@Override
	@Transactional
	public MtopResult addBonus(Map<String, Object> par) {
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		String taskNo = (String)par.get("taskNo");
		BigDecimal bounty = (BigDecimal)par.get("bounty");
		// leftNum accepts any Number and is read as a long, so Integer and Long inputs both work;
		// bounty must be a BigDecimal.
		Long leftNum = ((Number)par.get("leftNum")).longValue();
		Integer version = (Integer)par.get("version");
		
		// Cost = bounty per order × remaining orders, for example 1.5 × 8 = 12.
		BigDecimal totalBounty = bounty.multiply(new BigDecimal(leftNum));
		
		
		JlMtaskSrv srv = jlMtaskDao.queryTaskServiceById(id);
		// The stored bonus accumulates: an earlier 2 plus 1.5 gives 3.5, and the level bounties
		// are recomputed on that total.
		BigDecimal orgBounty = srv.getAddBonus();
		if(orgBounty == null){
			orgBounty = BigDecimal.ZERO;
		}
		orgBounty = orgBounty.add(bounty);
		srv.setAddBonus(orgBounty);
		// The caller's version is copied onto the service row; a zero result from saveOrUpdate
		// below is reported as TASK_ALERADY_ADDBONUS.
		srv.setVersion(version);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if (!userId.equals(task.getUserId())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
		}
		String showType = task.getShowType();
		String configType = "0";
		if (BizConstant.SHOW_TYPE_4.equals(showType)) {
			configType = "1";
		}
		String agentType = "0";
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(task.getAgentId())){
			agentType = "1";
		}
		// Item "2" is looked up for one unit with brokerage type "1"; its svip, vip and normal
		// values multiply the cumulative bonus, e.g. svip 0.8 × 3.5 = 2.8.
		Map<String, Object> map = getBrokerageInfo(1, agentType, configType, task.getMainTaskType(), task.getPlatform(),"1", "2", null, task.getAgentId());   
        
		BigDecimal svipBrokerage = (BigDecimal)map.get("svipBrokerage");
		BigDecimal vipBrokerage = (BigDecimal)map.get("vipBrokerage");
		BigDecimal normalBrokerage = (BigDecimal)map.get("normalBrokerage");
		
		srv.setSvipBounty(svipBrokerage.multiply(orgBounty));
		srv.setVipBounty(vipBrokerage.multiply(orgBounty));
		srv.setNorBounty(normalBrokerage.multiply(orgBounty));
		
		//商家余额变更
		SysUserAssets assets = sysUserDao.queryUserAssetsByIdForUpdate(userId);
		BigDecimal balance = assets.getBalance();
		if(totalBounty.compareTo(BigDecimal.ZERO) < 0){
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
		}
		
		if((balance==null||balance.compareTo(totalBounty)<0)){
			return MtopResult.of(ExceptionMsgEnum.BALANCE_NOT_ENOUGH.getMsg(),ExceptionMsgEnum.BALANCE_NOT_ENOUGH.getCode());
		}
		
		// The service update runs before the balance change, so a zero update count returns with
		// the balance untouched.
		int i = jlMtaskDao.saveOrUpdate(srv, id);
		if(i == 0){
			return MtopResult.of(ExceptionMsgEnum.TASK_ALERADY_ADDBONUS.getMsg(),ExceptionMsgEnum.TASK_ALERADY_ADDBONUS.getCode());
		}
		
		// The merchant balance is debited outright, with nothing frozen, and one fund detail row
		// records the cost and the new balance.
		balance = balance.subtract(totalBounty);
		assets.setBalance(balance);
		sysUserDao.updateAssets(assets);
		SysUser user = sysUserDao.querySysUserById(userId);
		//流水记录
		String content = "任务(1_)进行加赏，每单2_元，共3_单，总花费4_元".replace("1_", taskNo).replace("2_", bounty.toString()).replace("3_", leftNum.toString()).replace("4_", totalBounty.toString()); 
		fundsDetailDao.addFundsDtl(userId,user.getUserType(), totalBounty, balance, content, "1", "3", "1", content, id, user.getAgentId(),userId);
		
		// Order-level bounty fields are updated from the original request map.
		jlMtaskOrderDao.updateOrderBounty(par);
		//平台余额变更
		String agentId = user.getAgentId();
		SysUser agent = sysUserDao.querySysUserById(agentId);
		// When the merchant's agent is a user of type "3", the same total is also debited from
		// that agent's locked balance and recorded in its own fund row.
		if(agent!=null && "3".equals(agent.getUserType()))
		{
			assets = sysUserDao.queryUserAssetsByIdForUpdate(agentId);
			balance = assets.getBalance();
			if(totalBounty.compareTo(BigDecimal.ZERO) < 0){
				return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
			}
			
			if((balance==null||balance.compareTo(totalBounty)<0)){
				// An agent balance that is too low marks the transaction rollback-only, so the
				// service update, merchant debit, fund row and order updates above are all undone.
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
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
		// Returns only the DAO's remaining-order figure under the key leftNum, the same key
		// addBonus reads.
		result.put("leftNum", jlMtaskOrderDao.queryLeftOrderByTaskNo(par));
		return MtopResult.of(result);
	}

	@Override
	public MtopResult initTaskOrderOprPage(Map<String, Object> par) {
		Map<String,Object> result = new HashMap<String,Object>();
		//任务详情
		Map<String, Object> task = jlMtaskDao.queryTaskInfo(par);
		// The page gets the task summary together with the opr_status dictionary for its status
		// filter.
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
		 // startPage must stay directly before queryTaskOrderOprList so the paging and count apply
		 // to that query.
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
		// The first status entry is a synthetic "all" option with value "7", labelled with
		// totalNum from queryTaskNum.
		tmp.put("label", "所有活动("+map.get("totalNum")+")");
		tmp.put("value", "7");
		
		ls.add(tmp);
		Map<String, String> keyMap = getKeyMap();
		// Each task_status entry is labelled with its count: getKeyMap turns the status value into
		// a count column, e.g. "3" into onlineNum. The count is cast to Long, so the DAO must
		// return Long values, and a status with no mapping shows "(null)".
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
		// Each platform the user has shops on gets its task types as children from
		// task_type_<mainTaskType>_<platform>.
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
		// Task status value to the count column returned by queryTaskNum, for values "0" to "6".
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
		// Same platform and task-type tree as the one initTaskPage builds.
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
		// The page readers for copying a task take the source task id as orgId and hand the whole
		// map to the DAO.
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
		// The DAO must find the task, since taskNo is read from the result without a null check.
		String taskNo = (String)map.get("taskNo");
		List<Map<String,Object>> ls = new ArrayList<Map<String,Object>>();
		List<JlMtaskAttach> list = jlMtaskDao.queryAttachByTaskNo(taskNo);
		// Each attach row is flattened into eight goods fields; gift title, gift photo and order
		// index are not included.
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
		
		// The JSON strings thridSave stored are parsed back into arrays, and taoPassInfo into an
		// object, so the client gets structured data rather than strings.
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
		// The copy pages get fresh dates: publishDate is now and payDate is now moved on through
		// DateHelper.addDate with 1, instead of the source task's dates.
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
		// quesInfo is parsed in every case, msgInfo only when present; otherwise the raw msgInfo
		// value stays in the map.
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
		// Clearing the id makes saveOrUpdate insert a new task; it returns the new id, which keys
		// the copied extr, service and limit rows.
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
		// The copy starts as an unpaid draft: TASK_STATUS_0, version 0, and publish and pay dates
		// of now.
		task.setStatus(BizConstant.TASK_STATUS_0);
		
		String shopId = task.getShopId();
		JlShop shop = jlShopDao.queryShopById(shopId);
		// A source whose shop has been deleted is refused; the only write before this point is
		// none, since the task has not been saved yet.
		if(shop == null){
			 return MtopResult.of(ExceptionMsgEnum.SHOP_IS_DELETE.getMsg(),ExceptionMsgEnum.SHOP_IS_DELETE.getCode());
		}
		task.setShopName(shop.getShopName());
		
		String newId = jlMtaskDao.saveOrUpdate(task);
		List<JlMtaskAttach> ls = jlMtaskDao.queryAttachByTaskNo(orgTaskNo);
		// Attach rows are read under the old number and inserted again with new ids and the new
		// number; the source rows are not changed.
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
		// newStep goes back to TASK_STEP_2 while step keeps the source's furthest step, and the
		// review reason is cleared.
		extr.setNewStep(BizConstant.TASK_STEP_2);
		extr.setReason("");
		jlMtaskDao.saveOrUpdate(extr, newId);
		
		JlMtaskSrv srv = jlMtaskDao.queryTaskServiceById(id);
		srv.setId(null);
		srv.setCreateDate(date);
		srv.setVersion(0);
		srv.setTaskNo(billNo);
		jlMtaskDao.saveOrUpdate(srv, newId);
		
		// Service and limit rows are copied field by field; orders, questions, messages and cost
		// are not copied here, and thridSave and fourthSave rebuild them for the new task number.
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
		// Only draft tasks in TASK_STATUS_0 can be deleted; tasks in TASK_STATUS_1 are handled by
		// cancelTask.
		if(!BizConstant.TASK_STATUS_0.equals(task.getStatus())){
			return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(),ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
		}
		String taskNo = task.getTaskNo();
		// Removes the task and the rows tied to it by id (cost, extr, service, limit) or by task
		// number (attach, questions).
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
		return MtopResult.of(SysCacheUtils.getDictList("order_type"));
	}

	@Override
	public MtopResult cancelOrder(Map<String, Object> par) {
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		Integer version = (Integer)par.get("version");
		JlMtaskOrder order = jlMtaskOrderDao.queryTaskOrderById(id);
		// showFlag "2" marks a withdrawn order, so withdrawing the same order again is refused.
		if("2".equals(order.getShowFlag())){
			return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_ONLINE.getMsg(),ExceptionMsgEnum.ORDER_STATUS_IS_NOT_ONLINE.getCode());
		}
		order.setShowFlag("2");
		order.setUpdateBy(userId);
		order.setUpdateDate(new Date());
		// The caller's version is set for the update, and a zero row count from updateOrder is
		// reported as ORDERREVOKE_CAN_NOT_CANCEL.
		order.setVersion(version);
		int i = jlMtaskOrderDao.updateOrder(order);
		if(i == 0){
			return MtopResult.of(ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getMsg(),ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getCode());
		}
		
		return MtopResult.SUCCESS;
	}


}
