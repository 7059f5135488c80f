/*
 * Runs a multi-step wizard for buyer-show tasks. firstSave, secondSave, thridSave and fourthSave
 * each fill in part of a task and its side records (extr, service, limit, buyer, orders,
 * questions), which are keyed by the task id or by taskNo. The initXxxPage methods return the fee
 * labels and step markers that each screen shows. fourthSave ends by calling calculateFee, which
 * prices the selected options from charge-config rows and writes the cost record that queryPayInfo
 * displays and pay charges through FundManagerService. The steps must run in order: later steps
 * reload records created by earlier ones and call setters on them without null checks. The
 * remaining methods list, display, copy and delete tasks.
 */
package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlShopDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.AdBuyerTaskService;
import com.zenbeto.base.service.BillNoService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskBuyer;
import com.zenbeto.cmn.domain.JlMtaskCost;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskQuestion;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlShop;
import com.zenbeto.cmn.domain.SysCity;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysProvince;
import com.zenbeto.cmn.domain.SysPudt;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.funds.service.FundManagerService;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class AdBuyerTaskServiceImpl implements AdBuyerTaskService {

	/**
	 * Supplies the caller's agentId. That value scopes the charge-config queries and decides
	 * whether merchant or agent prices apply.
	 */
	@Autowired
	private SysUserDao sysUserDao;

	/**
	 * Reads and writes the task row and every per-task side record. The two-argument saveOrUpdate
	 * overloads receive the owning task id together with the side record.
	 */
	@Autowired
	private JlMtaskDao jlMtaskDao;

	@Autowired
	private JlShopDao jlShopDao;

	/**
	 * Holds the order rows of a task, keyed by taskNo. thridSave replaces them and calculateFee
	 * stamps them with per-unit brokerage.
	 */
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;

	/**
	 * Source of the fee rows, each identified by an item code, that the pricing and fee-label
	 * methods look up.
	 */
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;

	/**
	 * Performs the actual charge in pay. This class only prepares the amounts.
	 */
	@Resource
	private FundManagerService fundsManage;

	/**
	 * Issues the "TM" task numbers and "BM" order numbers, using today's yyyyMMdd as the date
	 * part.
	 */
	@Resource
	private BillNoService billNoService;

	/**
	 * Step one: creates a task when id matches none, otherwise updates it. It copies shop data
	 * onto the task, ensures an extr record (step 2) and a service record exist, and returns the
	 * saved task so the client learns its id and taskNo.
	 */
	@Override
	public MtopResult firstSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		String platform = (String) par.get("platform");
		String shopId = (String) par.get("shopId");
		String platformSrvFlag = (String) par.get("platformSrvFlag");
		String mainTaskType = (String) par.get("mainTaskType");
		String taskType = (String) par.get("taskType");
		// taskType and platformSrvFlag may be empty. id may be empty as well, because an id that
		// finds no task simply leads to a new one.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(platform) || StringUtils.isEmpty(shopId)
				|| StringUtils.isEmpty(mainTaskType)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		// 查询用户信息(用户类型；所属公司id)
		SysUser user = sysUserDao.querySysUserById(userId);

		JlMtask task = null;

		// The result decides between editing an existing task and starting a new one.
		task = jlMtaskDao.queryTaskById(id);

		if (task == null) {
			task = new JlMtask();

			// Only a new task gets a number. An existing task keeps its taskNo, because orders,
			// questions and attachments are linked by taskNo.
			MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "TM");
			String billNo = (String) result.getData();
			task.setTaskNo(billNo);
		}

		// 查询店铺信息
		JlShop shop = jlShopDao.queryShopById(shopId);

		// Category, sub-category and shop name are copied from the shop row, so the task keeps the
		// values the shop had at save time.
		task.setPlatform(platform);
		task.setCategory(shop.getCategory());
		task.setSubCategory(shop.getSubCategory());
		task.setShopId(shopId);
		task.setShopName(shop.getShopName());
		task.setUserId(userId);
		// Status, agentId, createBy, createDate and version are reset on every call, including
		// when an existing task is saved again from this step.
		task.setStatus(BizConstant.TASK_STATUS_0);
		task.setAgentId(user.getAgentId());
		Date date = new Date();
		task.setCreateBy(userId);
		task.setCreateDate(date);
		task.setVersion(0);
		task.setMainTaskType(mainTaskType);
		task.setTaskType(taskType);
		// SHOW_TYPE_0 keeps configType at "0" in the later fee lookups. Those lookups switch to
		// "1" only for SHOW_TYPE_4.
		task.setShowType(BizConstant.SHOW_TYPE_0);

		jlMtaskDao.saveOrUpdate(task);
		// id is reread after saving because a new task only obtains its id from saveOrUpdate, and
		// every side record below is stored under that id.
		id = task.getId();

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		// The extr record is created only once. When it already exists, its step and newStep are
		// left untouched, so returning to step one does not lose progress.
		if (extr == null) {
			extr = new JlMtaskExtr();
			extr.setTaskNo(task.getTaskNo());
			extr.setStep(BizConstant.TASK_STEP_2);
			extr.setNewStep(BizConstant.TASK_STEP_2);
			extr.setCreateBy(userId);
			extr.setCreateDate(date);
			jlMtaskDao.saveOrUpdate(extr, id);
		}

		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);

		// A missing service record is created with creator fields. platformServiceFlag is
		// overwritten on every call, whether the record is new or existing.
		if (service == null) {
			service = new JlMtaskSrv();
			service.setCreateBy(userId);
			service.setCreateDate(date);
		}
		service.setPlatformServiceFlag(platformSrvFlag);

		jlMtaskDao.saveOrUpdate(service, id);

		return MtopResult.of(task);
	}

	@Override
	public MtopResult secondSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		String goodAbbr = (String) par.get("goodAbbr");
		String goodsName = (String) par.get("goodsName");
		String goodsUrl = (String) par.get("goodsUrl");
		String goodsPhoto = (String) par.get("goodsPhoto");
		String specFlag = (String) par.get("specFlag");
		String specDesc = (String) par.get("specDesc");
		BigDecimal goodsPrice = (BigDecimal) par.get("goodsPrice");
		BigDecimal actualAmt = (BigDecimal) par.get("actualAmt");
		Integer buyNum = (Integer) par.get("buyNum");
		String priorityFlag = (String) par.get("priorityFlag");
		BigDecimal addBonus = (BigDecimal) par.get("addBonus");

		// Either specFlag or specDesc is enough. goodAbbr is optional and may be saved as null.
		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(id) || StringUtils.isEmpty(goodsName)
				|| StringUtils.isEmpty(goodsUrl) || (StringUtils.isEmpty(specFlag) && StringUtils.isEmpty(specDesc))
				|| goodsPrice == null || actualAmt ==null || addBonus == null || StringUtils.isEmpty(goodsPhoto)
				|| StringUtils.isEmpty(priorityFlag) || buyNum == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		if(!goodsUrl.startsWith("http://") && !goodsUrl.startsWith("https://")){
			return MtopResult.of(ExceptionMsgEnum.GOODS_URL_NOT_RIGHT.getMsg(), ExceptionMsgEnum.GOODS_URL_NOT_RIGHT.getCode());
		}

		// Zero is accepted for goodsPrice, actualAmt and addBonus. Only negative amounts fail.
		if (goodsPrice.compareTo(BigDecimal.ZERO) < 0 || actualAmt.compareTo(BigDecimal.ZERO) < 0 || (addBonus != null && addBonus.compareTo(BigDecimal.ZERO)<0)) {
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(), ExceptionMsgEnum.PRICE_ERROR.getCode());
		}

		if (buyNum <= 0) {
			return MtopResult.of(ExceptionMsgEnum.NUMBER_ERROR.getMsg(), ExceptionMsgEnum.NUMBER_ERROR.getCode());
		}

		// Ownership is checked before any write, so a caller who does not own the task changes
		// nothing.
		JlMtask task = jlMtaskDao.queryTaskById(id);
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
		jlMtaskDao.saveOrUpdate(task);

		// The service record is expected to exist already from firstSave.
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);

		service.setPriorityFlag(priorityFlag);
		service.setAddBonus(addBonus);
		jlMtaskDao.saveOrUpdate(service, id);

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		// step records the furthest step reached and is only raised. For example, stored "5" stays
		// "5" while newStep becomes "3"; stored "2" or an empty value becomes "3".
		String stepStr = extr.getStep();
		Integer step;

		if (StringUtils.isNotEmpty(stepStr)) {
			step = Integer.parseInt(stepStr);

			if (step < 3) {
				extr.setStep(BizConstant.TASK_STEP_3);
			}
		} else {
			extr.setStep(BizConstant.TASK_STEP_3);
		}
		extr.setNewStep(BizConstant.TASK_STEP_3);

		// A positive bonus marks the task for top placement. A zero bonus leaves setTop as it was.
		if(addBonus!=null && addBonus.compareTo(BigDecimal.ZERO) > 0){
			extr.setSetTop("1");
		}

		jlMtaskDao.saveOrUpdate(extr, id);

		// Attachments linked by taskNo are removed whenever this step is saved.
		jlMtaskDao.deleteAttachByTaskNo(task.getTaskNo());
		JlMtaskBuyer buyerShow = jlMtaskDao.queryTaskBuyerById(id);

		// The buyer record is reused when present. Its creator fields and version are reset below
		// in either case.
		if (buyerShow == null) {
			buyerShow = new JlMtaskBuyer();
		}

		buyerShow.setGoodAbbr(goodAbbr);
		buyerShow.setCreateBy(userId);
		buyerShow.setCreateDate(new Date());
		buyerShow.setVersion(0);
		jlMtaskDao.saveOrUpdate(buyerShow, id);

		return MtopResult.of(task);
	}

	@Override
	public MtopResult thridSave(Map<String, String> param) {
		String id = param.get("id");
		String userId = param.get("userId");
		String searchType = param.get("searchType");
		String keyword = param.get("keyword");
		String num = param.get("num");
		String publishDate = param.get("publishDate");
		String startTime = param.get("startTime");
		String endTime = param.get("endTime");
		String collFlag = param.get("collFlag");
		String attenFlag = param.get("attenFlag");
		String cartFlag = param.get("cartFlag");
		String goodFlag = param.get("goodFlag");
		String receiverName = param.get("receiverName");
		String receiverPhone = param.get("receiverPhone");
		String receiverAddr = param.get("receiverAddr");
		String payment = param.get("payment");
		String buyerShowMent = param.get("buyerShowMent");
		String buyerGender = param.get("buyerGender");
		String buyerAgeMin = param.get("buyerAgeMin");
		String buyerAgeMax = param.get("buyerAgeMax");
		String buyerHeightMin = param.get("buyerHeightMin");
		String buyerHeightMax = param.get("buyerHeightMax");
		String buyerWeightMin = param.get("buyerWeightMin");
		String buyerWeightMax = param.get("buyerWeightMax");
		String videoDemand = param.get("videoDemand");
		String photoDemand = param.get("photoDemand");
		String infoDemand = param.get("infoDemand");
		String totalNum = param.get("totalNum");
		String chatFlag = param.get("chatFlag");
		String sortType = param.get("sortType");
		String receiverNum = param.get("receiverNum");
		String province = param.get("province");
		String city = param.get("city");
		String remark = param.get("remark");
		String goodsPosition = param.get("goodsPosition");
		String repeatType = param.get("repeatType");
		String memberLevel = param.get("memberLevel");
		String depthBrowseFlag = param.get("depthBrowseFlag");
		String topic = param.get("topic");
		String answer = param.get("answer");
		String provinceFlag = param.get("provinceFlag");
		String provinceInfo = param.get("provinceInfo");
		String preferFlag = param.get("preferFlag");
		String preferInfo = param.get("preferInfo");
		String startPriceStr = param.get("startPrice");
		String endPriceStr = param.get("endPrice");
		String merryFlag = param.get("merryFlag");

		// Integer.parseInt throws NumberFormatException for a null or non-numeric totalNum or num.
		// Nothing here catches it, so the transaction rolls back. Zero or negative counts return
		// NUMBER_ERROR.
		if (Integer.parseInt(totalNum) <= 0 || Integer.parseInt(num) <= 0) {
			return MtopResult.of(ExceptionMsgEnum.NUMBER_ERROR.getMsg(), ExceptionMsgEnum.NUMBER_ERROR.getCode());
		}

		JlMtask task = jlMtaskDao.queryTaskById(id);

		task.setSearchType(searchType);
		// publishDate must be in yyyy-MM-dd form. payDate is the same day shifted by the integer
		// held in the first buyershow_pay_date dictionary entry.
		task.setPublishDate(DateHelper.parseDate(publishDate, "yyyy-MM-dd"));
		SysDict sysDict = SysCacheUtils.getDictList("buyershow_pay_date").get(0);
		task.setPayDate(DateHelper.addDate(DateHelper.parseDate(publishDate, "yyyy-MM-dd"),
				Integer.parseInt(sysDict.getValue())));
		task.setTotalNum(Integer.parseInt(totalNum));
		jlMtaskDao.saveOrUpdate(task);

		String taskNo = task.getTaskNo();

		// Existing orders are deleted before the new one is inserted, so repeating this step never
		// accumulates orders.
		jlMtaskOrderDao.deleteOrderByTaskNo(taskNo);
		List<JlMtaskOrder> list = new ArrayList<>();

		// createOrder draws a new BM number on every call. The order carries num as its quantity
		// and the publish day joined with startTime and endTime as its window.
		JlMtaskOrder order = createOrder(searchType, keyword, num, startTime, endTime,userId, taskNo, publishDate);
		jlMtaskOrderDao.insert(order);

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		// The price bounds are optional. A non-empty value must parse as a BigDecimal, and an
		// empty value leaves the stored bound unchanged.
		if (StringUtils.isNotEmpty(startPriceStr)) {
			BigDecimal startPrice = new BigDecimal(startPriceStr);
			extr.setGoodsPriceStart(startPrice);
		}

		if (StringUtils.isNotEmpty(endPriceStr)) {
			BigDecimal endPrice = new BigDecimal(endPriceStr);
			extr.setGoodsPriceEnd(endPrice);
		}

		extr.setProvince(province);
		extr.setCity(city);

		// An empty receiverNum keeps the previously stored value instead of clearing it.
		if (!StringUtils.isEmpty(receiverNum)) {
			extr.setReceiverNum(Integer.parseInt(receiverNum));
		}

		extr.setRemark(remark);
		extr.setSortType(sortType);
		String stepStr = extr.getStep();
		Integer step;

		// Same raise-only rule as step two, now to 4. For example, a stored "3" becomes "4" while
		// a stored "5" stays. newStep is always set to "4".
		if (StringUtils.isNotEmpty(stepStr)) {
			step = Integer.parseInt(stepStr);

			if (step < 4) {
				extr.setStep(BizConstant.TASK_STEP_4);
			}
		} else {
			extr.setStep(BizConstant.TASK_STEP_4);
		}
		extr.setNewStep(BizConstant.TASK_STEP_4);
		extr.setGoodsPosition(goodsPosition);
		jlMtaskDao.saveOrUpdate(extr, id);

		JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);

		// The limit record is first created here, and fourthSave later relies on it existing.
		if (limit == null) {
			limit = new JlMtaskLimit();
			limit.setCreateBy(userId);
			limit.setCreateDate(new Date());
			limit.setVersion(0);
		}
		limit.setMemberLevel(memberLevel);
		limit.setPreferFlag(preferFlag);
		limit.setPreferInfo(preferInfo);
		limit.setProvinceFlag(provinceFlag);
		limit.setProvinceInfo(provinceInfo);
		limit.setRepeatType(repeatType);
		limit.setMerryFlag(merryFlag);
		jlMtaskDao.saveOrUpdate(limit, id);

		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);

		service.setDepthBrowseFlag(depthBrowseFlag);

		// topic and answer are written only when deep browsing is on. Turning it off leaves the
		// old values stored but unused by calculateFee.
		if ("1".equals(depthBrowseFlag)) {
			service.setTopic(topic);
			service.setAnswer(answer);
		}
		// sendType "1" is set only when goods are returned ("1") and payment is "1". queryPayInfo
		// uses it to decide whether to list the express fee row.
		if ("1".equals(goodFlag) && "1".equals(payment)) {
			service.setSendType("1");
		} else {
			service.setSendType("0");
		}
		service.setChatFlag(chatFlag);
		service.setCollFlag(collFlag);
		service.setAttenFlag(attenFlag);
		service.setCartFlag(cartFlag);
		jlMtaskDao.saveOrUpdate(service, id);

		// The buyer record is expected to exist already from secondSave.
		JlMtaskBuyer buyer = jlMtaskDao.queryTaskBuyerById(id);

		buyer.setGoodFlag(goodFlag);

		// Receiver details and payment are written only when goodFlag is "1". With "0" the earlier
		// values remain.
		if ("1".equals(goodFlag)) {
			buyer.setReceiverName(receiverName);
			buyer.setReceiverPhone(receiverPhone);
			buyer.setReceiverAddr(receiverAddr);
			buyer.setPayment(payment);
		}
		buyer.setBuyerShowMent(buyerShowMent);

		// videoDemand is stored only for buyerShowMent "0". The other mode keeps whatever was
		// stored before.
		if ("0".equals(buyerShowMent)) {
			buyer.setVideoDemand(videoDemand);
		}
		buyer.setBuyerGender(buyerGender);
		buyer.setBuyerAgeMin(buyerAgeMin);
		buyer.setBuyerAgeMax(buyerAgeMax);
		buyer.setBuyerHeightMax(buyerHeightMax);
		buyer.setBuyerHeightMin(buyerHeightMin);
		buyer.setBuyerWeightMax(buyerWeightMax);
		buyer.setBuyerWeightMin(buyerWeightMin);
		buyer.setPhotoDemand(photoDemand);
		buyer.setInfoDemand(infoDemand);
		buyer.setSearchKeyword(keyword);
		// num is parsed again here. It was already validated as positive at the top.
		buyer.setNum(Integer.parseInt(num));
		buyer.setStartTime(startTime);
		buyer.setEndTime(endTime);
		jlMtaskDao.saveOrUpdate(buyer, id);

		return MtopResult.of(task);
	}

	@Override
	public MtopResult fourthSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		String openFlag = (String) par.get("openFlag");
		String quesFlag = (String) par.get("quesFlag");
		String quesInfo = (String) par.get("quesInfo");
		String receiveFlag = (String) par.get("receiveFlag");
		String remark = (String) par.get("remark");

		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		// 查询用户信息(用户类型；所属公司id)
		SysUser user = sysUserDao.querySysUserById(userId);
		// The step is computed in memory first and saved only after the ownership check, so a
		// caller who does not own the task writes nothing.
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
		String stepStr = extr.getStep();
		Integer step;

		if (StringUtils.isNotEmpty(stepStr)) {
			// Raise-only rule again: a stored "3" or "4" becomes "5", and newStep is always "5".
			step = Integer.parseInt(stepStr);

			if (step < 5) {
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
		// The service changes below are passed to calculateFee in memory. They are persisted at
		// the end, after calculateFee has added its bounty fields.
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);

		service.setQuesFlag(quesFlag);
		service.setQuesInfo(quesInfo);
		service.setRemark(remark);
		service.setReceiveFlag(receiveFlag);
		// The limit record is expected to exist already from thridSave.
		JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);

		limit.setOpenFlag(openFlag);
		jlMtaskDao.saveOrUpdate(limit, id);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String taskNo = task.getTaskNo();

		// Old questions are removed first, so saving this step again replaces them instead of
		// adding more.
		jlMtaskDao.deleteQuestionByTaskNo(taskNo);
		List<JlMtaskQuestion> list = new ArrayList<>();

		// quesInfo must then be a JSON array of objects with type, question and answer. Each
		// element becomes one question row, and their count later prices the question fee.
		if ("1".equals(quesFlag)) {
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

		// Has to run after the limit and question writes and before the service save. It reads the
		// updated in-memory objects and sets bounty amounts on service.
		calculateFee(task, service, limit, user, list.size());
		jlMtaskDao.saveOrUpdate(service, id);

		return MtopResult.of(task);
	}

	/**
	 * Prices the task. Goods cost comes from actualAmt × totalNum × buyNum. A base brokerage comes
	 * from one config query, and each selected option adds one charge-config item found in a
	 * prefetched list. The results are accumulated into seller, platform and svip/vip/normal
	 * totals, the order rows are stamped, and one cost record is written.
	 */
	private void calculateFee(JlMtask task, JlMtaskSrv service, JlMtaskLimit limit, SysUser user, int quesNum) {
		// The old cost row is dropped, so each run fully replaces the previous calculation.
		jlMtaskDao.deleteCostById(task.getId());

		JlMtaskCost cost = new JlMtaskCost();
		List<String> goodsFeeInfos = new ArrayList<>();
		Integer totalNum = task.getTotalNum();
		Integer buyNum = task.getBuyNum();
		BigDecimal goodsPrice = task.getActualAmt();
		String goodsFeeInfo = "￥" + goodsPrice + "*" + totalNum + "*" + buyNum;
		// Example: actualAmt 50.00, totalNum 10, buyNum 2 gives goodsFee 1000.00 and the info
		// string "￥50.00*10*2".
		BigDecimal goodsFee = goodsPrice.multiply(new BigDecimal(totalNum)).multiply(new BigDecimal(buyNum));

		goodsFeeInfos.add(goodsFeeInfo);
		// Price of one order's goods, 50.00 × 2 = 100.00 in the example. It is passed as the price
		// condition of the base brokerage query.
		BigDecimal totalGoodsPrice = goodsPrice.multiply(new BigDecimal(buyNum));
		String goodsFeeInfoStr = JSON.toJSONString(goodsFeeInfos);

		cost.setGoodsPrice(totalGoodsPrice);
		cost.setGoodsNum(totalNum);
		cost.setTotalGoodsFee(goodsFee);
		cost.setTotalGoodsFeeInfo(goodsFeeInfoStr);

		// "0" means the user belongs to the platform agent and is charged sellerBrokerage. Any
		// other agentId gives "1", which selects agentBrokerage.
		String agentFlag = "0";
		String agentId = user.getAgentId();

		if (!BizConstant.PLATRFORM_AGENT_ID.equals(agentId)) {
			agentFlag = "1";
		}

		String platform = task.getPlatform();
		// Running totals: totalSeller* becomes the added service fee, totalPlatform* the platform
		// brokerage, and svip/vip/normal and totalBrokerage are written to every order row. The
		// *Tmp variables hold one item's values before they are added.
		BigDecimal totalSellerBrokerage = BigDecimal.ZERO;
		BigDecimal totalPlatformBrokerage = BigDecimal.ZERO;
		BigDecimal svipBrokerage = BigDecimal.ZERO;
		BigDecimal vipBrokerage = BigDecimal.ZERO;
		BigDecimal normalBrokerage = BigDecimal.ZERO;
		BigDecimal totalBrokerage = BigDecimal.ZERO;
		List<String> addedFees = new ArrayList<>();
		BigDecimal sellerBrokerage = BigDecimal.ZERO;
		BigDecimal svipBrokerageTmp = BigDecimal.ZERO;
		BigDecimal vipBrokerageTmp = BigDecimal.ZERO;
		BigDecimal normalBrokerageTmp = BigDecimal.ZERO;
		BigDecimal platformBrokerage = BigDecimal.ZERO;
		BigDecimal brokerage = BigDecimal.ZERO;
		Map<String, Object> map = new HashMap<>();
		Map<String, Object> par = new HashMap<>();
		String showType = task.getShowType();
		// Only SHOW_TYPE_4 switches the list query to configType "1". The base brokerage below
		// always queries configType "0".
		String configType = "0";

		if (BizConstant.SHOW_TYPE_4.equals(showType)) {
			configType = "1";
		}

		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", platform);

		// Holds every fee row for this task type, agent, platform and brokerageType "1". All
		// option branches look up their item codes in this list.
		List<JlChargeConfig> lst = jlChargeConfigDao.queryChargeConfigList(par);
		// The base fee comes from a separate single-row query with brokerageType "0" and item "0",
		// bounded by the per-order goods price.
		map = getBrokerageInfo(totalNum, agentFlag, "0", task.getMainTaskType(), platform, "0", "0", totalGoodsPrice,
				agentId);

		String baseBroInfo = "基础佣金（元）:";

		baseBroInfo = baseBroInfo + map.get("sellerBroInfo");
		sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
		svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
		vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
		normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
		platformBrokerage = (BigDecimal) map.get("platformBrokerage");
		// The base fee feeds every accumulator, including the platform total.
		totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
		totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
		svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
		vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
		normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
		brokerage = (BigDecimal) map.get("brokerage");
		totalBrokerage = totalBrokerage.add(brokerage);
		addedFees.add(baseBroInfo);
		// baseBrokerage is the per-unit amount, while the seller total above already holds it
		// multiplied by totalNum.
		cost.setBaseBrokerage(brokerage);

		String priorityFlag = service.getPriorityFlag();

		if ("1".equals(priorityFlag)) {
			// The priority fee is counted once per task (totalNum 1). It adds only to the seller
			// total, not to totalBrokerage or the tier amounts.
			map = getBrokerageInfo(1, lst, "1", agentFlag);

			String priorityInfo = "优先审核费用（元）:";

			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			brokerage = (BigDecimal) map.get("brokerage");
			priorityInfo = priorityInfo + "￥" + brokerage + "元/次";
			addedFees.add(priorityInfo);
			cost.setFirstReviewFee(brokerage);
		}

		JlMtaskBuyer buyer = jlMtaskDao.queryTaskBuyerById(task.getId());

		// Exactly one of four items is chosen from goodFlag and buyerShowMent, both "0"/"1". Any
		// other combination adds no show fee. None of these branches touches the platform total.
		if ("0".equals(buyer.getGoodFlag()) && "0".equals(buyer.getBuyerShowMent())) {
			map = getBrokerageInfo(totalNum, lst, "68", agentFlag);

			String showInfo = "视频+不寄回（元）:";

			showInfo = showInfo + map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(showInfo);
		} else if ("0".equals(buyer.getGoodFlag()) && "1".equals(buyer.getBuyerShowMent())) {
			map = getBrokerageInfo(totalNum, lst, "66", agentFlag);

			String showInfo = "图片+不寄回（元）:";

			showInfo = showInfo + map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(showInfo);
		} else if ("1".equals(buyer.getGoodFlag()) && "0".equals(buyer.getBuyerShowMent())) {
			map = getBrokerageInfo(totalNum, lst, "69", agentFlag);

			String showInfo = "视频+寄回（元）:";

			showInfo = showInfo + map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(showInfo);
		} else if ("1".equals(buyer.getGoodFlag()) && "1".equals(buyer.getBuyerShowMent())) {
			map = getBrokerageInfo(totalNum, lst, "67", agentFlag);

			String showInfo = "图片+寄回（元）:";

			showInfo = showInfo + map.get("sellerBroInfo");
			sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
			svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
			vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
			normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
			brokerage = (BigDecimal) map.get("brokerage");
			totalBrokerage = totalBrokerage.add(brokerage);
			addedFees.add(showInfo);
		}
		BigDecimal addBonus = service.getAddBonus();

		// The bonus is paid per unit. Example: addBonus 2, totalNum 10 adds 20 to the seller total
		// and 2 to totalBrokerage. The item "2" rates are multiplied by the bonus: an svip rate of
		// 0.5 gives svipBounty 1.0.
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
			totalBrokerage = totalBrokerage.add(addBonus);
			addedFees.add(addBousInfo);
			service.setNorBounty(norAddbous);
			service.setSvipBounty(svipAddbous);
			service.setVipBounty(vipAddbous);
		}

		// Maps option values to charge-config item codes. For example, repeatType "2" becomes item
		// "7" through repeatItem.
		Map<String, Object> mp = getMap();
		String repeatType = limit.getRepeatType();

		// Any repeatType other than "0" is charged. Its value is first translated to an item code
		// through repeatItem.
		if (!"0".equals(repeatType)) {
			Map<String, Object> tmp = (Map<String, Object>) mp.get("repeatItem");
			String item = (String) tmp.get(repeatType);

			map = getBrokerageInfo(totalNum, lst, item, agentFlag);

			String repeatInfo = "重复购买费用（元）:";

			repeatInfo = repeatInfo + map.get("sellerBroInfo");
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

		// An empty level or "0" is free. Platforms "0" and "1" use taoMemberItem and "2" uses
		// jdMemberItem. Other platforms get no table, so item stays null.
		if (StringUtils.isNotEmpty(member) && !"0".equals(member)) {
			String key = "";

			if ("0".equals(platform) || "1".equals(platform)) {
				key = "taoMemberItem";
			} else if ("2".equals(platform)) {
				key = "jdMemberItem";
			}

			Map<String, Object> tmp = (Map<String, Object>) mp.get(key);
			String item = tmp == null ? null : (String) tmp.get(member);

			map = getBrokerageInfo(totalNum, lst, item, agentFlag);

			String memberInfo = "等级限制费用（元）:";

			memberInfo = memberInfo + map.get("sellerBroInfo");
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

		String depthBrowseFlag = service.getDepthBrowseFlag();

		// Deep browsing, region limit, marriage limit, category limit, open limit, questions,
		// like, receive, collect, follow and cart each add one config item the same way: seller
		// amount × count into the seller total, and platform, tier and per-unit amounts into their
		// totals.
		if ("1".equals(depthBrowseFlag)) {
			map = getBrokerageInfo(totalNum, lst, "37", agentFlag);

			String depthInfo = "深度浏览费用（元）:";

			depthInfo = depthInfo + map.get("sellerBroInfo");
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

		if ("1".equals(provinceFlag)) {
			map = getBrokerageInfo(totalNum, lst, "28", agentFlag);

			String provinceInfo = "区域限制费用（元）:";

			provinceInfo = provinceInfo + map.get("sellerBroInfo");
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

		String merryFlag = limit.getMerryFlag();

		// A marriage limit is charged only when merryFlag is non-empty and not "0".
		if (!"0".equals(merryFlag) && StringUtils.isNotEmpty(merryFlag)) {
			map = getBrokerageInfo(totalNum, lst, "72", agentFlag);

			String merryInfo = "婚姻状况限制费用（元）:";

			merryInfo = merryInfo + map.get("sellerBroInfo");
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

			preferInfo = preferInfo + map.get("sellerBroInfo");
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

		// Values "1" and "2" price the same item "33"; they differ only in the label text. Any
		// other value is free.
		if ("1".equals(openFlag) || "2".equals(openFlag)) {
			map = getBrokerageInfo(totalNum, lst, "33", agentFlag);

			String openInfo = "";

			if ("1".equals(openFlag)) {
				openInfo = "需要开通花呗/白条/白富美费用（元）:";
			} else {
				openInfo = "禁止开通花呗/白条/白富美费用（元）:";
			}
			openInfo = openInfo + map.get("sellerBroInfo");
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

		String quesFlag = service.getQuesFlag();

		if ("1".equals(quesFlag)) {
			// Priced per question instead of per unit. Example: 3 questions at 0.50 add 1.50 to
			// the seller total.
			map = getBrokerageInfo(quesNum, lst, "35", agentFlag);

			String quesInfo = "问大家费用（元）:";

			quesInfo = quesInfo + map.get("sellerBroInfo");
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

		String likeFlag = service.getLikeFlag();

		if ("1".equals(likeFlag)) {
			map = getBrokerageInfo(totalNum, lst, "70", agentFlag);

			String likeInfo = "点赞费用（元）:";

			likeInfo = likeInfo + map.get("sellerBroInfo");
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

			receiveInfo = receiveInfo + map.get("sellerBroInfo");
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

		String collFlag = service.getCollFlag();

		if ("1".equals(collFlag)) {
			map = getBrokerageInfo(totalNum, lst, "39", agentFlag);

			String collInfo = "收藏商品费用（元）:";

			collInfo = collInfo + map.get("sellerBroInfo");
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
			addedFees.add(collInfo);
		}

		String attenFlag = service.getAttenFlag();

		if ("1".equals(attenFlag)) {
			map = getBrokerageInfo(totalNum, lst, "40", agentFlag);

			String attenInfo = "关注店铺费用（元）:";

			attenInfo = attenInfo + map.get("sellerBroInfo");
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
			addedFees.add(attenInfo);
		}

		String cartFlag = service.getCartFlag();

		if ("1".equals(cartFlag)) {
			map = getBrokerageInfo(totalNum, lst, "41", agentFlag);

			String cartInfo = "加购费用（元）:";

			cartInfo = cartInfo + map.get("sellerBroInfo");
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
			addedFees.add(cartInfo);
		}

		// Every order row of the task receives the same per-unit tier amounts and totalBrokerage.
		// thridSave leaves exactly one order.
		BigDecimal tmpSvip = svipBrokerage;
		BigDecimal tmpVip = vipBrokerage;
		BigDecimal tmpNor = normalBrokerage;

		Map<String, Object> pars = new HashMap<>();
		pars.put("taskNo", task.getTaskNo());
		List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);

		for (JlMtaskOrder order : lsts) {
			order.setSvipBrokerage(tmpSvip);
			order.setVipBrokerage(tmpVip);
			order.setNormalBrokerage(tmpNor);
			order.setTotalBrokerage(totalBrokerage);

			jlMtaskOrderDao.updateOrder(order);
		}

		// The info strings are stored as a JSON array, in the order the options were evaluated,
		// for the detail column of queryPayInfo.
		String addedFeeInfo = JSON.toJSONString(addedFees);
		cost.setAddServiceFee(totalSellerBrokerage);
		cost.setAddServiceInfo(addedFeeInfo);
		cost.setPlatformBrokerage(totalPlatformBrokerage);

		// task service fee
		SysDict dict = SysCacheUtils.getDictList("platform_service_fee").get(0);
		// The platform service fee is the value of the first platform_service_fee entry times
		// totalNum. For example, 1.50 × 10 = 15.00.
		BigDecimal serviceFee = new BigDecimal(dict.getValue());
		String serviceInfo = "平台服务费（元）:￥" + serviceFee + "*" + totalNum;

		cost.setServiceFee(serviceFee.multiply(new BigDecimal(totalNum)));
		cost.setServiceInfo(serviceInfo);

		// express fee
		if ((buyer != null) && ("1".equals(buyer.getGoodFlag())) && "1".equals(buyer.getPayment())) {
			// The express fee applies only when goods are returned and payment is "1". It is read
			// from the label, not the value, of the first buyer_show_fee entry and multiplied by
			// totalNum.
			dict = SysCacheUtils.getDictList("buyer_show_fee").get(0);

			BigDecimal expressFee = new BigDecimal(dict.getLabel()).multiply(new BigDecimal(totalNum));
			String expressInfo = "快递费用（元）:￥" + dict.getLabel() + "*" + totalNum;

			cost.setExpressFee(expressFee);
			cost.setExpressInfo(expressInfo);
		}

		// Parts left unset are defaulted to zero so the sum below never meets a null.
		if (cost.getExpressFee() == null) {
			cost.setExpressFee(BigDecimal.ZERO);
		}

		if (cost.getServiceFee() == null) {
			cost.setServiceFee(BigDecimal.ZERO);
		}

		if (cost.getAddServiceFee() == null) {
			cost.setAddServiceFee(BigDecimal.ZERO);
		}

		if (cost.getTotalGoodsFee() == null) {
			cost.setTotalGoodsFee(BigDecimal.ZERO);
		}
		// Example: goods 1000.00 + added 35.00 + service 15.00 + express 0 = 1050.00, which pay
		// later charges as the total.
		BigDecimal totalAmt = cost.getTotalGoodsFee().add(cost.getAddServiceFee()).add(cost.getServiceFee())
				.add(cost.getExpressFee());

		cost.setTotalAmt(totalAmt);
		jlMtaskDao.saveOrUpdate(cost, task.getId());
	}

	/**
	 * Builds fresh lookup tables from an option value to a charge-config item code on every call.
	 * Each group (repeat, member levels, value types and others) has its own key, and callers read
	 * only the groups they need.
	 */
	private Map<String, Object> getMap() {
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
		// 加购、收藏、关注
		map = new HashMap<>();
		map.put("1", "39");
		map.put("2", "40");
		map.put("3", "41");
		result.put("collectItem", map);

		return result;
	}

	// 按配置条件查询单项佣金
	private Map<String, Object> getBrokerageInfo(Integer totalNum, String type, String configType, String taskType,
			String platform, String brokerageType, String item, BigDecimal price, String agentId) {
		// Queries one charge-config row by every condition, including the goods price. It returns
		// the same map shape as the list-based overload, and type picks merchant ("0") or agent
		// pricing.
		Map<String, Object> par = new HashMap<>();

		par.put("configType", configType);
		par.put("taskType", taskType);
		par.put("platform", platform);
		par.put("brokerageType", brokerageType);
		par.put("item", item);
		par.put("price", price);
		par.put("agentId", agentId);

		// The code that follows uses config without a null check, so this query is expected to
		// find a row.
		JlChargeConfig config = jlChargeConfigDao.queryChargeConfig(par);
		BigDecimal sellerBrokerage = BigDecimal.ZERO;

		// agent or merchant
		if ("0".equals(type)) {
			sellerBrokerage = config.getSellerBrokerage();
		} else {
			sellerBrokerage = config.getAgentBrokerage();
		}

		BigDecimal svipBrokerage = config.getSvipBrokerage();
		BigDecimal vipBrokerage = config.getVipBrokerage();
		BigDecimal normalBrokerage = config.getBrokerage();
		// Example: sellerBrokerage 3.00 with totalNum 10 gives the info "￥3.00*10", a
		// "sellerBrokerage" entry of 30.00 and a "brokerage" entry of 3.00.
		String sellerBroInfo = "￥" + sellerBrokerage + "*" + totalNum;
		Map<String, Object> result = new HashMap<>();

		result.put("sellerBrokerage", sellerBrokerage.multiply(new BigDecimal(totalNum)));
		result.put("svipBrokerage", svipBrokerage);
		result.put("vipBrokerage", vipBrokerage);
		result.put("normalBrokerage", normalBrokerage);
		result.put("sellerBroInfo", sellerBroInfo);
		// The platform amount is the svip rate × 1.1. For example, 2.00 gives 2.200, since
		// BigDecimal adds the scales.
		result.put("platformBrokerage", svipBrokerage.multiply(new BigDecimal("1.1")));
		result.put("brokerage", sellerBrokerage);

		return result;
	}

	// 从已查出的配置列表中取单项佣金
	private Map<String, Object> getBrokerageInfo(Integer totalNum, List<JlChargeConfig> ls, String item,
			String agentType) {
		// Takes the first entry of the prefetched list whose item equals the requested code. The
		// result carries the seller amount × totalNum, the per-unit seller amount, the three tier
		// rates and svip × 1.1 as the platform amount.
		JlChargeConfig config = null;
		BigDecimal sellerBrokerage = BigDecimal.ZERO;

		for (JlChargeConfig cfg : ls) {
			String itm = cfg.getItem();

			if (itm.equals(item)) {
				config = cfg;

				break;
			}
		}

		// When no entry matches, every amount stays zero. An unconfigured option therefore adds
		// nothing to the totals but still leaves its info line.
		if (config != null) {
			// agent or merchant
			if ("0".equals(agentType)) {
				sellerBrokerage = config.getSellerBrokerage();
			} else {
				sellerBrokerage = config.getAgentBrokerage();
			}
		}

		BigDecimal svipBrokerage = config == null ? BigDecimal.ZERO : config.getSvipBrokerage();
		BigDecimal vipBrokerage = config == null ? BigDecimal.ZERO : config.getVipBrokerage();
		BigDecimal normalBrokerage = config == null ? BigDecimal.ZERO : config.getBrokerage();
		String sellerBroInfo = "￥" + sellerBrokerage + "*" + totalNum;
		Map<String, Object> result = new HashMap<>();

		result.put("sellerBrokerage", sellerBrokerage.multiply(new BigDecimal(totalNum)));
		result.put("svipBrokerage", svipBrokerage);
		result.put("vipBrokerage", vipBrokerage);
		result.put("normalBrokerage", normalBrokerage);
		result.put("sellerBroInfo", sellerBroInfo);
		result.put("platformBrokerage", svipBrokerage.multiply(new BigDecimal("1.1")));
		result.put("brokerage", sellerBrokerage);

		return result;
	}

	/**
	 * Returns the first list entry with the given item code, or null when there is none.
	 */
	private JlChargeConfig getJlChargeConfig(List<JlChargeConfig> ls, String item) {
		JlChargeConfig config = null;

		for (JlChargeConfig cfg : ls) {
			String itm = cfg.getItem();

			if (itm.equals(item)) {
				config = cfg;

				break;
			}
		}

		return config;
	}

	/**
	 * Builds one question row from a JSON object with type, question and answer. It gets a fresh
	 * UUID, the initial QUES_STATUS_0 status and version 0, and is linked to the task by taskNo.
	 */
	private JlMtaskQuestion createQues(JSONObject js, String userId, String taskNo) {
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

	private JlMtaskOrder createOrder(String searchType, String keyword, String num, String startTime, String endTime,
			String userId, String taskNo, String publishDate) {
		// A new "BM" number is drawn for each created order, using today's date rather than
		// publishDate.
		MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "BM");
		String orderNo = (String) result.getData();

		JlMtaskOrder order = new JlMtaskOrder();

		order.setId(UuidUtil.uuid());
		order.setTaskNo(taskNo);
		order.setOrderNo(orderNo);
		// The whole quantity starts as left and nothing as finished.
		order.setOrderNum(Integer.parseInt(num));
		order.setLeftNum(Integer.parseInt(num));
		order.setFinishNum(0);
		order.setSearchKeyword(keyword);

		// The window lies on publishDate. startTime "09:30" gives that day at 09:30, and times
		// must be in HH:mm form.
		Date startDate = DateHelper.parseDate(publishDate + " " + startTime, "yyyy-MM-dd HH:mm");
		Date endDate = DateHelper.parseDate(publishDate + " " + endTime, "yyyy-MM-dd HH:mm");

		order.setStartTime(startDate);
		order.setEndTime(endDate);
		order.setCreateBy(userId);
		order.setCreateDate(new Date());
		order.setVersion(0);
		order.setShowFlag("1");

		return order;
	}

	/**
	 * Obtains a bill number from the DAO. The map serves as both input and output: billNo starts
	 * as an empty string and is read back after getBillNo fills it in.
	 */
	private String getBillNo(String dateStr, String busiType, int len, String prefix) {
		Map<String, Object> param = new HashMap<>();

		param.put("dateStr", dateStr);
		param.put("busiType", busiType);
		param.put("prefix", prefix);
		param.put("len", len);
		param.put("billNo", "");
		jlMtaskDao.getBillNo(param);

		return (String) param.get("billNo");
	}

	@Override
	public MtopResult pay(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		String password = (String) par.get("password");

		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		JlMtask task = jlMtaskDao.queryTaskById(id);
		if (!userId.equals(task.getUserId())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
		}

		// A task that has left status 0 cannot be paid again through this path.
		if (!BizConstant.TASK_STATUS_0.equals(task.getStatus())) {
			return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(),
					ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
		}

		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		// The non-goods part is the added services plus the platform service fee plus express.
		// Example: 35.00 + 15.00 + 0 = 50.00 next to goods 1000.00 and total 1050.00.
		BigDecimal serviceFee = cost.getAddServiceFee();

		serviceFee = serviceFee.add(cost.getServiceFee());
		serviceFee = serviceFee.add(cost.getExpressFee());

		// The password and both amounts are passed through as they are. Checking them and moving
		// the funds are up to FundManagerService.
		MtopResult result = fundsManage.taskPay(userId, password, cost.getTotalAmt(), serviceFee,
				cost.getTotalGoodsFee(), id, task.getTaskNo());

		return result;
	}

	@Override
	public MtopResult initSecondPage(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<>();
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		SysUser user = sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String showType = task.getShowType();
		String configType = "0";

		if (BizConstant.SHOW_TYPE_4.equals(showType)) {
			configType = "1";
		}

		// The query conditions are written into the caller's map, so par is modified as a side
		// effect.
		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());

		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";

		if (!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())) {
			agentType = "1";
		}
		Map<String, Object> map = getMap();
		BigDecimal brokerage = getBrokerage(ls, "1", agentType);
		result.put("priorityFee", brokerage);
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
		result.put("step", extr.getStep());
		result.put("newStep", extr.getNewStep());

		return MtopResult.of(result);
	}

	/**
	 * Returns the merchant or agent amount of the first entry matching item. It returns zero when
	 * there is no match, so an unconfigured fee shows as 0.
	 */
	private BigDecimal getBrokerage(List<JlChargeConfig> ls, String item, String agentType) {
		JlChargeConfig config = null;
		BigDecimal brokerage = BigDecimal.ZERO;

		for (JlChargeConfig cfg : ls) {
			String itm = cfg.getItem();

			if (itm.equals(item)) {
				config = cfg;

				break;
			}
		}

		if (config != null) {
			// agent or merchant
			if ("0".equals(agentType)) {
				brokerage = config.getSellerBrokerage();
			} else {
				brokerage = config.getAgentBrokerage();
			}
		}

		return brokerage;
	}

	@Override
	public MtopResult initThridPage(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<>();
		String userId = (String) par.get("userId");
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
		String agentType = "0";

		if (!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())) {
			agentType = "1";
		}
		Map<String, Object> map = getMap();

		// 重复购买费用
		List<SysDict> lst = SysCacheUtils.getDictList("repeat_type");

		// Value "0" keeps its label without a fee. Other values are translated to an item code and
		// get the price appended, for example "label（3.00元/单）".
		for (SysDict dict : lst) {
			String value = dict.getValue();

			if (!"0".equals(value)) {
				Map<String, Object> tmp = (Map<String, Object>) map.get("repeatItem");
				String item = (String) tmp.get(value);
				BigDecimal brokerage = getBrokerage(ls, item, agentType);
				String label = dict.getLabel();

				label = label + "（" + brokerage + "元/单）";
				dict.setLabel(label);
			}
		}
		result.put("repeatFee", lst);

		BigDecimal brokerage = getBrokerage(ls, "39", agentType);

		result.put("collFlagFee", brokerage);

		brokerage = getBrokerage(ls, "40", agentType);
		result.put("attenFlagFee", brokerage);

		brokerage = getBrokerage(ls, "41", agentType);
		result.put("cartFlagFee", brokerage);

		SysDict sysDict = SysCacheUtils.getDictList("buyer_show_fee").get(0);
		// Here the label of the first buyer_show_fee entry is parsed as a number, the same field
		// calculateFee uses for the express fee.
		BigDecimal buyerShowFee = BigDecimal.valueOf(Double.parseDouble(sysDict.getLabel()));

		result.put("buyerShowFee", buyerShowFee);
		// taobao grade
		if(("0".equals(task.getPlatform())) || "1".equals(task.getPlatform())) {
			// Platforms "0" and "1" read taobao_grade and tao_value_type, and value "0" is marked
			// free.
			lst = SysCacheUtils.getDictList("taobao_grade");
			for (SysDict dict : lst) {
				String value = dict.getValue();

				if("0".equals(value)){
					dict.setLabel(dict.getLabel()+"（免费）");
				}

				if (!"0".equals(value)) {
					Map<String, Object> tmp = (Map<String, Object>) map.get("taoMemberItem");
					String item = (String) tmp.get(value);

					brokerage = getBrokerage(ls, item, agentType);

					String label = dict.getLabel();

					label = label + "（" + brokerage + "元/单）";
					dict.setLabel(label);
				}
			}
			result.put("memberFee", lst);

			lst = SysCacheUtils.getDictList("tao_value_type");
			for (SysDict dict : lst) {
				String value = dict.getValue();

				if (!"0".equals(value)) {
					Map<String, Object> tmp = (Map<String, Object>) map.get("taoValueItem");
					String item = (String) tmp.get(value);

					brokerage = getBrokerage(ls, item, agentType);

					String label = dict.getLabel();

					label = label + "（" + brokerage + "元/单）";
					dict.setLabel(label);
				}
			}
			result.put("taoValueFee", lst);
		}

		// jd grade
		if ("2".equals(task.getPlatform())) {
			// For platform "2" a built-in free entry with value "0" is placed first. Every
			// jd_grade entry is then priced through jdMemberItem, and all of them go into
			// memberFee.
			List<SysDict> lt = new ArrayList<>();
			SysDict dt = new SysDict();

			dt.setLabel("随机会员（免费）");
			dt.setValue("0");
			dt.setSort(0);
			lt.add(dt);

			lst = SysCacheUtils.getDictList("jd_grade");
			for (SysDict dict : lst) {
				String value = dict.getValue();

				Map<String, Object> tmp = (Map<String, Object>) map.get("jdMemberItem");
				String item = (String) tmp.get(value);

				brokerage = getBrokerage(ls, item, agentType);

				String label = dict.getLabel();

				label = label + "（" + brokerage + "元/单）";
				dict.setLabel(label);
				lt.add(dict);
			}
			result.put("memberFee", lt);

			lst = SysCacheUtils.getDictList("jd_value_type");
			for (SysDict dict : lst) {
				String value = dict.getValue();

				if (!"0".equals(value)) {
					Map<String, Object> tmp = (Map<String, Object>) map.get("jdValueItem");
					String item = (String) tmp.get(value);

					brokerage = getBrokerage(ls, item, agentType);

					String label = dict.getLabel();

					label = label + "（" + brokerage + "元/单）";
					dict.setLabel(label);
				}
			}
			result.put("taoValueFee", lst);
		}

		brokerage = getBrokerage(ls, "37", agentType);
		result.put("depthBrowseFee", brokerage);

		brokerage = getBrokerage(ls, "28", agentType);
		result.put("areaLimitFee", brokerage);

		brokerage = getBrokerage(ls, "32", agentType);
		result.put("categoryLimitFee", brokerage);

		List<SysPudt> spList = SysCacheUtils.getSysPudtListA();
		result.put("categoryList", spList);

		// sort_type
		lst = SysCacheUtils.getDictList("goods_sort_type_" + task.getPlatform());
		// Both list keys include the platform value, so each platform has its own sort and
		// position options.
		result.put("sortTypeList", lst);
		lst = SysCacheUtils.getDictList("goods_position_" + task.getPlatform());
		// Platforms without a goods_position list get an empty list, so the client always receives
		// a list.
		if (lst != null) {
			result.put("goodsPositionList", lst);
		} else {
			result.put("goodsPositionList", new ArrayList<>());
		}

		brokerage = getBrokerage(ls, "72", agentType);
		result.put("merryFee", brokerage);
		result.put("taskType", task.getTaskType());

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		result.put("step", extr.getStep());
		result.put("platform", task.getPlatform());
		result.put("newStep", extr.getNewStep());

		return MtopResult.of(result);
	}

	@Override
	public MtopResult initFourthPage(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<>();
		String userId = (String) par.get("userId");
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
		String agentType = "0";

		if (!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())) {
			agentType = "1";
		}
		BigDecimal brokerage = getBrokerage(ls, "33", agentType);
		result.put("copenLimitFee", brokerage);

		// 问大家
		brokerage = getBrokerage(ls, "35", agentType);
		result.put("quesFee", brokerage);

		// 签收
		brokerage = getBrokerage(ls, "36", agentType);
		result.put("signFee", brokerage);

		List<Map<String, Object>> receiveList = new ArrayList<>();
		List<SysDict> dictList = SysCacheUtils.getDictList("system_sign");
		// Value "0" keeps its plain label. Other non-empty values get the item "36" price
		// appended, and entries with an empty value are left out.
		for (SysDict dict : dictList) {
			String value = dict.getValue();

			if ("0".equals(value)) {
				String label = dict.getLabel();
				Map<String, Object> map = new HashMap<>();

				map.put("label", label);
				map.put("value", dict.getValue());
				receiveList.add(map);
			} else if (StringUtils.isNotEmpty(value)) {
				String label = dict.getLabel();

				label = label + "（" + brokerage + "元/单）";

				Map<String, Object> map = new HashMap<>();

				map.put("label", label);
				map.put("value", dict.getValue());
				receiveList.add(map);
			}
		}

		result.put("taskType", task.getTaskType());
		result.put("totalNum", task.getTotalNum());

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		result.put("step", extr.getStep());
		result.put("newStep", extr.getNewStep());
		result.put("receiveList", receiveList);

		return MtopResult.of(result);
	}

	/**
	 * Maps a task_status dictionary value to the column name that holds its count in the
	 * selBuyerMtaskStatus result.
	 */
	private Map<String, String> getKeyMap() {
		Map<String, String> map = new HashMap<>();

		map.put("0", "oprNum");
		map.put("1", "auditNum");
		map.put("2", "backNum");
		map.put("3", "onlineNum");
		map.put("4", "finishNum");
		map.put("5", "cancelNum");
		map.put("6", "offlineNum");

		return map;
	}

	@Override
	public MtopResult initAdminTitle(String userId, String mainTaskType) {

		Map<String, Object> result = new HashMap<>();
		List<SysDict> list = SysCacheUtils.getDictList("task_status");
		Map map = jlMtaskDao.selBuyerMtaskStatus(userId, mainTaskType);

		List<Map<String, Object>> ls = new ArrayList<>();
		Map<String, Object> tmp = new HashMap<>();

		tmp.put("label", "所有活动(" + map.get("totalNum") + ")");
		tmp.put("value", "7");
		ls.add(tmp);

		Map<String, String> keyMap = getKeyMap();

		for (SysDict dict : list) {
			String value = dict.getValue();
			String key = keyMap.get(value);
			// Counts are read as Long. A status value missing from getKeyMap looks up a null key,
			// and its label shows "null".
			Long num = (Long) map.get(key);
			String label = dict.getLabel() + "(" + num + ")";

			tmp = new HashMap<>();
			tmp.put("label", label);
			tmp.put("value", value);
			ls.add(tmp);

		}

		result.put("statusList", ls);

		// subList(0, 3) requires the platform dictionary to hold at least three entries.
		List<SysDict> platList = SysCacheUtils.getDictList("platform").subList(0, 3);

		result.put("platList", platList);

		return MtopResult.of(result);
	}

	@Override
	public MtopResult buyShowTaskList(Map<String, Object> map) {
		String beginDate = (String) map.get("beginDate");
		String endDate = (String) map.get("endDate");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// Dates must be in yyyy-MM-dd form. A value that fails to parse returns PARAM_IS_NULL
		// instead of running the query.
		try {
			if (!StringUtils.isEmpty(beginDate)) {
				Date begin = sdf.parse(beginDate);
				map.put("beginDate", begin);
			} else {
				map.put("beginDate", null);
			}
			if (!StringUtils.isEmpty(endDate)) {
				Date end = sdf.parse(endDate);
				map.put("endDate", end);
			} else {
				map.put("endDate", null);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		String pageNo = (String) map.get("pageNo");
		String pageSize = (String) map.get("pageSize");
		// PageHelper paginates the next query on this thread, so the DAO call must follow
		// immediately. pageNo and pageSize must be numeric strings.
		Page page = PageHelper.startPage(Integer.parseInt(pageNo), Integer.parseInt(pageSize), true);
		List list = jlMtaskDao.selBuyShowTaskList(map);
		Map resultMap = new HashMap<>();
		resultMap.put("list", list);
		resultMap.put("total", page.getTotal());

		return MtopResult.of(resultMap);
	}

	@Override
	public MtopResult buyShowTaskInfo(String userId, String id) {
		Map<String, Object> par = new HashMap<>();

		par.put("userId", userId);
		par.put("id", id);

		// 查询用户信息(用户类型；所属公司id)
		SysUser user = sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		// Unlike the init pages, this always uses configType "0", whatever the showType.
		String configType = "0";

		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());

		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";

		if (!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())) {
			agentType = "1";
		}

		// 查询任务详情
		Map<String, Object> taskMap = jlMtaskDao.buyShowTaskInfo(id);
		// 是否优先审核
		String prorityFlag = (String) taskMap.get("prorityFlag");

		// The key is spelled "prorityFlag" here, which is how it appears in the map the DAO
		// returns.
		if ("1".equals(prorityFlag)) {
			BigDecimal brokerage = getBrokerage(ls, "1", agentType);
			String prorityReview = "是（" + brokerage + "元/单）";

			taskMap.put("prorityReview", prorityReview);
		} else {
			taskMap.put("prorityReview", "否");
		}

		Map<String, Object> map = getMap();

		// 排序方式
		String sortType = (String) taskMap.get("sortType");

		if (StringUtils.isNotEmpty(sortType)) {
			SysDict dict = SysCacheUtils.getDict("goods_sort_type_" + task.getPlatform(), "value", sortType);
			String label = dict.getLabel();

			taskMap.put("sortTypeName", label);
		}

		// 买家位置
		String provinceId = (String) taskMap.get("province");
		String locationName = "";

		// The location joins the province name and the city name without a separator. The city is
		// only looked up when a province is present.
		if (!StringUtils.isEmpty(provinceId)) {
			SysProvince province = SysCacheUtils.getProvince(provinceId);

			locationName = locationName + province.getProvince();
		}

		String cityId = (String) taskMap.get("city");

		if (!StringUtils.isEmpty(provinceId) && !StringUtils.isEmpty(cityId)) {
			SysCity city = SysCacheUtils.getCity(provinceId, cityId);

			locationName = locationName + city.getCity();
		}
		taskMap.put("location", locationName);

		// 商品位置
		String key = "goods_position_" + task.getPlatform();
		String goodsPosName = "";
		String goodsPosition = (String) taskMap.get("goodsPosition");
		// goodsPosition is stored as a JSON array of values. Each value is translated through the
		// platform's goods_position dictionary, and the results are joined with commas.
		JSONArray ja = JSON.parseArray(goodsPosition);

		for (int i = 0; ja != null && i < ja.size(); i++) {
			String value = ja.getString(i);
			SysDict dict = SysCacheUtils.getDict(key, "value", value);
			if (i < ja.size() - 1) {
				goodsPosName = goodsPosName + dict.getLabel() + ",";
			}else{
				goodsPosName = goodsPosName + dict.getLabel();
			}

		}
		taskMap.put("goodsPosName", goodsPosName);

		// 重复购买
		String repeatType = (String) taskMap.get("repeatType");

		// "0" gets fixed free text. Any other value is priced through repeatItem and labelled from
		// the repeat_type dictionary.
		if ("0".equals(repeatType)) {
			taskMap.put("repeatTypeName", "15天不重复（免费）");
		} else {
			Map<String, Object> tmp = (Map<String, Object>) map.get("repeatItem");
			String item = (String) tmp.get(repeatType);
			BigDecimal brokerage = getBrokerage(ls, item, agentType);
			SysDict dict = SysCacheUtils.getDict("repeat_type", "value", repeatType);
			String label = dict.getLabel();
			label = label + "（" + brokerage + "元/单）";
			taskMap.put("repeatTypeName", label);
		}
		
		// 会员等级
		String memberLevel = (String)taskMap.get("memberLevel");
		String platform = task.getPlatform();
		// Member level labels come from taobao_grade for platforms "0" and "1", and from jd_grade
		// with a built-in free text for "2". Other platforms get no memberLevelName.
		if("0".equals(platform)||"1".equals(platform)){
			if("0".equals(memberLevel)){
				SysDict dict = SysCacheUtils.getDict("taobao_grade", "value", memberLevel);
				taskMap.put("memberLevelName", dict.getLabel());
			}else{
				Map<String, Object> tmp = (Map<String, Object>) map.get("taoMemberItem");
				String item = (String) tmp.get(memberLevel);
				BigDecimal brokerage = getBrokerage(ls, item, agentType);
				SysDict dict = SysCacheUtils.getDict("taobao_grade", "value", memberLevel);
				String label = dict.getLabel();
				label = label + "（" + brokerage + "元/单）";
				taskMap.put("memberLevelName", label);
			}
		}else if("2".equals(platform)){
			if("0".equals(memberLevel)){
				taskMap.put("memberLevelName", "随机会员（免费）");
			}else{
				Map<String, Object> tmp = (Map<String, Object>) map.get("jdMemberItem");
				String item = (String) tmp.get(memberLevel);
				BigDecimal brokerage = getBrokerage(ls, item, agentType);
				SysDict dict = SysCacheUtils.getDict("jd_grade", "value", memberLevel);
				String label = dict.getLabel();
				label = label + "（" + brokerage + "元/单）";
				taskMap.put("memberLevelName", label);
			}
		}

		// 省份区域限制
		String provinceFlag = (String) taskMap.get("provinceFlag");

		// Any provinceFlag other than "0" shows the yes_no label with the item "28" fee.
		if ("0".equals(provinceFlag)) {
			taskMap.put("provinceFlagName", "无要求（免费）");
		} else {
			BigDecimal brokerage = getBrokerage(ls, "28", agentType);
			SysDict dict = SysCacheUtils.getDict("yes_no", "value", provinceFlag);
			String label = dict.getLabel();
			label = label + "（" + brokerage + "元/单）";
			taskMap.put("provinceFlagName", label);
		}
		String provInfo = "";
		String provinceInfo = (String) taskMap.get("provinceInfo");

		// provinceInfo is a JSON array of province ids, which are turned into names joined with
		// commas.
		if(StringUtils.isNotEmpty(provinceInfo)) {
			JSONArray jsn = JSON.parseArray(provinceInfo);
			for(int i =0;i<jsn.size();i++) {
				String value = jsn.getString(i);
				SysProvince pro = SysCacheUtils.getProvince(value);
				if(i < jsn.size()-1) {
					provInfo = provInfo+pro.getProvince()+",";
				}else {
					provInfo = provInfo+pro.getProvince();
				}
			}
		}
		taskMap.put("provinceNames", provInfo);

		// 深度浏览
		String browseFlag = (String) taskMap.get("browseFlag");

		// Only a fee suffix is produced here. When the flag is off, browseFeeName is absent from
		// the map.
		if ("1".equals(browseFlag)) {
			BigDecimal brokerage = getBrokerage(ls, "37", agentType);

			String browseFeeName = "（" + brokerage + "元/单）";

			taskMap.put("browseFeeName", browseFeeName);
		}

		// 开通花呗
		String openFlag = (String) taskMap.get("openFlag");

		if ("0".equals(openFlag)) {
			taskMap.put("openFlagName", "无要求（免费）");
		} else {
			BigDecimal brokerage = getBrokerage(ls, "33", agentType);
			SysDict dict = SysCacheUtils.getDict("yes_no", "value", openFlag);
			String label = dict.getLabel();
			label = label + "（" + brokerage + "元/单）";
			taskMap.put("openFlagName", label);
		}

		// 问大家
		String quesFlag = (String) taskMap.get("quesFlag");

		if ("1".equals(quesFlag)) {
			BigDecimal brokerage = getBrokerage(ls, "35", agentType);
			String quesName = "（" + brokerage + "元/单）";

			taskMap.put("quesName", quesName);
		}

		// 签收
		String receiveFlag = (String) taskMap.get("receiveFlag");

		if ("0".equals(receiveFlag)) {
			taskMap.put("receiveFlagName", "否（免费）");
		} else {
			BigDecimal brokerage = getBrokerage(ls, "36", agentType);
			String label = "是（" + brokerage + "元/单）";
			taskMap.put("receiveFlagName", label);
		}

		// 行为
		String collFlag = (String) taskMap.get("collFlag");
		// Collect, follow and cart are joined with commas into one sentence. For example, collect
		// and cart give "收藏商品（x元/单）,加购（y元/单）。". The fixed "否" appears when none is chosen.
		StringBuilder collFlagName = new StringBuilder();

		if ("1".equals(collFlag)) {
			BigDecimal brokerage = getBrokerage(ls, "39", agentType);
			String label = "收藏商品（" + brokerage + "元/单）";

			collFlagName.append(label);
		}
		String attenFlag = (String) taskMap.get("attenFlag");

		if ("1".equals(attenFlag)) {
			BigDecimal brokerage = getBrokerage(ls, "40", agentType);

			if (StringUtils.isEmpty(collFlagName)) {
				String label = "关注店铺（" + brokerage + "元/单）";

				collFlagName.append(label);
			} else {
				String label = ",关注店铺（" + brokerage + "元/单）";

				collFlagName.append(label);
			}
		}
		String cartFlag = (String) taskMap.get("cartFlag");

		if ("1".equals(cartFlag)) {
			BigDecimal brokerage = getBrokerage(ls, "41", agentType);

			if (StringUtils.isEmpty(collFlagName)) {
				String label = "加购（" + brokerage + "元/单）";

				collFlagName.append(label);
			} else {
				String label = ",加购（" + brokerage + "元/单）";

				collFlagName.append(label);
			}
		}
		if (StringUtils.isEmpty(collFlagName)) {
			taskMap.put("collFlagName", "否");
		} else {
			taskMap.put("collFlagName", collFlagName + "。");
		}

		// 买家秀模式
		String goodFlag = (String) taskMap.get("goodFlag");
		String payment = (String) taskMap.get("payment");
		// The raw payment value is overwritten with display text. Payment "1" shows the
		// buyer_show_fee label, "0" shows fixed text, and no return gives an empty string.
		if ("1".equals(goodFlag) && "1".equals(payment)) {
			SysDict dict = SysCacheUtils.getDictList("buyer_show_fee").get(0);
			String label = "买家垫付（" + dict.getLabel() + "元/单）";
			taskMap.put("payment", label);
			taskMap.put("goodFlagName", "需回寄");
		} else if ("1".equals(goodFlag) && "0".equals(payment)) {
			taskMap.put("payment", "到付");
			taskMap.put("goodFlagName", "需回寄");
		} else {
			taskMap.put("goodFlagName", "无需回寄");
			taskMap.put("payment", "");
		}

		// 婚姻状况
		String merryFlag = (String) taskMap.get("merryFlag");

		// Empty merryFlag gets no label at all, "0" is free, and other values are labelled from
		// merry_flag with the item "72" fee.
		if ("0".equals(merryFlag)) {
			taskMap.put("merryFlagName", "无需（免费）");
		} else {
			if(StringUtils.isNotEmpty(merryFlag)) {
				BigDecimal brokerage = getBrokerage(ls, "72", agentType);
				SysDict dict = SysCacheUtils.getDict("merry_flag", "value", merryFlag);
				String label = dict.getLabel();
				label = label + "（" + brokerage + "元/单）";
				taskMap.put("merryFlagName", label);
			}
		}

		//目类标签
		String categoryNames ="";
		String preferInfo = (String)taskMap.get("preferInfo");
		// preferInfo is a JSON array of category ids, resolved through SysCacheUtils.getSysPudt
		// and joined with commas.
		if(StringUtils.isNotEmpty(preferInfo)) {
			ja = JSON.parseArray(preferInfo);
			for(int i=0;i<ja.size();i++) {
				String value = ja.getString(i);
				SysPudt pudt = SysCacheUtils.getSysPudt(value);
				if(i<ja.size()-1) {
					categoryNames = categoryNames+pudt.getPudtName()+",";
				}else {
					categoryNames = categoryNames+pudt.getPudtName();
				}
			}
		}
		taskMap.put("categoryNames", categoryNames);

		SysDict dict = SysCacheUtils.getDict("platform", "value", task.getPlatform());
		taskMap.put("platformName", dict.getLabel());

		StringBuilder buyerAge = new StringBuilder();
		// Example: min 18 and max 30 give "18岁-30岁". Only max gives "-30岁" and only min gives
		// "18岁-". Height and weight follow the same pattern.
		if(StringUtils.isNotEmpty((String)taskMap.get("buyerAgeMin"))) {
			buyerAge.append(taskMap.get("buyerAgeMin")+"岁-");
		}
		if(StringUtils.isNotEmpty((String)taskMap.get("buyerAgeMax"))) {
			buyerAge.append((buyerAge.length() == 0 ? "-" : "")+taskMap.get("buyerAgeMax")+"岁");
		}
		taskMap.put("buyerAge", buyerAge);

		StringBuilder buyerHeight = new StringBuilder();
		if(StringUtils.isNotEmpty((String)taskMap.get("buyerHeightMin"))) {
			buyerHeight.append(taskMap.get("buyerHeightMin")+"cm-");
		}
		if(StringUtils.isNotEmpty((String)taskMap.get("buyerHeightMax"))) {
			buyerHeight.append((buyerHeight.length() == 0 ? "-" : "")+taskMap.get("buyerHeightMax")+"cm");
		}
		taskMap.put("buyerHeight", buyerHeight);

		StringBuilder buyerWeight = new StringBuilder();
		if(StringUtils.isNotEmpty((String)taskMap.get("buyerWeightMin"))) {
			buyerWeight.append(taskMap.get("buyerWeightMin")+"kg-");
		}
		if(StringUtils.isNotEmpty((String)taskMap.get("buyerWeightMax"))) {
			buyerWeight.append((buyerWeight.length() == 0 ? "-" : "")+taskMap.get("buyerWeightMax")+"kg");
		}
		taskMap.put("buyerWeight", buyerWeight);

		// 任务类型
		taskMap.put("taskType", task.getTaskType());

		return MtopResult.of(taskMap);
	}

	@Override
	public MtopResult buyShowOrderList(Map<String, Object> map) {
		String beginDate = (String) map.get("beginDate");
		String endDate = (String) map.get("endDate");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			if (!StringUtils.isEmpty(beginDate)) {
				Date begin = sdf.parse(beginDate);
				map.put("beginDate", begin);
			} else {
				map.put("beginDate", null);
			}
			if (!StringUtils.isEmpty(endDate)) {
				Date end = sdf.parse(endDate);
				map.put("endDate", end);
			} else {
				map.put("endDate", null);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		String pageNo = (String) map.get("pageNo");
		String pageSize = (String) map.get("pageSize");

		PageHelper.startPage(Integer.parseInt(pageNo), Integer.parseInt(pageSize), true);
		// Under PageHelper the returned list is a Page, which carries both the rows and the total
		// count.
		Page page1 = (Page) jlMtaskDao.buyShowOrderList(map);
		Map resultMap = new HashMap<>();
		resultMap.put("list", page1.getResult());
		resultMap.put("total", page1.getTotal());

		return MtopResult.of(resultMap);
	}

	@Override
	public MtopResult queryPayInfo(Map<String, Object> par) {
		List<Map<String, Object>> list = new ArrayList<>();
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		List<SysDict> dictList = SysCacheUtils.getDictList("task_fee_item");
		SysDict dict = dictList.get(0);

		Map<String, Object> fee = new HashMap<>();
		fee.put("pro", dict.getLabel());
		fee.put("descript", dict.getDescription());
		fee.put("dtl", cost.getTotalGoodsFeeInfo());
		fee.put("total", cost.getTotalGoodsFee());
		list.add(fee);

		dict = dictList.get(1);
		fee = new HashMap<>();
		fee.put("pro", dict.getLabel());
		fee.put("descript", dict.getDescription());
		fee.put("dtl", cost.getAddServiceInfo());
		fee.put("total", cost.getAddServiceFee());
		list.add(fee);

		dict = dictList.get(2);
		fee = new HashMap<>();
		fee.put("pro", dict.getLabel());
		fee.put("descript", dict.getDescription());
		fee.put("dtl", cost.getServiceInfo());
		fee.put("total", cost.getServiceFee());
		list.add(fee);

		// The express row is listed only when thridSave set sendType "1", which happens exactly
		// when calculateFee charged express.
		if ("1".equals(service.getSendType())) {
			dict = dictList.get(3);
			fee = new HashMap<>();
			fee.put("pro", dict.getLabel());
			fee.put("descript", dict.getDescription());
			fee.put("dtl", cost.getExpressInfo());
			fee.put("total", cost.getExpressFee());
			list.add(fee);
		}
		Map<String, Object> result = new HashMap<>();

		result.put("list", list);
		result.put("total", cost.getTotalAmt());

		return MtopResult.of(result);
	}

	@Override
	public MtopResult saveBuyerTask(Map<String, Object> par) {
		String id = (String) par.get("id");

		if (StringUtils.isEmpty(id)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		JlMtask task = jlMtaskDao.queryTaskById(id);

		// Clearing the id before saving stores the loaded task as a new row, and saveOrUpdate
		// returns the id under which the copies are saved.
		task.setId(null);

		Date date = new Date();
		String taskNo = task.getTaskNo();
		MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "TM");
		String billNo = (String) result.getData();

		task.setTaskNo(billNo);
		task.setCreateDate(date);
		task.setVersion(0);
		task.setStatus(BizConstant.TASK_STATUS_0);

		String nowDate = DateHelper.formatDate(new Date(), "yyyy-MM-dd");

		// Going through formatDate and parseDate drops the time of day, leaving midnight of today.
		task.setPublishDate(DateHelper.parseDate(nowDate, "yyyy-MM-dd"));
		SysDict sysDict = SysCacheUtils.getDictList("buyershow_pay_date").get(0);
		task.setPayDate(DateHelper.addDate(DateHelper.parseDate(nowDate, "yyyy-MM-dd"),
				Integer.parseInt(sysDict.getValue())));
		String newId = jlMtaskDao.saveOrUpdate(task);
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		extr.setId(null);
		extr.setTaskNo(task.getTaskNo());
		extr.setCreateDate(date);
		// newStep goes back to 2 while the copied step keeps the furthest step of the original.
		extr.setNewStep(BizConstant.TASK_STEP_2);
		jlMtaskDao.saveOrUpdate(extr, newId);

		JlMtaskSrv srv = jlMtaskDao.queryTaskServiceById(id);

		srv.setId(null);
		srv.setCreateDate(date);
		srv.setVersion(0);
		jlMtaskDao.saveOrUpdate(srv, newId);

		JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);

		limit.setId(null);
		limit.setCreateDate(date);
		limit.setVersion(0);
		jlMtaskDao.saveOrUpdate(limit, newId);

		JlMtaskBuyer buyer = jlMtaskDao.queryTaskBuyerById(id);

		buyer.setId(null);
		buyer.setCreateDate(date);
		buyer.setVersion(0);
		jlMtaskDao.saveOrUpdate(buyer, newId);

		return MtopResult.of(task);
	}

	@Override
	public MtopResult getSecondTaskInfo(Map<String, Object> par) {
		// The source task is identified by "orgId", not "id". The DAO receives the whole map.
		String id = (String) par.get("orgId");

		if (StringUtils.isEmpty(id)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		return MtopResult.of(jlMtaskDao.selSecBuyerTaskInfo(par));
	}

	@Override
	public MtopResult getThridTaskInfo(Map<String, Object> par) {
		String id = (String) par.get("orgId");

		if (StringUtils.isEmpty(id)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}

		Map<String, Object> map = jlMtaskDao.selThridBuyerTaskInfo(par);
		// These three columns are stored as JSON array strings and are parsed so the client
		// receives arrays. A null column parses to null.
		String goodsPosition = (String)map.get("goodsPosition");
		String provinceInfo = (String)map.get("provinceInfo");
		String preferInfo = (String)map.get("preferInfo");
		JSONArray goodsPositionJS = JSON.parseArray(goodsPosition);
		JSONArray provinceInfoJS = JSON.parseArray(provinceInfo);
		JSONArray preferInfoJS = JSON.parseArray(preferInfo);

		map.put("goodsPosition", goodsPositionJS);
		map.put("provinceInfo", provinceInfoJS);
		map.put("preferInfo", preferInfoJS);

		return MtopResult.of(map);
	}

	@Override
	public MtopResult deleteTask(Map<String, Object> par) {
		String id = (String) par.get("id");
		JlMtask task = jlMtaskDao.queryTaskById(id);

		if (!BizConstant.TASK_STATUS_0.equals(task.getStatus())) {
			return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(),
					ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
		}
		// taskNo is saved before the task row is deleted, because attachments, questions and
		// orders are removed by taskNo.
		String taskNo = task.getTaskNo();

		// All deletes run in the same transaction, so a failure in any of them rolls back the
		// whole removal.
		jlMtaskDao.deleteTaskById(id);

		jlMtaskDao.deleteAttachByTaskNo(taskNo);

		jlMtaskDao.deleteCostById(id);

		jlMtaskDao.deleteQuestionByTaskNo(taskNo);

		jlMtaskDao.deleteTaskExtrById(id);

		jlMtaskDao.deleteTaskSrvById(id);

		jlMtaskDao.deleteTaskLimitById(id);

		jlMtaskDao.delTaskBuyerById(id);

		jlMtaskOrderDao.deleteOrderByTaskNo(taskNo);

		return MtopResult.SUCCESS;
	}
}
