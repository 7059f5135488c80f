package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlMtaskOrderOprDao;
import com.zenbeto.actv.dao.SysUserBindDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.JlMtaskOrderVOService;
import com.zenbeto.base.service.BusToolService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlBrowseShop;
import com.zenbeto.cmn.domain.JlBuyerGoods;
import com.zenbeto.cmn.domain.JlCompGoods;
import com.zenbeto.cmn.domain.JlDesignGoods;
import com.zenbeto.cmn.domain.JlGoodsEval;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskBuyer;
import com.zenbeto.cmn.domain.JlMtaskCost;
import com.zenbeto.cmn.domain.JlMtaskMsg;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderDetail;
import com.zenbeto.cmn.domain.JlMtaskOrderOpr;
import com.zenbeto.cmn.domain.JlMtaskQuestion;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlPayOrder;
import com.zenbeto.cmn.domain.JlRightsSettings;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.domain.SysUserAttr;
import com.zenbeto.cmn.domain.SysUserBind;
import com.zenbeto.cmn.domain.SysUserCard;
import com.zenbeto.cmn.domain.SysUserReceive;
import com.zenbeto.cmn.domain.SysUserTaobao;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.cmn.util.ConditionUtils;
import com.zenbeto.cmn.vo.uc.BuyerBindVo;
import com.zenbeto.funds.domain.utils.DateUtils;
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
import org.springframework.transaction.interceptor.TransactionAspectSupport;

public class JlMtaskOrderVOServiceImpl implements JlMtaskOrderVOService {

	@Autowired
	private SysUserDao sysUserDao;
	@Autowired
	private SysUserBindDao sysUserBindDao;
	@Autowired
	private JlMtaskDao jlMtaskDao;
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;
	@Autowired
	private JlMtaskOrderOprDao jlMtaskOrderOprDao;
	@Resource
	private BusToolService busToolService;

	/**
	 * Platforms "0", "1", "6" and "7" query as "0", and "2" and "8" query as "2"; par is changed
	 * in place. The empty check reads the original value, and an empty result comes back as
	 * ACTV_BINDMES rather than an empty list.
	 */
	public MtopResult queryBindList(Map<String, Object> par) {
		String platform = (String) par.get("platform");
		if ("0".equals(platform) || "1".equals(platform) || "6".equals(platform) || "7".equals(platform)) {
			par.put("platform", "0");
		}
		if ("2".equals(platform) || "8".equals(platform)) {
			par.put("platform", "2");
		}
		String userId = (String) par.get("userId");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(platform)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		List<BuyerBindVo> list = sysUserBindDao.queryBindList(par);
		if (list.size() == 0) {
			return MtopResult.of(ExceptionMsgEnum.ACTV_BINDMES.getMsg(), ExceptionMsgEnum.ACTV_BINDMES.getCode());
		}
		return MtopResult.of(list);
	}

	/**
	 * Both lists are always queried. When listBind is empty the result is ACTV_BINDMES and listVip
	 * is dropped.
	 */
	public MtopResult queryBindAccount(Map<String, Object> par) {
		String bindId = (String) par.get("bindId");
		String userId = (String) par.get("userId");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(bindId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		List<Map<String, Object>> listBind = sysUserBindDao.queryBindAccount(par);
		List<Map<String, Object>> listVip = sysUserBindDao.queryBindVip(par);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("listBind", listBind);
		result.put("listVip", listVip);
		if (listBind.size() == 0) {
			return MtopResult.of(ExceptionMsgEnum.ACTV_BINDMES.getMsg(), ExceptionMsgEnum.ACTV_BINDMES.getCode());
		}
		return MtopResult.of(result);
	}

	public MtopResult queryUserVip(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		if (StringUtils.isEmpty(userId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		List<Map<String, Object>> listVip = sysUserBindDao.queryBindVip(par);
		return MtopResult.of(listVip);
	}

	/**
	 * Reads the bind list from SysCacheUtils rather than the database.
	 */
	public MtopResult queryCacheBindList(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		if (StringUtils.isEmpty(userId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		return MtopResult.of(SysCacheUtils.getBindList(userId));
	}

	/**
	 * Lists the tasks a bound account may take. The buyer's profile and bound account become query
	 * filters, the query is paged, and tasks the buyer already took within a repeat window are
	 * dropped. The user, the user attribute, the bind and the sellerByBank(userId, "0", "1") row
	 * must all exist; each missing one returns its own error.
	 */
	public MtopResult queryTaskList(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String bindId = (String) par.get("bindId");
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		// nowDate is put into par before validation, so the caller's map carries it even after an
		// early return.
		par.put("nowDate", DateUtils.getDateTime());
		if (StringUtils.isEmpty(userId) || pageSize == null || pageNo == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		SysUserAttr userAttr = sysUserDao.querySysUserAttrById(userId);
		if (userAttr == null) {
			return MtopResult.of(ExceptionMsgEnum.USERATTR_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERATTR_NOT_EXIST.getCode());
		}
		SysUserBind sysUserBind = sysUserBindDao.querySysUserBindById(bindId);
		if (sysUserBind == null) {
			return MtopResult.of(ExceptionMsgEnum.USERBIND_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERBIND_NOT_EXIST.getCode());
		}
		SysUserCard userCard = sysUserDao.sellerByBank(userId, "0", "1");
		if (userCard == null) {
			return MtopResult.of(ExceptionMsgEnum.USERIDC_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERIDC_NOT_EXIST.getCode());
		}
		SysUserAttr sysUserAttr = sysUserDao.querySysUserAttrById(userId);
		JlRightsSettings jlRightsSettings = sysUserDao.findByRights(userId);
		// taskTypeVaule gets the rights' task type only while the rights end date is in the
		// future. Expired and absent rights both leave it "".
		par.put("taskTypeVaule", "");
		if (null != jlRightsSettings) {
			String taskTypeNow = jlRightsSettings.getTaskType();
			if (null != jlRightsSettings && jlRightsSettings.getEndDate().after(new Date())) {
				par.put("taskTypeVaule", taskTypeNow);
			} else {
				par.put("taskTypeVaule", "");
			}
		}
		// 淘气值
		String taoValue = "0";
		// 新手标记
		String newComerFlag = "0";
		String villageFlag = "0";
		String openFlag = "0";
		// 会员等级
		String grade = "0";
		// 年龄字符串
		String ageStr = "0";
		// 淘气值
		Integer taoValueInt = 0;
		Integer age = userAttr.getAge();
		SysDict dictArg = new SysDict();
		// The newComer_date dict value must parse as an int, or parseInt throws
		// NumberFormatException. Users created after the date derived from it are flagged as new
		// buyers ("1").
		dictArg = SysCacheUtils.getDict("newComer_date", "label", "是否新买家");
		String newComer = dictArg.getValue();
		int dateNew = Integer.parseInt(newComer);
		Date dateBefNew = DateUtils.getDateByNumHms(-dateNew);
		Date userDate = user.getCreateDate();
		if (userDate.after(dateBefNew)) {
			newComerFlag = "1";
		}
		// grade is taken for every bind type except "3", which keeps "0".
		if (!"3".equals(sysUserBind.getBindType())) {
			grade = sysUserBind.getGrade();
		}
		if ("0".equals(sysUserBind.getBindType())) {
			villageFlag = sysUserBind.getVillageFlag();
			openFlag = sysUserBind.getOpenFlag();
			taoValueInt = sysUserBind.getTaoValue();
			// Bind type "0" tiers: 0-500 "0", 501-1000 "1", 1001-1500 "2", 1501-2000 "3",
			// 2001-3000 "4", 3001 and up "5". For example, 1200 gives "2", and a negative value
			// keeps "0".
			if (0 <= taoValueInt && taoValueInt <= 500) {
				taoValue = "0";
			}
			if (501 <= taoValueInt && taoValueInt <= 1000) {
				taoValue = "1";
			}
			if (1001 <= taoValueInt && taoValueInt <= 1500) {
				taoValue = "2";
			}
			if (1501 <= taoValueInt && taoValueInt <= 2000) {
				taoValue = "3";
			}
			if (2001 <= taoValueInt && taoValueInt <= 3000) {
				taoValue = "4";
			}
			if (3001 <= taoValueInt) {
				taoValue = "5";
			}
		}
		// Bind type "2" uses wider tiers and no village flag. For example, 6000 gives "3", and
		// 11001 and up gives "5".
		if ("2".equals(sysUserBind.getBindType())) {
			openFlag = sysUserBind.getOpenFlag();
			taoValueInt = sysUserBind.getTaoValue();
			if (0 <= taoValueInt && taoValueInt <= 1000) {
				taoValue = "0";
			}
			if (1001 <= taoValueInt && taoValueInt <= 3000) {
				taoValue = "1";
			}
			if (3001 <= taoValueInt && taoValueInt <= 5500) {
				taoValue = "2";
			}
			if (5501 <= taoValueInt && taoValueInt <= 8000) {
				taoValue = "3";
			}
			if (8001 <= taoValueInt && taoValueInt <= 11000) {
				taoValue = "4";
			}
			if (11001 <= taoValueInt) {
				taoValue = "5";
			}
		}
		// In effect, 15-25 gives "1", 26-35 gives "2" (16-25 is already taken by the first
		// branch), 36 and up gives "3", and under 15 keeps "0".
		if (15 <= age && age <= 25) {
			ageStr = "1";
		} else if (16 <= age && age <= 35) {
			ageStr = "2";
		} else if (36 <= age) {
			ageStr = "3";
		}
		String pre = "-";
		if (StringUtils.isNotBlank(sysUserAttr.getPrefer())) {
			pre = sysUserAttr.getPrefer();
		}
		// 送货地址-省
		ConditionUtils.addLikeParam(par, "province", sysUserBind.getProvince());
		par.put("ageStr", ageStr);
		par.put("taoValue", taoValue);
		par.put("villageFlag", villageFlag);
		par.put("newComerFlag", newComerFlag);
		par.put("gender", sysUserBind.getGender());
		par.put("grade", grade);
		// The open flag is inverted for the query: "0" becomes "2", and anything else becomes "1".
		// Here the default "0" sends "2".
		if ("0".equals(openFlag)) {
			openFlag = "2";
		} else {
			openFlag = "1";
		}
		par.put("openFlag", openFlag);
		// 分页
		Page page = PageHelper.startPage(pageNo, pageSize, true);
		List<Map<String, Object>> list = jlMtaskOrderDao.queryTaskList(par);
		List<Map<String, Object>> listNew = new ArrayList<Map<String, Object>>();
		// Every row must carry non-null repeatType, receiveFlag, sellerId, shopId, platform,
		// mainTaskType and taskType, or toString throws.
		for (Map<String, Object> map : list) {
			String repeatType = map.get("repeatType").toString();
			String receiveFlag = map.get("receiveFlag").toString();
			String sellerId = map.get("sellerId").toString();
			String shopId = map.get("shopId").toString();
			String platform = map.get("platform").toString();
			String mainTaskType = map.get("mainTaskType").toString();
			String taskType = map.get("taskType").toString();

			Map<String, Object> parNow = new HashMap<String, Object>();
			Date dateNow = new Date();
			parNow.put("platform", platform);
			// Task type "3" always looks back addDate(-3). Otherwise repeatType "0" to "3" gives
			// -15, -30, -60 or -3650, and any other value keeps now. MIAN_TASK_TYPE_1 adds a
			// further -3, so repeatType "1" totals -33.
			if ("3".equals(taskType)) {
				dateNow = DateHelper.addDate(dateNow, -3);
			} else {
				if("0".equals(repeatType)) {
					dateNow = DateHelper.addDate(dateNow, -15);
				}
				else if("1".equals(repeatType)) {
					dateNow = DateHelper.addDate(dateNow, -30);
				}
				else if("2".equals(repeatType)) {
					dateNow = DateHelper.addDate(dateNow, -60);
				}
				else if("3".equals(repeatType)) {
					dateNow = DateHelper.addDate(dateNow, -3650);
				}
			}
			if(BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
				dateNow = DateHelper.addDate(dateNow, -3);
			}
			// Every key is preset to "", so the operation query sees empty strings rather than
			// absent keys. receiveFlag picks the scope: "1" seller and user, "2" seller and bind,
			// "3" shop and user, "4" shop and bind, otherwise seller and user.
			parNow.put("sellerId", "");
			parNow.put("userId", "");
			parNow.put("bindId", "");
			parNow.put("shopId", "");
			if ("1".equals(receiveFlag)) {
				parNow.put("sellerId", sellerId);
				parNow.put("userId", userId);
			} else if ("2".equals(receiveFlag)) {
				parNow.put("sellerId", sellerId);
				parNow.put("bindId", bindId);
			} else if ("3".equals(receiveFlag)) {
				parNow.put("shopId", shopId);
				parNow.put("userId", userId);
			} else if ("4".equals(receiveFlag)) {
				parNow.put("shopId", shopId);
				parNow.put("bindId", bindId);
			} else {
				parNow.put("sellerId", sellerId);
				parNow.put("userId", userId);
			}
			parNow.put("dateNow", dateNow);
			List<Map<String, Object>> listOpr = jlMtaskOrderOprDao.queryTaskOrderOpr(parNow);
			// Any operation record inside the window hides the task. This costs one query per
			// listed row.
			if (listOpr.size() > 0) {
				continue;
			}
			listNew.add(map);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", listNew);
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}

	/**
	 * Same as queryTaskList but reads queryExtrTaskList. villageFlag, openFlag and grade default
	 * to "" instead of "0", so bind types without an open flag send "1" rather than "2".
	 */
	public MtopResult queryExtrTaskList(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String bindId = (String) par.get("bindId");
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		par.put("nowDate", DateUtils.getDateTime());
		if (StringUtils.isEmpty(userId) || pageSize == null || pageNo == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		SysUserAttr userAttr = sysUserDao.querySysUserAttrById(userId);
		if (userAttr == null) {
			return MtopResult.of(ExceptionMsgEnum.USERATTR_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERATTR_NOT_EXIST.getCode());
		}
		SysUserBind sysUserBind = sysUserBindDao.querySysUserBindById(bindId);
		if (sysUserBind == null) {
			return MtopResult.of(ExceptionMsgEnum.USERBIND_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERBIND_NOT_EXIST.getCode());
		}
		SysUserCard userCard = sysUserDao.sellerByBank(userId, "0", "1");
		if (userCard == null) {
			return MtopResult.of(ExceptionMsgEnum.USERIDC_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERIDC_NOT_EXIST.getCode());
		}
		SysUserAttr sysUserAttr = sysUserDao.querySysUserAttrById(userId);
		JlRightsSettings jlRightsSettings = sysUserDao.findByRights(userId);
		par.put("taskTypeVaule", "");
		if (null != jlRightsSettings) {
			String taskTypeNow = jlRightsSettings.getTaskType();
			if (null != jlRightsSettings && jlRightsSettings.getEndDate().after(new Date())) {
				par.put("taskTypeVaule", taskTypeNow);
			} else {
				par.put("taskTypeVaule", "");
			}
		}
		// 淘气值
		String taoValue = "0";
		// 新手标记
		String newComerFlag = "0";
		String villageFlag = "";
		String openFlag = "";
		// 会员等级
		String grade = "";
		// 年龄字符串
		String ageStr = "0";
		// 淘气值
		Integer taoValueInt = 0;
		Integer age = userAttr.getAge();
		SysDict dictArg = new SysDict();
		dictArg = SysCacheUtils.getDict("newComer_date", "label", "是否新买家");
		String newComer = dictArg.getValue();
		int dateNew = Integer.parseInt(newComer);
		Date dateBefNew = DateUtils.getDateByNumHms(-dateNew);
		Date userDate = user.getCreateDate();
		if (userDate.after(dateBefNew)) {
			newComerFlag = "1";
		}
		if (!"3".equals(sysUserBind.getBindType())) {
			grade = sysUserBind.getGrade();
		}
		if ("0".equals(sysUserBind.getBindType())) {
			villageFlag = sysUserBind.getVillageFlag();
			openFlag = sysUserBind.getOpenFlag();
			taoValueInt = sysUserBind.getTaoValue();
			if (0 <= taoValueInt && taoValueInt <= 500) {
				taoValue = "0";
			}
			if (501 <= taoValueInt && taoValueInt <= 1000) {
				taoValue = "1";
			}
			if (1001 <= taoValueInt && taoValueInt <= 1500) {
				taoValue = "2";
			}
			if (1501 <= taoValueInt && taoValueInt <= 2000) {
				taoValue = "3";
			}
			if (2001 <= taoValueInt && taoValueInt <= 3000) {
				taoValue = "4";
			}
			if (3001 <= taoValueInt) {
				taoValue = "5";
			}
		}
		if ("2".equals(sysUserBind.getBindType())) {
			openFlag = sysUserBind.getOpenFlag();
			taoValueInt = sysUserBind.getTaoValue();
			if (0 <= taoValueInt && taoValueInt <= 1000) {
				taoValue = "0";
			}
			if (1001 <= taoValueInt && taoValueInt <= 3000) {
				taoValue = "1";
			}
			if (3001 <= taoValueInt && taoValueInt <= 5500) {
				taoValue = "2";
			}
			if (5501 <= taoValueInt && taoValueInt <= 8000) {
				taoValue = "3";
			}
			if (8001 <= taoValueInt && taoValueInt <= 11000) {
				taoValue = "4";
			}
			if (11001 <= taoValueInt) {
				taoValue = "5";
			}
		}
		if (15 <= age && age <= 25) {
			ageStr = "1";
		} else if (16 <= age && age <= 35) {
			ageStr = "2";
		} else if (36 <= age) {
			ageStr = "3";
		}
		String pre = "-";
		if (StringUtils.isNotBlank(sysUserAttr.getPrefer())) {
			pre = sysUserAttr.getPrefer();
		}
		// 送货地址-省
		ConditionUtils.addLikeParam(par, "province", sysUserBind.getProvince());
		par.put("ageStr", ageStr);
		par.put("taoValue", taoValue);
		par.put("villageFlag", villageFlag);
		par.put("newComerFlag", newComerFlag);
		par.put("gender", sysUserBind.getGender());
		par.put("grade", grade);
		if ("0".equals(openFlag)) {
			openFlag = "2";
		} else {
			openFlag = "1";
		}
		par.put("openFlag", openFlag);
		// 分页
		Page page = PageHelper.startPage(pageNo, pageSize, true);
		List<Map<String, Object>> list = jlMtaskOrderDao.queryExtrTaskList(par);
		List<Map<String, Object>> listNew = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : list) {
			String repeatType = map.get("repeatType").toString();
			String receiveFlag = map.get("receiveFlag").toString();
			String sellerId = map.get("sellerId").toString();
			String shopId = map.get("shopId").toString();
			String platform = map.get("platform").toString();
			String mainTaskType = map.get("mainTaskType").toString();
			String taskType = map.get("taskType").toString();

			Map<String, Object> parNow = new HashMap<String, Object>();
			Date dateNow = new Date();
			parNow.put("platform", platform);
			if ("3".equals(taskType)) {
				dateNow = DateHelper.addDate(dateNow, -3);
			} else {
				if("0".equals(repeatType)) {
					dateNow = DateHelper.addDate(dateNow, -15);
				}
				else if("1".equals(repeatType)) {
					dateNow = DateHelper.addDate(dateNow, -30);
				}
				else if("2".equals(repeatType)) {
					dateNow = DateHelper.addDate(dateNow, -60);
				}
				else if("3".equals(repeatType)) {
					dateNow = DateHelper.addDate(dateNow, -3650);
				}
			}
			if(BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
				dateNow = DateHelper.addDate(dateNow, -3);
			}
			// Here the keys receiveFlag does not use are absent from parNow, not "".
			if ("1".equals(receiveFlag)) {
				parNow.put("sellerId", sellerId);
				parNow.put("userId", userId);
			} else if ("2".equals(receiveFlag)) {
				parNow.put("sellerId", sellerId);
				parNow.put("bindId", bindId);
			} else if ("3".equals(receiveFlag)) {
				parNow.put("shopId", shopId);
				parNow.put("userId", userId);
			} else if ("4".equals(receiveFlag)) {
				parNow.put("shopId", shopId);
				parNow.put("bindId", bindId);
			} else {
				parNow.put("sellerId", sellerId);
				parNow.put("userId", userId);
			}
			parNow.put("dateNow", dateNow);
			List<Map<String, Object>> listOpr = jlMtaskOrderOprDao.queryTaskOrderOpr(parNow);
			if (listOpr.size() > 0) {
				continue;
			}
			listNew.add(map);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", listNew);
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}

	/**
	 * Applies only the rights filter, so total matches the rows returned.
	 */
	public MtopResult queryTaskListShow(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		par.put("nowDate", DateUtils.getDateTime());
		if (StringUtils.isEmpty(userId) || pageSize == null || pageNo == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlRightsSettings jlRightsSettings = sysUserDao.findByRights(userId);
		par.put("taskTypeVaule", "");
		if (null != jlRightsSettings) {
			String taskTypeNow = jlRightsSettings.getTaskType();
			if (null != jlRightsSettings && jlRightsSettings.getEndDate().after(new Date())) {
				par.put("taskTypeVaule", taskTypeNow);
			} else {
				par.put("taskTypeVaule", "");
			}
		}
		// 分页
		Page page = PageHelper.startPage(pageNo, pageSize, true);
		List<Map<String, Object>> list = jlMtaskOrderDao.queryTaskShowList(par);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", list);
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}

	/**
	 * id may be a detail id or an order id. A detail hit finds its order by orderNo and rewrites
	 * par "id" to the order id before queryTaskDetail; otherwise id is read as an order id. id
	 * itself is not checked for empty.
	 */
	public MtopResult queryTaskDetail(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		if (StringUtils.isEmpty(userId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlMtaskOrderDetail mtaskOrderDetail = jlMtaskOrderDao.queryTaskDetailById(id);
		JlMtaskOrder taskOrder = new JlMtaskOrder();
		if (null != mtaskOrderDetail) {
			taskOrder = jlMtaskOrderDao.queryOrderByOrderNo(mtaskOrderDetail.getOrderNo());
			par.put("id", taskOrder.getId());
		} else {
			taskOrder = jlMtaskOrderDao.queryTaskOrderById(id);
		}
		JlMtask task = jlMtaskDao.queryTaskByTaskNo(taskOrder.getTaskNo());
		List<JlMtaskAttach> attachList = jlMtaskDao.queryAttachByTaskNo(taskOrder.getTaskNo());
		List<Map<String, Object>> list = jlMtaskOrderDao.queryTaskDetail(par);
		String goodsPosName = "";
		// queryTaskDetail must return at least one row, or get(0) throws.
		String goodsPosition = (String) list.get(0).get("goodsPosition");
		String key = "goods_position_" + task.getPlatform();
		if (StringUtils.isNotEmpty(goodsPosition)) {
			// goodsPosition is a JSON array of dict values, mapped to labels of "goods_position_"
			// plus the platform and joined with commas. For example, ["a","b"] becomes
			// "labelA,labelB".
			JSONArray ja = JSON.parseArray(goodsPosition);
			for (int i = 0; i < ja.size(); i++) {
				String value = ja.getString(i);
				SysDict dict = SysCacheUtils.getDict(key, "value", value);
				if (i < ja.size() - 1) {
					goodsPosName = goodsPosName + dict.getLabel() + ",";
				} else {
					goodsPosName = goodsPosName + dict.getLabel();
				}
			}
		}
		Map<String, Object> goodsList = new HashMap<String, Object>();
		goodsList.put("goodsList", attachList);
		goodsList.put("goodsPosName", goodsPosName);
		// The goods map is appended as the last element of the returned list.
		list.add(goodsList);
		return MtopResult.of(list);
	}

	/**
	 * nowDate is set only after the user check.
	 */
	public MtopResult taskSumNum(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		if (StringUtils.isEmpty(userId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		par.put("nowDate", DateUtils.getDateTime());
		return MtopResult.of(jlMtaskOrderDao.queryOrderNum(par));
	}

	/**
	 * Takes one slot of an order detail for a bound buyer account. orderId here is a detail id,
	 * not an order id. The order is: refresh the Taobao credit record, validate, decrement the
	 * detail and then the order under version checks, decrement the buyer's receive quota, then
	 * create the operation record and its step rows. Returning an error result commits what was
	 * already written; only the paths that call setRollbackOnly undo earlier writes.
	 */
	@Transactional
	public MtopResult taskAccept(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String orderId = (String) par.get("orderId");
		String bindId = (String) par.get("bindId");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(orderId) || StringUtils.isEmpty(bindId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		SysUserAssets userAssets = sysUserDao.queryUserAssetsById(userId);

		SysUserBind userBind = sysUserBindDao.querySysUserBindById(bindId);
		if (userBind == null) {
			return MtopResult.of(ExceptionMsgEnum.USERBIND_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERBIND_NOT_EXIST.getCode());
		}
		// 信誉
		if("0".equals(userBind.getBindType())) {
			SysUserTaobao userTaobao = new SysUserTaobao();
			String account = userBind.getAccount();
			userTaobao.setAccount(account);
			userTaobao = sysUserBindDao.selectSysUserTaobao(userTaobao);
			if(null == userTaobao) {
				userTaobao = busToolService.getTaobaoAccountInfo(account);
				String acc = userTaobao.getAccount();
				Boolean bindStatus = userTaobao.getTaobaoBindStatus();
				if(!Boolean.FALSE.equals(bindStatus)) {
					// With no account, a non-null bindStatus (which can only be TRUE here) gives
					// "3", and a null bindStatus gives "4".
					if(StringUtils.isEmpty(acc) && null != bindStatus) {
						userTaobao.setStatus("3");
					}
					if(StringUtils.isEmpty(acc) && null == bindStatus) {
						userTaobao.setStatus("4");
					}
					if(StringUtils.isNotEmpty(acc)) {
						int number = DateHelper.daysOfTwoDate(userTaobao.getTaobaoCreateDate(),new Date());
						// Status "1" needs security level "安全", a grade of at least 11, an account
						// at least 90 old by daysOfTwoDate, and a praise rate not below 85;
						// anything else gives "2". For example, grade "12", 120 days and rate
						// "85.0" give "1". Non-numeric grade or rate strings throw
						// NumberFormatException.
						if(userTaobao.getSecurityLevel().equals("安全")  && Integer.valueOf(userTaobao.getTaobaoGrade())>=11 && 
								number>=90 && !(Double.valueOf(userTaobao.getPraiseRate())<85)) {
							userTaobao.setStatus("1");
						}
						else {
							userTaobao.setStatus("2");
						}
					}
					Date date = new Date();
					userTaobao.setUserId(userId);
					userTaobao.setCreateBy(userId);
					userTaobao.setCreateDate(date);
					userTaobao.setUpdateBy(userId);
					userTaobao.setUpdateDate(date);
					sysUserBindDao.saveOrUpdate(userTaobao);
				}
			}else {
				Date updateTB = userTaobao.getUpdateDate();
				Date updateOld = DateHelper.addDate(new Date(), -3);
				if(updateTB.before(updateOld)) {
					userTaobao = busToolService.getTaobaoAccountInfo(account);
					String acc = userTaobao.getAccount();
					Boolean bindStatus = userTaobao.getTaobaoBindStatus();
					if(!Boolean.FALSE.equals(bindStatus)) {
						if(StringUtils.isEmpty(acc) && null != bindStatus) {
							userTaobao.setStatus("3");
						}
						if(StringUtils.isEmpty(acc) && null == bindStatus) {
							userTaobao.setStatus("4");
						}
						if(StringUtils.isNotEmpty(acc)) {
							int number = DateHelper.daysOfTwoDate(userTaobao.getTaobaoCreateDate(),new Date());
							if(userTaobao.getSecurityLevel().equals("安全")  && Integer.valueOf(userTaobao.getTaobaoGrade())>=11 && 
									number>=90 && !(Double.valueOf(userTaobao.getPraiseRate())<85)) {
								userTaobao.setStatus("1");
							}
							else {
								userTaobao.setStatus("2");
							}
						}
						Date date = new Date();
						userTaobao.setUserId(userId);
						userTaobao.setUpdateBy(userId);
						userTaobao.setUpdateDate(date);
						sysUserBindDao.saveOrUpdate(userTaobao);
					}
				}
			}
		}

		SysUserReceive userReceive = sysUserBindDao.querySysUserReceiveById(bindId);
		if (userReceive == null) {
			return MtopResult.of(ExceptionMsgEnum.USERRECI_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERRECI_NOT_EXIST.getCode());
		}

		JlMtaskOrderDetail mtaskOrderDetail = jlMtaskOrderDao.queryTaskDetailById(orderId);
		if (mtaskOrderDetail == null) {
			return MtopResult.of(ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getCode());
		}
		// 订单
		JlMtaskOrder taskOrder = jlMtaskOrderDao.queryOrderByOrderNo(mtaskOrderDetail.getOrderNo());
		// 任务
		JlMtask task = jlMtaskDao.queryTaskByTaskNo(taskOrder.getTaskNo());
		// 任务服务
		JlMtaskSrv taskSrv = jlMtaskDao.queryTaskServiceById(task.getId());

		// Apart from MIAN_TASK_TYPE_1 tasks, any row from queryOprNum for this user blocks a new
		// acceptance.
		if (!BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
			Map<String, Object> numPar = new HashMap<String, Object>();
			numPar.put("userId", userId);
			List<Map<String, Object>> oprNum = jlMtaskOrderOprDao.queryOprNum(numPar);
			if (oprNum.size() >= 1) {
				return MtopResult.of(ExceptionMsgEnum.ORDER_IS_NUM.getMsg(), ExceptionMsgEnum.ORDER_IS_NUM.getCode());
			}
		}

		// A user may hold only one operation record per orderNo.
		Map<String, Object> parNew = new HashMap<String, Object>();
		parNew.put("orderNo", mtaskOrderDetail.getOrderNo());
		parNew.put("userId", userId);
		JlMtaskOrderOpr taskOrderOpr = jlMtaskOrderOprDao.queryOprByOrderId(parNew);
		if (taskOrderOpr != null) {
			return MtopResult.of(ExceptionMsgEnum.ORDER_IS_HAVE.getMsg(), ExceptionMsgEnum.ORDER_IS_HAVE.getCode());
		}
		// The end time is compared as formatted strings. This holds only while getDateTime and
		// formatDateTime produce the same fixed-width, sortable format.
		Date orderEndTD = taskOrder.getEndTime();
		String dateTimeTD = DateUtils.getDateTime();
		String endTD = DateUtils.formatDateTime(orderEndTD);
		if (dateTimeTD.compareTo(endTD) > 0) {
			return MtopResult.of(ExceptionMsgEnum.ORDEREND_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDEREND_CAN_NOT_CANCEL.getCode());
		}
		if (taskOrder.getLeftNum() <= 0) {
			return MtopResult.of(ExceptionMsgEnum.ORDERNUM_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERNUM_CAN_NOT_CANCEL.getCode());
		}

		// A detail with leftNum 1 drops to 0 and becomes status "1", full. A detail already at 0
		// or already in status "1" is refused.
		int leftNumD = mtaskOrderDetail.getLeftNum();
		int leftND = leftNumD - 1;
		String detailStatus = mtaskOrderDetail.getOrderStatus();
		if (leftNumD == 0 || "1".equals(detailStatus)) {
			return MtopResult.of(ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getCode());
		}
		if (leftND == 0) {
			detailStatus = "1";
		}
		mtaskOrderDetail.setLeftNum(leftND);
		mtaskOrderDetail.setOrderStatus(detailStatus);
		mtaskOrderDetail.setUpdateBy(userId);
		mtaskOrderDetail.setUpdateDate(new Date());

		// An order with leftNum 5 goes to 4, with finishNum and acceptNum each up by one. At 0,
		// showFlag becomes "3". Only showFlag "1" admits acceptance, and a null acceptNum counts
		// as 0.
		int finishNum = taskOrder.getFinishNum();
		int leftNumOrder = taskOrder.getLeftNum();
		int leftOrder = leftNumOrder - 1;
		String shopFlag = taskOrder.getShowFlag();
		if (null == taskOrder.getAcceptNum()) {
			taskOrder.setAcceptNum(0);
		}
		int accNum = taskOrder.getAcceptNum();

		if (leftNumOrder == 0 || !"1".equals(shopFlag)) {
			return MtopResult.of(ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getCode());
		}
		if (leftOrder == 0) {
			shopFlag = "3";
		}
		taskOrder.setLeftNum(leftOrder);
		taskOrder.setFinishNum(finishNum + 1);
		taskOrder.setShowFlag(shopFlag);
		taskOrder.setAcceptNum(accNum + 1);
		taskOrder.setUpdateBy(userId);
		taskOrder.setUpdateDate(new Date());

		// Extra details (isExtr "1"), task type "10" and MIAN_TASK_TYPE_1 skip the quota. All
		// other tasks need leftNum above 0. The check comes before the version updates, so a
		// refusal here leaves the counts untouched.
		int totalNum = userReceive.getTotalNum();
		int left_num = userReceive.getLeftNum();
		if (!"1".equals(mtaskOrderDetail.getIsExtr()) && !"10".equals(task.getTaskType()) && !BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())
				&& left_num <= 0) {
			return MtopResult.of(ExceptionMsgEnum.USERRECINUM_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERRECINUM_NOT_EXIST.getCode());
		}
		// 开启乐观锁：更新明细
		int dec = jlMtaskOrderDao.updateOrderDetailVer(mtaskOrderDetail);
		if (dec == 0) {
			return MtopResult.of(ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getCode());
		}
		// 开启乐观锁：更新订单
		int ord = jlMtaskOrderDao.updateOrderVer(taskOrder);
		if (ord == 0) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return MtopResult.of(ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getCode());
		}
		// A leftNum above totalNum is reset to 0, otherwise it drops by one. Total 10 with left 3
		// gives 2; total 5 with left 7 gives 0.
		if (!"1".equals(mtaskOrderDetail.getIsExtr()) && !"10".equals(task.getTaskType()) && !BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
			if (totalNum < left_num) {
				left_num = 0;
			} else {
				left_num = left_num - 1;
			}
			userReceive.setLeftNum(left_num);
			userReceive.setUpdateBy(userId);
			userReceive.setUpdateDate(new Date());
			// A failed quota update rolls back both version updates above, so the detail, order
			// and quota stay consistent.
			int rec = sysUserBindDao.updateByIdSelective(userReceive);
			if (rec == 0) {
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				return MtopResult.of(ExceptionMsgEnum.USERRECI_NOT_EXIST.getMsg(),
						ExceptionMsgEnum.USERRECI_NOT_EXIST.getCode());
			}
		}

		// 新增操作记录
		JlMtaskOrderOpr jlMtaskOrderOpr = new JlMtaskOrderOpr();
		String billNo = getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "D");
		jlMtaskOrderOpr.setBuyerId(user.getId());
		jlMtaskOrderOpr.setPlatform(task.getPlatform());
		jlMtaskOrderOpr.setBuyerAccount(userBind.getAccount());
		jlMtaskOrderOpr.setBuyerAccountId(userBind.getId());
		jlMtaskOrderOpr.setSellerId(task.getUserId());
		jlMtaskOrderOpr.setBuyerNo(user.getUserCode());
		jlMtaskOrderOpr.setAgentId(task.getAgentId());
		jlMtaskOrderOpr.setOprNo(billNo);
		jlMtaskOrderOpr.setOrderNo(taskOrder.getOrderNo());
		jlMtaskOrderOpr.setTaskNo(taskOrder.getTaskNo());
		jlMtaskOrderOpr.setTaskType(task.getTaskType());

		// The brokerage tier follows the buyer's vip value: "0" normal, "1" vip, anything else
		// svip. userAssets is not null-checked, so the user must have an assets row.
		BigDecimal brokeAmt = new BigDecimal(0);
		if ("0".equals(userAssets.getVip())) {
			brokeAmt = taskOrder.getNormalBrokerage();
		} else if ("1".equals(userAssets.getVip())) {
			brokeAmt = taskOrder.getVipBrokerage();
		} else {
			brokeAmt = taskOrder.getSvipBrokerage();
		}
		// brokerageAdd is the order reward (0 when null) plus the bounty for the same tier. The
		// bounty applies only when all three bounty values are set. A reward of 2.00 with a vip
		// bounty of 1.50 gives 3.50.
		BigDecimal rewAmt = new BigDecimal(0);
		BigDecimal addAmt = new BigDecimal(0);
		if (null != taskOrder.getRewardrAmt()) {
			rewAmt = taskOrder.getRewardrAmt();
		}
		if (null != taskSrv.getNorBounty() && null != taskSrv.getVipBounty() && null != taskSrv.getSvipBounty()) {
			if ("0".equals(userAssets.getVip())) {
				addAmt = taskSrv.getNorBounty();
			} else if ("1".equals(userAssets.getVip())) {
				addAmt = taskSrv.getVipBounty();
			} else {
				addAmt = taskSrv.getSvipBounty();
			}
		}

		jlMtaskOrderOpr.setBrokerageAdd(rewAmt.add(addAmt));

		jlMtaskOrderOpr.setBrokerage(brokeAmt);
		jlMtaskOrderOpr.setTotalBrokerage(taskOrder.getTotalBrokerage());
		jlMtaskOrderOpr.setBrokerageSvip(taskOrder.getSvipBrokerage());

		jlMtaskOrderOpr.setShopId(task.getShopId());
		jlMtaskOrderOpr.setGoodsPrice(task.getGoodsPrice());
		jlMtaskOrderOpr.setGoodsName(task.getGoodsName());
		jlMtaskOrderOpr.setGoodsPhoto(task.getGoodsPhoto());
		jlMtaskOrderOpr.setGoodsUrl(task.getGoodsUrl());
		jlMtaskOrderOpr.setPayAmt(task.getActualAmt());
		jlMtaskOrderOpr.setTotalBrokerage(taskOrder.getTotalBrokerage());

		jlMtaskOrderOpr.setReceiveDate(new Date());
		jlMtaskOrderOpr.setCreateBy(userId);
		jlMtaskOrderOpr.setCreateDate(new Date());
		jlMtaskOrderOpr.setUpdateBy(userId);
		jlMtaskOrderOpr.setUpdateDate(new Date());
		jlMtaskOrderOpr.setStatus("1");
		// The initial step decides which save call comes first. designGoodsSave accepts step "0",
		// compGoodsSave step "1" and browseShopSave step "2". Task type "5" starts at design,
		// types "1", "6" and "7" skip straight to browsing, and all others start at comparison.
		if ("5".equals(task.getTaskType())) {
			jlMtaskOrderOpr.setStep("0");
		} else if ("1".equals(task.getTaskType()) || "6".equals(task.getTaskType()) || "7".equals(task.getTaskType())) {
			jlMtaskOrderOpr.setStep("2");
		} else {
			jlMtaskOrderOpr.setStep("1");
		}
		jlMtaskOrderOpr.setVersion(0);
		jlMtaskOrderOprDao.saveOrUpdate(jlMtaskOrderOpr);
		// The step rows below are keyed by this id, so saveOrUpdate must set the id on the object
		// it is given.
		String oprId = jlMtaskOrderOpr.getId();

		Map<String, Object> result = new HashMap<String, Object>();

		// 服务信息
		if ("5".equals(task.getTaskType())) {
			JlDesignGoods designGoods = new JlDesignGoods();
			designGoods.setOrderFlag(taskSrv.getOrderFlag());
			jlMtaskOrderOprDao.saveOrUpdate(designGoods, oprId);
		}

		// 随机二级标题-比价标签
		SysDict dictArg = new SysDict();
		dictArg.setType("random_comp_" + task.getPlatform());
		List<SysDict> listDic = jlMtaskOrderOprDao.querySysDictListNow(dictArg);
		int ranNum = listDic.size();
		String rad = String.valueOf((int) (Math.random() * ranNum));
		dictArg = SysCacheUtils.getDict("random_comp_" + task.getPlatform(), "value", rad);
		JlCompGoods compGoods = new JlCompGoods();
		compGoods.setRandomTitle(dictArg.getLabel());
		jlMtaskOrderOprDao.saveOrUpdate(compGoods, oprId);

		// 随机二级标题-逛街标签
		dictArg.setType("random_browse_" + task.getPlatform());
		listDic = jlMtaskOrderOprDao.querySysDictListNow(dictArg);
		ranNum = listDic.size();

		SysDict dictArg1 = new SysDict();
		SysDict dictArg2 = new SysDict();
		SysDict dictArg3 = new SysDict();
		// Three distinct indices are drawn by retrying, but distinctness is only enforced when
		// there are enough entries. With one entry all three are "0"; with two, rad3 repeats one
		// of the first two. Size 5 could give "3", "0", "4".
		String rad1 = String.valueOf((int) (Math.random() * ranNum));
		String rad2 = String.valueOf((int) (Math.random() * ranNum));
		while (rad1.equals(rad2) && ranNum > 1) {
			rad2 = String.valueOf((int) (Math.random() * ranNum));
		}
		String rad3 = String.valueOf((int) (Math.random() * ranNum));
		while ((rad1.equals(rad3) || rad2.equals(rad3)) && ranNum > 2) {
			rad3 = String.valueOf((int) (Math.random() * ranNum));
		}
		dictArg1 = SysCacheUtils.getDict("random_browse_" + task.getPlatform(), "value", rad1);
		dictArg2 = SysCacheUtils.getDict("random_browse_" + task.getPlatform(), "value", rad2);
		dictArg3 = SysCacheUtils.getDict("random_browse_" + task.getPlatform(), "value", rad3);
		JlBrowseShop browseShop = new JlBrowseShop();
		browseShop.setRandomTitle1(dictArg1.getLabel());
		browseShop.setRandomTitle2(dictArg2.getLabel());
		browseShop.setRandomTitle3(dictArg3.getLabel());
		browseShop.setDepthFlag(taskSrv.getDepthBrowseFlag());
		browseShop.setQuestion(taskSrv.getTopic());
		browseShop.setAnswer(taskSrv.getAnswer());
		jlMtaskOrderOprDao.saveOrUpdate(browseShop, oprId);

		// 付款订单
		JlPayOrder payOrder = new JlPayOrder();
		payOrder.setShareType(taskSrv.getShareType());
		if ("1".equals(taskSrv.getQuesFlag())) {
			List<JlMtaskQuestion> queList = jlMtaskDao.queryQueByTaskNo(taskOrder.getTaskNo());
			if (queList.size() > 0) {
				payOrder.setQuesId(queList.get(0).getId());
				payOrder.setQuesFlag(queList.get(0).getType());
				payOrder.setQuestion(queList.get(0).getQuestion());
				payOrder.setAnswer(queList.get(0).getAnswer());
				JlMtaskQuestion mtaskQuestion = new JlMtaskQuestion();
				mtaskQuestion.setId(queList.get(0).getId());
				mtaskQuestion.setStatus("1");
				mtaskQuestion.setUpdateBy(userId);
				mtaskQuestion.setUpdateDate(new Date());
				jlMtaskDao.updateQue(mtaskQuestion);
			} else {
				payOrder.setQuesFlag("0");
			}
		}

		// 动态留言任务
		if ("1".equals(taskSrv.getMsgFlag())) {
			List<JlMtaskMsg> msgList = jlMtaskDao.queryMsgByTaskNoNew(taskOrder.getTaskNo());
			if (msgList.size() > 0) {
				payOrder.setQuesId(msgList.get(0).getId());
				payOrder.setQuesFlag("3");
				payOrder.setAnswer(msgList.get(0).getMessage());
				JlMtaskMsg mtaskMsg = new JlMtaskMsg();
				mtaskMsg.setId(msgList.get(0).getId());
				mtaskMsg.setStatus("1");
				mtaskMsg.setUpdateBy(userId);
				mtaskMsg.setUpdateDate(new Date());
				jlMtaskDao.updateMsg(mtaskMsg);
			} else {
				payOrder.setQuesFlag("4");
			}
		}

		// 商品评价
		JlGoodsEval goodsEval = new JlGoodsEval();
		goodsEval.setOrderType(taskOrder.getOrderType());
		goodsEval.setContent(taskOrder.getContent());
		goodsEval.setKeywordInfo(taskOrder.getKeywordInfo());
		goodsEval.setPhotoInfo(taskOrder.getPhotoInfo());
		jlMtaskOrderOprDao.saveOrUpdate(goodsEval, oprId);

		jlMtaskOrderOprDao.saveOrUpdate(payOrder, oprId);

		result.put("jlMtaskOrderOpr", jlMtaskOrderOpr);
		result.put("sysTime", new Date());
		return MtopResult.of(result);
	}

	/**
	 * A display-only acceptance. orderId here is an order id, read with queryTaskOrderById. Only
	 * acceptNum grows; the left and finish counts, the buyer quota, the Taobao refresh and the
	 * queryOprNum limit are all left out. Unlike taskAccept, it refuses only showFlag "0".
	 */
	public MtopResult taskAcceptShow(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String orderId = (String) par.get("orderId");
		String bindId = (String) par.get("bindId");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(orderId) || StringUtils.isEmpty(bindId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		SysUserAssets userAssets = sysUserDao.queryUserAssetsById(userId);

		SysUserBind userBind = sysUserBindDao.querySysUserBindById(bindId);
		if (userBind == null) {
			return MtopResult.of(ExceptionMsgEnum.USERBIND_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERBIND_NOT_EXIST.getCode());
		}

		SysUserReceive userReceive = sysUserBindDao.querySysUserReceiveById(bindId);
		if (userReceive == null) {
			return MtopResult.of(ExceptionMsgEnum.USERRECI_NOT_EXIST.getMsg(),
					ExceptionMsgEnum.USERRECI_NOT_EXIST.getCode());
		}

		JlMtaskOrder taskOrder = jlMtaskOrderDao.queryTaskOrderById(orderId);
		// 任务
		JlMtask task = jlMtaskDao.queryTaskByTaskNo(taskOrder.getTaskNo());
		// 任务服务
		JlMtaskSrv taskSrv = jlMtaskDao.queryTaskServiceById(task.getId());

		Map<String, Object> parNew = new HashMap<String, Object>();
		parNew.put("orderNo", taskOrder.getOrderNo());
		parNew.put("userId", userId);
		JlMtaskOrderOpr taskOrderOpr = jlMtaskOrderOprDao.queryOprByOrderId(parNew);
		if (taskOrderOpr != null) {
			return MtopResult.of(ExceptionMsgEnum.ORDER_IS_HAVE.getMsg(), ExceptionMsgEnum.ORDER_IS_HAVE.getCode());
		}
		Date orderEndTD = taskOrder.getEndTime();
		String dateTimeTD = DateUtils.getDateTime();
		String endTD = DateUtils.formatDateTime(orderEndTD);
		if (dateTimeTD.compareTo(endTD) > 0) {
			return MtopResult.of(ExceptionMsgEnum.ORDEREND_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDEREND_CAN_NOT_CANCEL.getCode());
		}
		if (taskOrder.getLeftNum() <= 0) {
			return MtopResult.of(ExceptionMsgEnum.ORDERNUM_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERNUM_CAN_NOT_CANCEL.getCode());
		}

		String shopFlag = taskOrder.getShowFlag();
		if (null == taskOrder.getAcceptNum()) {
			taskOrder.setAcceptNum(0);
		}
		int accNum = taskOrder.getAcceptNum();
		if ("0".equals(shopFlag)) {
			return MtopResult.of(ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getCode());
		}
		taskOrder.setAcceptNum(accNum + 1);
		taskOrder.setUpdateBy(userId);
		taskOrder.setUpdateDate(new Date());
		// 开启乐观锁：更新订单
		int ord = jlMtaskOrderDao.updateOrderVer(taskOrder);
		// A version conflict returns before any operation record is created.
		if (ord == 0) {
			return MtopResult.of(ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERLEF_CAN_NOT_CANCEL.getCode());
		}

		// 新增操作记录
		JlMtaskOrderOpr jlMtaskOrderOpr = new JlMtaskOrderOpr();
		String billNo = getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, "D");
		jlMtaskOrderOpr.setBuyerId(user.getId());
		jlMtaskOrderOpr.setBuyerAccount(userBind.getAccount());
		jlMtaskOrderOpr.setBuyerAccountId(userBind.getId());
		jlMtaskOrderOpr.setSellerId(task.getUserId());
		jlMtaskOrderOpr.setBuyerNo(user.getUserCode());
		jlMtaskOrderOpr.setAgentId(task.getAgentId());
		jlMtaskOrderOpr.setOprNo(billNo);
		jlMtaskOrderOpr.setOrderNo(taskOrder.getOrderNo());
		jlMtaskOrderOpr.setTaskNo(taskOrder.getTaskNo());
		jlMtaskOrderOpr.setTaskType(task.getTaskType());
		BigDecimal brokeAmt = new BigDecimal(0);
		if ("0".equals(userAssets.getVip())) {
			brokeAmt = taskOrder.getNormalBrokerage();
		} else if ("1".equals(userAssets.getVip())) {
			brokeAmt = taskOrder.getVipBrokerage();
		} else {
			brokeAmt = taskOrder.getSvipBrokerage();
		}
		BigDecimal rewAmt = new BigDecimal(0);
		BigDecimal addAmt = new BigDecimal(0);
		if (null != taskOrder.getRewardrAmt()) {
			rewAmt = taskOrder.getRewardrAmt();
		}
		if (null != taskSrv.getNorBounty() && null != taskSrv.getVipBounty() && null != taskSrv.getSvipBounty()) {
			if ("0".equals(userAssets.getVip())) {
				addAmt = taskSrv.getNorBounty();
			} else if ("1".equals(userAssets.getVip())) {
				addAmt = taskSrv.getVipBounty();
			} else {
				addAmt = taskSrv.getSvipBounty();
			}
		}

		jlMtaskOrderOpr.setBrokerageAdd(rewAmt.add(addAmt));

		jlMtaskOrderOpr.setBrokerage(brokeAmt);

		jlMtaskOrderOpr.setShopId(task.getShopId());
		jlMtaskOrderOpr.setGoodsPrice(task.getGoodsPrice());
		jlMtaskOrderOpr.setGoodsName(task.getGoodsName());
		jlMtaskOrderOpr.setGoodsPhoto(task.getGoodsPhoto());
		jlMtaskOrderOpr.setGoodsUrl(task.getGoodsUrl());
		jlMtaskOrderOpr.setPayAmt(task.getActualAmt());
		jlMtaskOrderOpr.setTotalBrokerage(taskOrder.getTotalBrokerage());

		jlMtaskOrderOpr.setReceiveDate(new Date());
		jlMtaskOrderOpr.setCreateBy(userId);
		jlMtaskOrderOpr.setCreateDate(new Date());
		jlMtaskOrderOpr.setUpdateBy(userId);
		jlMtaskOrderOpr.setUpdateDate(new Date());
		jlMtaskOrderOpr.setStatus("1");
		if ("5".equals(task.getTaskType())) {
			jlMtaskOrderOpr.setStep("0");
		} else if ("1".equals(task.getTaskType()) || "6".equals(task.getTaskType()) || "7".equals(task.getTaskType())) {
			jlMtaskOrderOpr.setStep("2");
		} else {
			jlMtaskOrderOpr.setStep("1");
		}
		jlMtaskOrderOpr.setVersion(0);
		jlMtaskOrderOprDao.saveOrUpdate(jlMtaskOrderOpr);
		String oprId = jlMtaskOrderOpr.getId();

		Map<String, Object> result = new HashMap<String, Object>();

		// 服务信息
		if ("5".equals(task.getTaskType())) {
			JlDesignGoods designGoods = new JlDesignGoods();
			designGoods.setOrderFlag(taskSrv.getOrderFlag());
			jlMtaskOrderOprDao.saveOrUpdate(designGoods, oprId);
		}

		// 随机二级标题-比价标签
		SysDict dictArg = new SysDict();
		dictArg.setType("random_comp_" + task.getPlatform());
		List<SysDict> listDic = jlMtaskOrderOprDao.querySysDictListNow(dictArg);
		int ranNum = listDic.size();
		String rad = String.valueOf((int) (Math.random() * ranNum));
		dictArg = SysCacheUtils.getDict("random_comp_" + task.getPlatform(), "value", rad);
		JlCompGoods compGoods = new JlCompGoods();
		compGoods.setRandomTitle(dictArg.getLabel());
		jlMtaskOrderOprDao.saveOrUpdate(compGoods, oprId);

		// 随机二级标题-逛街标签
		dictArg.setType("random_browse_" + task.getPlatform());
		listDic = jlMtaskOrderOprDao.querySysDictListNow(dictArg);
		ranNum = listDic.size();

		SysDict dictArg1 = new SysDict();
		SysDict dictArg2 = new SysDict();
		SysDict dictArg3 = new SysDict();
		String rad1 = String.valueOf((int) (Math.random() * ranNum));
		String rad2 = String.valueOf((int) (Math.random() * ranNum));
		while (rad1.equals(rad2) && ranNum > 1) {
			rad2 = String.valueOf((int) (Math.random() * ranNum));
		}
		String rad3 = String.valueOf((int) (Math.random() * ranNum));
		while ((rad1.equals(rad3) || rad2.equals(rad3)) && ranNum > 2) {
			rad3 = String.valueOf((int) (Math.random() * ranNum));
		}
		dictArg1 = SysCacheUtils.getDict("random_browse_" + task.getPlatform(), "value", rad1);
		dictArg2 = SysCacheUtils.getDict("random_browse_" + task.getPlatform(), "value", rad2);
		dictArg3 = SysCacheUtils.getDict("random_browse_" + task.getPlatform(), "value", rad3);
		JlBrowseShop browseShop = new JlBrowseShop();
		browseShop.setRandomTitle1(dictArg1.getLabel());
		browseShop.setRandomTitle2(dictArg2.getLabel());
		browseShop.setRandomTitle3(dictArg3.getLabel());
		browseShop.setDepthFlag(taskSrv.getDepthBrowseFlag());
		browseShop.setQuestion(taskSrv.getTopic());
		browseShop.setAnswer(taskSrv.getAnswer());
		jlMtaskOrderOprDao.saveOrUpdate(browseShop, oprId);

		// 付款订单
		JlPayOrder payOrder = new JlPayOrder();
		payOrder.setShareType(taskSrv.getShareType());
		if ("1".equals(taskSrv.getQuesFlag())) {
			List<JlMtaskQuestion> queList = jlMtaskDao.queryQueByTaskNo(taskOrder.getTaskNo());
			if (queList.size() > 0) {
				payOrder.setQuesId(queList.get(0).getId());
				payOrder.setQuesFlag(queList.get(0).getType());
				payOrder.setQuestion(queList.get(0).getQuestion());
				payOrder.setAnswer(queList.get(0).getAnswer());
				JlMtaskQuestion mtaskQuestion = new JlMtaskQuestion();
				mtaskQuestion.setId(queList.get(0).getId());
				mtaskQuestion.setStatus("1");
				mtaskQuestion.setUpdateBy(userId);
				mtaskQuestion.setUpdateDate(new Date());
				jlMtaskDao.updateQue(mtaskQuestion);
			} else {
				payOrder.setQuesFlag("0");
			}
		}

		// 动态留言任务
		if ("1".equals(taskSrv.getMsgFlag())) {
			List<JlMtaskMsg> msgList = jlMtaskDao.queryMsgByTaskNoNew(taskOrder.getTaskNo());
			if (msgList.size() > 0) {
				payOrder.setQuesId(msgList.get(0).getId());
				payOrder.setQuesFlag("3");
				payOrder.setAnswer(msgList.get(0).getMessage());
				JlMtaskMsg mtaskMsg = new JlMtaskMsg();
				mtaskMsg.setId(msgList.get(0).getId());
				mtaskMsg.setStatus("1");
				mtaskMsg.setUpdateBy(userId);
				mtaskMsg.setUpdateDate(new Date());
				jlMtaskDao.updateMsg(mtaskMsg);
			} else {
				payOrder.setQuesFlag("4");
			}
		}

		// 商品评价
		JlGoodsEval goodsEval = new JlGoodsEval();
		goodsEval.setOrderType(taskOrder.getOrderType());
		goodsEval.setContent(taskOrder.getContent());
		goodsEval.setKeywordInfo(taskOrder.getKeywordInfo());
		goodsEval.setPhotoInfo(taskOrder.getPhotoInfo());
		jlMtaskOrderOprDao.saveOrUpdate(goodsEval, oprId);

		jlMtaskOrderOprDao.saveOrUpdate(payOrder, oprId);

		result.put("jlMtaskOrderOpr", jlMtaskOrderOpr);
		result.put("sysTime", new Date());
		return MtopResult.of(result);
	}

	/**
	 * The design-goods row must already exist for oprId; taskAccept creates it for task type "5".
	 * With orderFlag "1", all three order photos are required.
	 */
	public MtopResult designGoodsSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String collPhotoOne = (String) par.get("collPhotoOne");
		String collPhotoTwo = (String) par.get("collPhotoTwo");
		String collPhotoThree = (String) par.get("collPhotoThree");
		String cartPhoto = (String) par.get("cartPhoto");
		String orderPhotoOne = (String) par.get("orderPhotoOne");
		String orderPhotoTwo = (String) par.get("orderPhotoTwo");
		String orderPhotoThree = (String) par.get("orderPhotoThree");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId) || StringUtils.isEmpty(collPhotoOne)
				|| StringUtils.isEmpty(collPhotoTwo) || StringUtils.isEmpty(collPhotoThree)
				|| StringUtils.isEmpty(cartPhoto)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlDesignGoods designGoods = jlMtaskOrderOprDao.queryDesignGoodsById(oprId);
		JlMtaskOrderOpr mtaskOrderOprHave = jlMtaskOrderOprDao.queryOprById(oprId);
		// Status "1" (freshly accepted) admits this save at any step. Once the status has changed,
		// the step must be "0". On success the record moves to status "7" and step "1".
		if (mtaskOrderOprHave == null || "1".equals(mtaskOrderOprHave.getStatus())
				|| "0".equals(mtaskOrderOprHave.getStep())) {
			if ("1".equals(designGoods.getOrderFlag())) {
				if (StringUtils.isEmpty(orderPhotoOne) || StringUtils.isEmpty(orderPhotoTwo)
						|| StringUtils.isEmpty(orderPhotoThree)) {
					return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
							ExceptionMsgEnum.PARAM_IS_NULL.getCode());
				}
			}
			designGoods.setCollPhotoOne(collPhotoOne);
			designGoods.setCollPhotoTwo(collPhotoTwo);
			designGoods.setCollPhotoThree(collPhotoThree);
			designGoods.setCartPhoto(cartPhoto);
			designGoods.setOrderPhotoOne(orderPhotoOne);
			designGoods.setOrderPhotoTwo(orderPhotoTwo);
			designGoods.setOrderPhotoThree(orderPhotoThree);
			designGoods.setCreateBy(userId);
			designGoods.setCreateDate(new Date());
			designGoods.setUpdateBy(userId);
			designGoods.setUpdateDate(new Date());
			designGoods.setVersion(0);
			jlMtaskOrderOprDao.saveOrUpdate(designGoods, oprId);
			JlMtaskOrderOpr mtaskOrderOpr = new JlMtaskOrderOpr();
			mtaskOrderOpr.setId(oprId);
			mtaskOrderOpr.setStatus("7");
			mtaskOrderOpr.setStep("1");
			jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOpr);
			return MtopResult.of(oprId);
		} else {
			return MtopResult.of(ExceptionMsgEnum.ORDER_IS_ALLREDAY.getMsg(),
					ExceptionMsgEnum.ORDER_IS_ALLREDAY.getCode());
		}
	}

	public MtopResult compGoodsSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String searchPhoto = (String) par.get("searchPhoto");
		String collPhoto = (String) par.get("collPhoto");
		String randomPhoto = (String) par.get("randomPhoto");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId) || StringUtils.isEmpty(searchPhoto)
				|| StringUtils.isEmpty(collPhoto) || StringUtils.isEmpty(randomPhoto)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlCompGoods compGoods = jlMtaskOrderOprDao.queryCompGoodsById(oprId);
		JlMtaskOrderOpr mtaskOrderOprHave = jlMtaskOrderOprDao.queryOprById(oprId);
		// Status "1" or step "1" admits this save. It advances the step to "2" and leaves the
		// status as it is.
		if (mtaskOrderOprHave == null || "1".equals(mtaskOrderOprHave.getStatus())
				|| "1".equals(mtaskOrderOprHave.getStep())) {
			compGoods.setSearchPhoto(searchPhoto);
			compGoods.setCollPhoto(collPhoto);
			compGoods.setRandomPhoto(randomPhoto);
			compGoods.setCreateBy(userId);
			compGoods.setCreateDate(new Date());
			compGoods.setUpdateBy(userId);
			compGoods.setUpdateDate(new Date());
			compGoods.setVersion(0);
			jlMtaskOrderOprDao.saveOrUpdate(compGoods, oprId);
			JlMtaskOrderOpr mtaskOrderOpr = new JlMtaskOrderOpr();
			mtaskOrderOpr.setId(oprId);
			mtaskOrderOpr.setStep("2");
			jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOpr);
			return MtopResult.of(oprId);
		} else {
			return MtopResult.of(ExceptionMsgEnum.ORDER_IS_ALLREDAY.getMsg(),
					ExceptionMsgEnum.ORDER_IS_ALLREDAY.getCode());
		}
	}

	public MtopResult browseShopSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String cartPhoto = (String) par.get("cartPhoto");
		String headerPhoto = (String) par.get("headerPhoto");
		String randomPhoto1 = (String) par.get("randomPhoto1");
		String randomPhoto2 = (String) par.get("randomPhoto2");
		String randomPhoto3 = (String) par.get("randomPhoto3");
		String chatPhoto = (String) par.get("chatPhoto");
		String fabulousPhoto = (String) par.get("fabulousPhoto");
		String quesPhoto = (String) par.get("quesPhoto");
		String sharePhoto = (String) par.get("sharePhoto");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId) || StringUtils.isEmpty(headerPhoto)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlMtaskOrderOpr mtaskOrderOpr = jlMtaskOrderOprDao.queryOprById(oprId);
		JlMtask task = jlMtaskDao.queryTaskByTaskNo(mtaskOrderOpr.getTaskNo());
		JlMtaskSrv taskSrv = jlMtaskDao.queryTaskServiceById(task.getId());
		JlPayOrder payOrder = jlMtaskOrderOprDao.queryPayOrderById(oprId);
		JlMtaskOrderOpr mtaskOrderOprHave = jlMtaskOrderOprDao.queryOprById(oprId);
		// Status "1" or step "2" admits this save, and it advances the step to "3".
		if (mtaskOrderOprHave == null || "1".equals(mtaskOrderOprHave.getStatus())
				|| "2".equals(mtaskOrderOprHave.getStep())) {
			String mainTaskType = task.getMainTaskType();
			if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
				// && binds tighter than ||, so each pair is its own requirement: a cart photo when
				// cartFlag is "1", a question photo when the pay order's quesFlag is "1", and a
				// share photo when shareType is "1".
				if ("1".equals(taskSrv.getCartFlag()) && StringUtils.isEmpty(cartPhoto)
						|| "1".equals(payOrder.getQuesFlag()) && StringUtils.isEmpty(quesPhoto)
						|| "1".equals(taskSrv.getShareType()) && StringUtils.isEmpty(sharePhoto)) {
					return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
							ExceptionMsgEnum.PARAM_IS_NULL.getCode());
				}
				payOrder.setQuesPhoto(quesPhoto);
				payOrder.setSharePhoto(sharePhoto);
				payOrder.setCreateBy(userId);
				payOrder.setCreateDate(new Date());
				payOrder.setUpdateBy(userId);
				payOrder.setUpdateDate(new Date());
				payOrder.setVersion(0);
				jlMtaskOrderOprDao.saveOrUpdate(payOrder, oprId);
			} else {
				if (!"10".equals(task.getTaskType())) {
					if (StringUtils.isEmpty(randomPhoto1)) {
						return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
								ExceptionMsgEnum.PARAM_IS_NULL.getCode());
					}
					if (StringUtils.isEmpty(randomPhoto2)) {
						return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
								ExceptionMsgEnum.PARAM_IS_NULL.getCode());
					}
					if (StringUtils.isEmpty(randomPhoto3)) {
						return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
								ExceptionMsgEnum.PARAM_IS_NULL.getCode());
					}

				}
				if ("1".equals(taskSrv.getChatFlag()) && StringUtils.isEmpty(chatPhoto)) {
					return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
							ExceptionMsgEnum.PARAM_IS_NULL.getCode());
				}
				// Task type "10" and platforms "3", "7" and "8" need no cart photo.
				if (!"10".equals(task.getTaskType()) && !"3".equals(task.getPlatform()) && !"7".equals(task.getPlatform())
						&& !"8".equals(task.getPlatform()) && StringUtils.isEmpty(cartPhoto)) {
					return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
							ExceptionMsgEnum.PARAM_IS_NULL.getCode());
				}
				if ("1".equals(taskSrv.getLikeFlag()) && StringUtils.isEmpty(fabulousPhoto)) {
					return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
							ExceptionMsgEnum.PARAM_IS_NULL.getCode());
				}
			}
			JlBrowseShop browseShop = jlMtaskOrderOprDao.queryBrowseById(oprId);
			// For these main types, fixed titles replace the second and third random browse titles
			// drawn at acceptance.
			if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType) || "4".equals(mainTaskType)) {
				browseShop.setRandomTitle2("收藏商品");
				browseShop.setRandomTitle3("关注店铺");
			}
			browseShop.setCartPhoto(cartPhoto);
			browseShop.setHeaderPhoto(headerPhoto);
			browseShop.setRandomPhoto1(randomPhoto1);
			browseShop.setRandomPhoto2(randomPhoto2);
			browseShop.setRandomPhoto3(randomPhoto3);
			browseShop.setChatPhoto(chatPhoto);
			browseShop.setFabulousPhoto(fabulousPhoto);
			browseShop.setCheckDate(new Date());
			browseShop.setCreateBy(userId);
			browseShop.setCreateDate(new Date());
			browseShop.setUpdateBy(userId);
			browseShop.setUpdateDate(new Date());
			browseShop.setVersion(0);
			jlMtaskOrderOprDao.saveOrUpdate(browseShop, oprId);
			JlMtaskOrderOpr mtaskOrderOprNew = new JlMtaskOrderOpr();
			mtaskOrderOprNew.setId(oprId);
			mtaskOrderOprNew.setStep("3");
			// These checks run in order and later ones win. MIAN_TASK_TYPE_1 gives "4", main type
			// "4" gives "8", and task type "2" or "4" overrides either with "7". Any other task
			// keeps its current status.
			if (BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
				mtaskOrderOprNew.setStatus("4");
			}
			if ("4".equals(task.getMainTaskType())) {
				mtaskOrderOprNew.setStatus("8");
			}
			if ("2".equals(task.getTaskType()) || "4".equals(task.getTaskType())) {
				mtaskOrderOprNew.setStatus("7");
			}
			jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOprNew);
			return MtopResult.of(oprId);
		} else {
			return MtopResult.of(ExceptionMsgEnum.ORDER_IS_ALLREDAY.getMsg(),
					ExceptionMsgEnum.ORDER_IS_ALLREDAY.getCode());
		}
	}

	/**
	 * The record, its task, service, cost and pay order must all exist for oprId.
	 */
	public MtopResult payOrderSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String quesPhoto = (String) par.get("quesPhoto");
		String sharePhoto = (String) par.get("sharePhoto");
		String payPhoto = (String) par.get("payPhoto");
		String taoOrderNo = (String) par.get("taoOrderNo");
		String taoPass = (String) par.get("taoPass");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId) || StringUtils.isEmpty(payPhoto)
				|| StringUtils.isEmpty(taoOrderNo) || StringUtils.isEmpty((String) par.get("actualAmt"))) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		// actualAmt must be a decimal string, or the BigDecimal constructor throws
		// NumberFormatException.
		BigDecimal actualAmt = new BigDecimal((String) par.get("actualAmt"));
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}

		JlMtaskOrderOpr mtaskOrderOpr = jlMtaskOrderOprDao.queryOprById(oprId);
		JlMtask task = jlMtaskDao.queryTaskByTaskNo(mtaskOrderOpr.getTaskNo());
		JlMtaskSrv taskSrv = jlMtaskDao.queryTaskServiceById(task.getId());
		// 更新付款订单
		JlMtaskCost jlMtaskCost = jlMtaskDao.queryCostById(task.getId());
		JlPayOrder payOrder = jlMtaskOrderOprDao.queryPayOrderById(oprId);
		if (null != jlMtaskCost.getGoodsPrice() && null != actualAmt) {
			BigDecimal amtAll = jlMtaskCost.getGoodsPrice();
			BigDecimal subAmt = actualAmt.subtract(amtAll);
			// The paid amount must lie within 200 of the task cost's goods price, inclusive. With
			// a price of 100, an amount of 300 passes and 300.01 is refused.
			if (subAmt.compareTo(new BigDecimal(200)) > 0 || subAmt.compareTo(new BigDecimal(-200)) < 0) {
				return MtopResult.of(ExceptionMsgEnum.ORDERSTATUS_CAN_NOT_AMT.getMsg(),
						ExceptionMsgEnum.ORDERSTATUS_CAN_NOT_AMT.getCode());
			}
		}
		String status = mtaskOrderOpr.getStatus();
		// Status "2" means payment was already saved. Status "7" on task type "8" means the order
		// is waiting for its tail payment. Status "6" means the record was revoked.
		if ("2".equals(status) || ("8".equals(mtaskOrderOpr.getTaskType()) && "7".equals(status))) {
			return MtopResult.of(ExceptionMsgEnum.ORDERSTATUS_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERSTATUS_CAN_NOT_CANCEL.getCode());
		} else if ("6".equals(status)) {
			return MtopResult.of(ExceptionMsgEnum.ORDERSTATUS_CAN_NOT_CX.getMsg(),
					ExceptionMsgEnum.ORDERSTATUS_CAN_NOT_CX.getCode());
		} else {
			if ("1".equals(payOrder.getQuesFlag()) && StringUtils.isEmpty(quesPhoto)
					|| "1".equals(taskSrv.getShareType()) && StringUtils.isEmpty(sharePhoto) || "7".equals(mtaskOrderOpr.getTaskType()) && StringUtils.isEmpty(taoPass)) {
				return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
						ExceptionMsgEnum.PARAM_IS_NULL.getCode());
			}
			//获取淘口令
			String taoPassCode = "";
			if("7".equals(mtaskOrderOpr.getTaskType())) {
				JlMtaskOrder jlMtaskOrder = jlMtaskOrderDao.queryOrderByOrderNo(mtaskOrderOpr.getOrderNo());
				// A pass equal to the order's own search keyword is refused. Only the extracted
				// token is stored, and tasks of other types store "".
				if(taoPass.equals(jlMtaskOrder.getSearchKeyword())) {
					return MtopResult.of(ExceptionMsgEnum.TAOPASS_SEND.getMsg(),
							ExceptionMsgEnum.TAOPASS_SEND.getCode());
				}
				taoPassCode = subString(taoPass);
			}
			payOrder.setTaoPass(taoPassCode);
			payOrder.setQuesPhoto(quesPhoto);
			payOrder.setSharePhoto(sharePhoto);
			payOrder.setPayPhoto(payPhoto);
			payOrder.setTaoOrderNo(taoOrderNo);
			payOrder.setActualAmt(actualAmt);
			payOrder.setCreateBy(userId);
			payOrder.setCreateDate(new Date());
			payOrder.setUpdateBy(userId);
			payOrder.setUpdateDate(new Date());
			payOrder.setVersion(0);
			jlMtaskOrderOprDao.saveOrUpdate(payOrder, oprId);
			JlMtaskOrderOpr mtaskOrderOprNew = new JlMtaskOrderOpr();
			mtaskOrderOprNew.setId(oprId);
			// Task type "8" moves to status "7", step "3", which is the only status payTailSave
			// accepts. Every other type finishes at status "2", step "4".
			if ("8".equals(mtaskOrderOpr.getTaskType())) {
				mtaskOrderOprNew.setStatus("7");
				mtaskOrderOprNew.setStep("3");
			} else {
				mtaskOrderOprNew.setStatus("2");
				mtaskOrderOprNew.setStep("4");
			}
			jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOprNew);
			
			//查询是否有下一笔订单转换
			if("7".equals(mtaskOrderOpr.getTaskType())) {
				Map<String,Object> parMap = new HashMap<String, Object>();
				parMap.put("taskNo", mtaskOrderOpr.getTaskNo());
				List<JlMtaskOrder> orderList = jlMtaskOrderDao.queryOrderByTaskNo(parMap);
				if(orderList.size()>0) {
					for (int i = 0; i < orderList.size(); i++) {
						JlMtaskOrder mtaskOrderNew = new JlMtaskOrder();
						mtaskOrderNew.setSearchKeyword(taoPassCode);
						mtaskOrderNew.setShowFlag("1");
						if(orderList.get(i).getOrderNo().equals(mtaskOrderOpr.getOrderNo()) && i + 1 < orderList.size() && null!= orderList.get(i+1) && "0".equals(orderList.get(i+1).getShowFlag()) && "".equals(orderList.get(i+1).getSearchKeyword())) {
							mtaskOrderNew.setId(orderList.get(i+1).getId());
							mtaskOrderNew.setIdx(orderList.get(i+1).getIdx());
							jlMtaskOrderDao.updateOrder(mtaskOrderNew);
							Map<String ,Object> parDet = new HashMap<String, Object>();
							parDet.put("orderNo", orderList.get(i+1).getOrderNo());
							JlMtaskOrderDetail jlMtaskOrderDetail = jlMtaskOrderDao.queryOrderDetailLeft(parDet);
							if(null != jlMtaskOrderDetail) {
								jlMtaskOrderDetail.setOrderStatus("0");
								jlMtaskOrderDetail.setUpdateDate(new Date());
								jlMtaskOrderDetail.setUpdateBy(userId);
								jlMtaskOrderDao.updateOrderDetailVer(jlMtaskOrderDetail);
							}
							break;
						}
					}
				}
			}
			
			return MtopResult.of(oprId);
		}
	}

	public MtopResult payTailSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String tailPhoto = (String) par.get("tailPhoto");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId) || StringUtils.isEmpty(tailPhoto)
				|| StringUtils.isEmpty((String) par.get("tailAmt"))) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		BigDecimal tailAmt = new BigDecimal((String) par.get("tailAmt"));

		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		// 更新付款订单的尾款
		JlPayOrder payOrder = jlMtaskOrderOprDao.queryPayOrderById(oprId);
		// 重复提交-报错
		JlMtaskOrderOpr mtaskOrderOprHave = jlMtaskOrderOprDao.queryOprById(oprId);
		// Only status "7" (set by payOrderSave for task type "8") or a missing record is accepted.
		// The record then reaches the same status "2", step "4" as a one-step payment.
		if (mtaskOrderOprHave == null || "7".equals(mtaskOrderOprHave.getStatus())) {
			payOrder.setTailAmt(tailAmt);
			payOrder.setTailPhoto(tailPhoto);
			payOrder.setUpdateBy(userId);
			payOrder.setUpdateDate(new Date());
			payOrder.setVersion(1);
			jlMtaskOrderOprDao.saveOrUpdate(payOrder, oprId);
			JlMtaskOrderOpr mtaskOrderOprNew = new JlMtaskOrderOpr();
			mtaskOrderOprNew.setId(oprId);
			mtaskOrderOprNew.setStatus("2");
			mtaskOrderOprNew.setStep("4");
			jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOprNew);
			return MtopResult.of(oprId);
		} else {
			return MtopResult.of(ExceptionMsgEnum.ORDER_IS_ALLREDAY.getMsg(),
					ExceptionMsgEnum.ORDER_IS_ALLREDAY.getCode());
		}
	}

	/**
	 * Unlike the step saves, there is no status check, so a repeat call overwrites the evaluation.
	 * The buyer setting goodFlag "1" leads to status "10", which waits for the buyer show;
	 * otherwise the status is "4".
	 */
	public MtopResult evalGoodsSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String expressPhoto = (String) par.get("expressPhoto");
		String evalPhoto = (String) par.get("evalPhoto");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId) || StringUtils.isEmpty(expressPhoto)
				|| StringUtils.isEmpty(evalPhoto)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlGoodsEval goodsEval = jlMtaskOrderOprDao.queryGoodsEvalById(oprId);
		// 是否需要晒图
		JlMtaskOrderOpr mtaskOrderOpr = jlMtaskOrderOprDao.queryOprById(oprId);
		JlMtask task = jlMtaskDao.queryTaskByTaskNo(mtaskOrderOpr.getTaskNo());
		JlMtaskBuyer mtaskBuyer = jlMtaskDao.queryTaskBuyerById(task.getId());

		goodsEval.setEvalPhoto(evalPhoto);
		goodsEval.setExpressPhoto(expressPhoto);
		goodsEval.setEvalDate(new Date());
		goodsEval.setCreateBy(userId);
		goodsEval.setCreateDate(new Date());
		goodsEval.setUpdateBy(userId);
		goodsEval.setUpdateDate(new Date());
		goodsEval.setVersion(0);
		jlMtaskOrderOprDao.saveOrUpdate(goodsEval, oprId);
		JlMtaskOrderOpr mtaskOrderOprN = new JlMtaskOrderOpr();
		mtaskOrderOprN.setId(oprId);
		// 是否需要晒图
		if (mtaskBuyer != null && "1".equals(mtaskBuyer.getGoodFlag())) {
			mtaskOrderOprN.setStatus("10");
		} else {
			mtaskOrderOprN.setStatus("4");
		}
		jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOprN);

		return MtopResult.of(oprId);
	}

	/**
	 * Creates the buyer-goods row when it is missing. Photos, video and comment may be null. Sets
	 * status "9".
	 */
	public MtopResult evalGoodsShowSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String fivePhotos = (String) par.get("fivePhotos");
		String video = (String) par.get("video");
		String comment = (String) par.get("comment");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlBuyerGoods buyerGoods = jlMtaskOrderOprDao.selJlBuyerById(oprId);
		if (buyerGoods == null) {
			buyerGoods = new JlBuyerGoods();
		}
		buyerGoods.setFivePhotos(fivePhotos);
		buyerGoods.setVideo(video);
		buyerGoods.setComment(comment);
		buyerGoods.setUploadDate(new Date());
		buyerGoods.setStatus("0");
		buyerGoods.setCreateBy(userId);
		buyerGoods.setCreateDate(new Date());
		buyerGoods.setUpdateBy(userId);
		buyerGoods.setUpdateDate(new Date());
		buyerGoods.setVersion(0);
		jlMtaskOrderOprDao.saveOrUpdate(buyerGoods, oprId);
		JlMtaskOrderOpr mtaskOrderOpr = new JlMtaskOrderOpr();
		mtaskOrderOpr.setId(oprId);
		mtaskOrderOpr.setStatus("9");
		jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOpr);

		return MtopResult.of(oprId);
	}

	/**
	 * A blank fee is stored as 0. A non-numeric fee throws NumberFormatException. Sets status
	 * "18".
	 */
	public MtopResult expressShowSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String expressCompany = (String) par.get("expressCompany");
		String expressNumber = (String) par.get("expressNumber");
		String expressFee = (String) par.get("expressFee");
		String expressPhoto = (String) par.get("expressPhoto");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId) || StringUtils.isEmpty(expressCompany)
				|| StringUtils.isEmpty(expressNumber) || StringUtils.isEmpty(expressPhoto)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlBuyerGoods buyerGoods = jlMtaskOrderOprDao.selJlBuyerById(oprId);
		if (buyerGoods == null) {
			buyerGoods = new JlBuyerGoods();
		}
		if (StringUtils.isBlank(expressFee)) {
			expressFee = "0";
		}
		buyerGoods.setExpressCompany(expressCompany);
		buyerGoods.setExpressNumber(expressNumber);
		buyerGoods.setExpressFee(new BigDecimal(expressFee));
		buyerGoods.setExpressPhoto(expressPhoto);
		buyerGoods.setExpressDate(new Date());
		buyerGoods.setUpdateBy(userId);
		buyerGoods.setUpdateDate(new Date());
		buyerGoods.setVersion(0);
		jlMtaskOrderOprDao.saveOrUpdate(buyerGoods, oprId);
		JlMtaskOrderOpr mtaskOrderOpr = new JlMtaskOrderOpr();
		mtaskOrderOpr.setId(oprId);
		mtaskOrderOpr.setStatus("18");
		jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOpr);

		return MtopResult.of(oprId);
	}

	/**
	 * The evaluation row must exist for oprId. Sets status "13".
	 */
	public MtopResult addEvalGoodsSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		String addEvalPhoto = (String) par.get("addEvalPhoto");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId) || StringUtils.isEmpty(addEvalPhoto)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlGoodsEval goodsEval = jlMtaskOrderOprDao.queryGoodsEvalById(oprId);
		goodsEval.setAddEvalPhoto(addEvalPhoto);
		goodsEval.setAddEvalTime(new Date());
		goodsEval.setUpdateBy(userId);
		goodsEval.setUpdateDate(new Date());
		goodsEval.setVersion(1);
		jlMtaskOrderOprDao.saveOrUpdate(goodsEval, oprId);
		JlMtaskOrderOpr mtaskOrderOpr = new JlMtaskOrderOpr();
		mtaskOrderOpr.setId(oprId);
		mtaskOrderOpr.setStatus("13");
		jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOpr);
		return MtopResult.of(oprId);
	}

	public MtopResult queryOrderOprDetail(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		if (StringUtils.isEmpty(userId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		List<Map<String, Object>> list = jlMtaskOrderOprDao.queryOrderOprDetail(par);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", list);
		result.put("sysTime", new Date());
		return MtopResult.of(result);
	}

	public MtopResult queryStatistics(Map<String, Object> par) {
		// 用户id
		String userId = (String) par.get("userId");
		if (StringUtils.isEmpty(userId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		// 判断用户
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		// 查询订单的统计列表
		return MtopResult.of(jlMtaskOrderOprDao.queryStatistics(par));
	}

	/**
	 * Revokes an operation record and returns its slot. A record already at status "6" is refused.
	 */
	@Transactional
	public MtopResult oprRevokeSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String oprId = (String) par.get("oprId");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oprId)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		JlMtaskOrderOpr mtaskOrderOpr = jlMtaskOrderOprDao.queryOprById(oprId);
		if ("6".equals(mtaskOrderOpr.getStatus())) {
			return MtopResult.of(ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getCode());
		}
		mtaskOrderOpr.setCreateBy(userId);
		mtaskOrderOpr.setCreateDate(new Date());
		mtaskOrderOpr.setUpdateBy(userId);
		mtaskOrderOpr.setUpdateDate(new Date());
		mtaskOrderOpr.setVersion(mtaskOrderOpr.getVersion());
		mtaskOrderOpr.setStatus("6");
		jlMtaskOrderOprDao.saveOrUpdate(mtaskOrderOpr);

		// 撤销更新明细
		Map<String, Object> resMap = new HashMap<String, Object>();
		// 订单号
		String orderNo = mtaskOrderOpr.getOrderNo();
		JlMtaskOrder jlMtaskOrder = jlMtaskOrderDao.queryOrderByOrderNo(orderNo);
		JlMtask task = jlMtaskDao.queryTaskByTaskNo(jlMtaskOrder.getTaskNo());
		resMap.put("orderNo", orderNo);
		JlMtaskOrderDetail jlMtaskOrderDetail = jlMtaskOrderDao.queryOrderDetail(resMap);
		int detailOrderNum = jlMtaskOrderDetail.getOrderNum();
		int detailLeftNum = jlMtaskOrderDetail.getLeftNum();
		// Gives back one slot, capped at orderNum. With orderNum 3, leftNum 2 becomes 3, and
		// leftNum 3 stays 3. The detail is reopened with status "0" whatever its earlier status
		// was.
		if (detailOrderNum > detailLeftNum) {
			jlMtaskOrderDetail.setLeftNum(detailLeftNum + 1);
		} else {
			jlMtaskOrderDetail.setLeftNum(detailOrderNum);
		}
		jlMtaskOrderDetail.setOrderStatus("0");
		jlMtaskOrderDetail.setUpdateBy(userId);
		jlMtaskOrderDetail.setUpdateDate(new Date());
		// 开启乐观锁：更新明细
		int dec = jlMtaskOrderDao.updateOrderDetailVer(jlMtaskOrderDetail);
		// A version conflict on the detail rolls back the status "6" already written above.
		if (dec == 0) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return MtopResult.of(ExceptionMsgEnum.ORDERREVO_CAN_NOT_CANCEL.getMsg(),
					ExceptionMsgEnum.ORDERREVO_CAN_NOT_CANCEL.getCode());
		}

		// 撤销更新订单
		int finishNum = jlMtaskOrder.getFinishNum();
		int orderNum = jlMtaskOrder.getOrderNum();
		int orderLeftNum = jlMtaskOrder.getLeftNum();
		// The order gets the same capped increment, one fewer finished, and showFlag "1", so it is
		// listed again.
		if (orderNum > orderLeftNum) {
			jlMtaskOrder.setLeftNum(orderLeftNum + 1);
		} else {
			jlMtaskOrder.setLeftNum(orderNum);
		}
		jlMtaskOrder.setFinishNum(finishNum - 1);
		jlMtaskOrder.setShowFlag("1");
		jlMtaskOrder.setUpdateBy(userId);
		jlMtaskOrder.setUpdateDate(new Date());
		jlMtaskOrderDao.updateOrder(jlMtaskOrder);

		// 更新买家账号
		SysUserReceive userReceive = sysUserDao.querySysUserReceiveById(mtaskOrderOpr.getBuyerAccountId());
		// Extra details, task type "10" and MIAN_TASK_TYPE_1 tasks never used quota, so none is
		// returned for them.
		if (!"1".equals(jlMtaskOrderDetail.getIsExtr()) && !"10".equals(task.getTaskType()) && !BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
			int canNum = userReceive.getCancelNum();
			int totalNum = userReceive.getTotalNum();
			// The quota comes back only while the cancel count before this revoke is 5 or less, so
			// the first six revokes restore one slot each, capped at totalNum. The cancel count
			// still grows on every revoke. With cancelNum 5 and leftNum 2 of 10, leftNum becomes 3
			// and cancelNum becomes 6; the next revoke restores nothing.
			if (canNum <= 5) {
				int leftNum = userReceive.getLeftNum();
				int leftD = leftNum + 1;
				if (leftD >= totalNum) {
					leftD = totalNum;
				}
				userReceive.setLeftNum(leftD);
			}
			userReceive.setCancelNum(canNum + 1);
			userReceive.setCreateBy(userId);
			userReceive.setCreateDate(new Date());
			userReceive.setUpdateBy(userId);
			userReceive.setUpdateDate(new Date());
			sysUserDao.updateReceive(userReceive);
		}
		return MtopResult.of(oprId);
	}

	/**
	 * status is required, and pageNo and pageSize must be Integer values in par, or the cast
	 * throws ClassCastException.
	 */
	public MtopResult queryOrderOprList(Map<String, Object> par) {
		// 用户id
		String userId = (String) par.get("userId");
		String status = (String) par.get("status");
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(status) || pageSize == null || pageNo == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		// 判断用户
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		// 分页
		Page page = PageHelper.startPage(pageNo, pageSize, true);
		// 查询订单列表
		List<Map<String, Object>> list = jlMtaskOrderOprDao.queryOrderOprList(par);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", list);
		result.put("total", page.getTotal());
		result.put("sysTime", new Date());
		return MtopResult.of(result);
	}

	public MtopResult queryOrderOprListShow(Map<String, Object> par) {
		// 用户id
		String userId = (String) par.get("userId");
		String status = (String) par.get("status");
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(status) || pageSize == null || pageNo == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		// 判断用户
		SysUser user = sysUserDao.querySysUserById(userId);
		if (user == null) {
			return MtopResult.of(ExceptionMsgEnum.USER_NOT_EXIST.getMsg(), ExceptionMsgEnum.USER_NOT_EXIST.getCode());
		}
		// 分页
		Page page = PageHelper.startPage(pageNo, pageSize, true);
		// 查询订单列表
		List<Map<String, Object>> list = jlMtaskOrderOprDao.queryOrderOprListShow(par);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", list);
		result.put("total", page.getTotal());
		result.put("sysTime", new Date());
		return MtopResult.of(result);
	}

	/**
	 * billNo starts as "" and is read back from the same map, so the mapper must write its output
	 * into param. The call passes the date as yyyyMMdd, business type "2", length 5 and prefix
	 * "D".
	 */
	private String getBillNo(String dateStr, String busiType, int len, String prefix) {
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
	 * Extracts the token between the first and last marker of a pasted pass and rewraps it. "￥" is
	 * kept as is; "&euro;" (6 chars, hence +6) and "€" are both rewrapped with "€". Later matches
	 * override earlier ones. For example, "ab￥XyZ1￥cd" gives "￥XyZ1￥" and "x&euro;AB&euro;y" gives
	 * "€AB€". Text with one marker or none comes back unchanged, and a null str throws.
	 */
	public static String subString(String str) {
		String reg = "￥";
		String reg1 = "&euro;";
		String reg2 = "€";
		int strStartOne = str.indexOf(reg);
		int strEndOne = str.lastIndexOf(reg);
	    int strStartTwo = str.indexOf(reg1);
	    int strEndTwo = str.lastIndexOf(reg1);
	    int strStartThree = str.indexOf(reg2);
	    int strEndThree = str.lastIndexOf(reg2);
	    String result = str;
	    String tempStr = "";
	    if(strStartOne<0 && strStartTwo<0 && strStartThree<0) {
	    	result = str;
	    }
	    if(strEndOne<0 && strEndTwo<0 && strEndThree<0) {
	    	result = str;
	    }
	    if(strStartOne>=0 && strEndOne>strStartOne) {
	    	tempStr= str.substring(str.indexOf(reg)+1, str.lastIndexOf(reg));
	    	result = reg+tempStr+reg;
	    }
	    if(strStartTwo>=0 && strEndTwo>strStartTwo) {
	    	tempStr= str.substring(str.indexOf(reg1)+6, str.lastIndexOf(reg1));
	    	result = reg2+tempStr+reg2;
	    }
	    if(strStartThree>=0 && strEndThree>strStartThree) {
	    	tempStr= str.substring(str.indexOf(reg2)+1, str.lastIndexOf(reg2));
	    	result = reg2+tempStr+reg2;
	    }
        return result;
	}

}
