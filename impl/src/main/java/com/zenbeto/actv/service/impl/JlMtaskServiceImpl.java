/*
 * Drives a multi-step task publishing wizard. firstSave creates the task with its extra
 * (JlMtaskExtr) and service (JlMtaskSrv) rows, and secondSave stores goods and attachments.
 * thridSave rebuilds orders, order details, limits and the flag summary (JlSrvControl), and
 * fourthSave stores questions and messages and then prices everything in calculateFee. Later steps
 * read rows that earlier steps created, so for one task id they must run in that order; the extra
 * row keeps both the furthest step reached and the latest step saved. pay and addBonus move money
 * against the cost row and user assets, while the query and init methods turn charge configs and
 * dictionaries into fee-labelled lists.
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
import com.zenbeto.actv.service.JlMtaskService;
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
import com.zenbeto.cmn.util.ConditionUtils;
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
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 任务管理-服务实现类
 *
 * Computes a task's cost from its goods, its service options (JlMtaskSrv) and its buyer limits
 * (JlMtaskLimit). It also spreads member-level brokerage onto the task's orders.
 */
@SuppressWarnings("unchecked")
public class JlMtaskServiceImpl implements JlMtaskService {
	
	@Autowired
	private SysUserDao sysUserDao;
	
	@Autowired
	private JlMtaskDao jlMtaskDao;
	
	@Autowired
	private JlShopDao jlShopDao;
	
	/**
	 * Only cancelTask calls this; it receives the task's total, fee sum and goods cost, and its
	 * result decides whether the task is marked cancelled.
	 */
	@Resource
	private FundManagerService fundsManage;
	
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;
	
	/**
	 * Read only by queryTaskOrderOprList for the paged operation list.
	 */
	@Autowired
	private JlMtaskOrderOprDao oprDao;
	
	/**
	 * Writes the fund detail lines that pay and addBonus record after each balance change; each
	 * line carries the amount moved and the balance left after that change.
	 */
	@Resource
	private JlFundsDetailDao fundsDetailDao;
	
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;
	
	/**
	 * Primary source of task and order numbers. When its result carries no data, the private
	 * getBillNo asks the database for a number with identical arguments.
	 */
	@Resource
    private BillNoService billNoService;
	
    /**
	 * 翻页查询
	 * 
	 * @param par
	 * 	{"pageNo":1,"pageSize":10,"userId":"aaaaaa", "publishFlag":"0"}
	 * 第一页pageNo为1
	 * @return 分页列表数据
	 */
	public MtopResult queryTaskList(Map<String, Object> par) {
		
		// All three values are cast straight from the map, so pageSize and pageNo must arrive as
		// Integer; a Long or a String fails the cast before any check runs.
		String userId = (String) par.get("userId");
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		if (StringUtils.isEmpty(userId) || pageSize == null || pageNo == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		
    	// PageHelper applies paging to the next query run on this thread, so startPage must stay
    	// directly before queryTaskList. page.getTotal() is then the count of all matching rows,
    	// not the size of this page.
    	Page page = PageHelper.startPage(pageNo, pageSize, true);
    	List<Map<String, Object>> list = jlMtaskDao.queryTaskList(par);
    	
    	Map<String, Object> result = new HashMap<String, Object>();
    	result.put("list", list);
    	result.put("total", page.getTotal());
    	
		return MtopResult.of(result);
    }
    
	/**
	 * 初始化店铺平台信息
	 * 
	 * @param par
	 * 	{"userId":"aaaaa","mainTaskType":"0"}
	 * @return 平台分类数据
	 */
	public MtopResult queryPlatformList(Map<String, Object> par) {
		
		String mainTaskType = (String) par.get("mainTaskType");
		String userId = (String) par.get("userId");
		
		// Each platform the user has shops on becomes a node whose children are the dictionary
		// list task_type_<mainTaskType>_<platform>; with mainTaskType "0" and platform value "1"
		// the list read is task_type_0_1.
		List<Map<String, Object>> list = jlShopDao.queryPlatformList(userId);
		for (Map<String, Object> map : list) {
			String platfrom = (String) map.get("value");
			String taskType = "task_type_" + mainTaskType + "_" + platfrom;
			map.put("children", SysCacheUtils.getDictList(taskType));
		}
		
		return MtopResult.of(list);
	}
    
    /**
	 * 一步保存  任务   
	 * par
	 * {"userId":"aaaaaa",
	 * "id":"", // 新增为空，修改必填
	 * "platform":"", // 店铺平台代码
	 * "shopId":"", // 店铺id
	 * "taskType":"", // 任务类型
	 * "platformSrvFlag":"0", // 是否平台服务
	 * "mainTaskType":"0" // 主任务类型，1-添加商家
	 * "enterType":"1"  设备类型1：电脑 2：app 3：手机
	 * }
	 */
	@Transactional
	public MtopResult firstSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		// 店铺信息
		String platform = (String) par.get("platform");
		String shopId = (String) par.get("shopId");
		// task_type
		String taskType = (String) par.get("taskType");
		String platformSrvFlag = (String) par.get("platformSrvFlag");
		String mainTaskType = (String) par.get("mainTaskType");
		String enterType = (String) par.get("enterType");

		// enterType and platformSrvFlag are optional. The other five values must be non-empty, or
		// PARAM_IS_NULL is returned before anything is read.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(platform) 
				|| StringUtils.isEmpty(shopId) || StringUtils.isEmpty(taskType) 
				|| StringUtils.isEmpty(mainTaskType)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		
		// The user is read only for its agentId, which is copied onto the task below; addBonus
		// later uses that copied agentId to choose seller or agent prices.
		SysUser user = sysUserDao.querySysUserById(userId);
		// 检查是否非VIP
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		// vip 0-非， 1-是
		// 2-收藏, 4-直通车点击, 5-手机收藏, 7-搜索关键字进店, 不允许非vip
		if ("0".equals(assets.getVip()) && 
				("2".equals(taskType) || "4".equals(taskType) || "5".equals(taskType) || "7".equals(taskType))) {
			return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(), ExceptionMsgEnum.VIP_ERROR.getCode());
		}
		
		// When no stored task matches id, as on the first call with a blank id, a new task is
		// built with a fresh number. Otherwise the stored task is updated in place and keeps its
		// taskNo.
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if (task == null) {
			task = new JlMtask();
			
			// Main task type 1 gets the TR prefix and every other type gets TD. The number is
			// requested for the current day as yyyyMMdd, with business type "2" and length 5.
			String prefix = "TD";
			if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
				prefix = "TR";
			}
			
			MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
			String billNo = (String) result.getData();
            // The local fallback receives exactly the same date, type, length and prefix as the
            // service call.
            if (StringUtils.isEmpty(billNo)) {
            	// 单号服务未返回时本地生成
            	billNo = getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
            }
            
            task.setTaskNo(billNo);
		}
		
		// Category, sub-category and shop name are copied from the shop onto the task. secondSave
		// later copies category and sub-category from the task onto every attachment.
		JlShop shop = jlShopDao.queryShopById(shopId);
		if (shop == null) {
			return MtopResult.of(ExceptionMsgEnum.SHOP_IS_DELETE.getMsg(), ExceptionMsgEnum.SHOP_IS_DELETE.getCode());
		}
		task.setPlatform(platform);
		task.setTaskType(taskType);
		task.setCategory(shop.getCategory());
		task.setSubCategory(shop.getSubCategory());
		task.setShopId(shopId);
		task.setShopName(shop.getShopName());
		task.setUserId(userId);
		// Every save, including a save of an existing task, puts the status back to TASK_STATUS_0,
		// resets version to 0 and overwrites createBy and createDate.
		task.setStatus(BizConstant.TASK_STATUS_0);
		task.setAgentId(user.getAgentId());
		Date date = new Date();
		task.setCreateBy(userId);
		task.setCreateDate(date);
		task.setVersion(0);
		// 添加任务
		task.setMainTaskType(mainTaskType);
		// 按主任务类型和任务类型确定展示类型
		if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
			// 商家添加
			task.setShowType(BizConstant.SHOW_TYPE_6);
		} else if ("8".equals(taskType)) {
			// 08 货比单独处理
			task.setShowType(BizConstant.SHOW_TYPE_5);
		} else if ("2".equals(taskType)) {
			// 商品收藏
			task.setShowType(BizConstant.SHOW_TYPE_2);
		} else if ("3".equals(taskType)) {
			// Task type "3" also fixes the publish type to PUBLISH_TYPE_1; thridSave forces the
			// same value for this type whatever the caller sends.
			task.setPublishType(BizConstant.PUBLISH_TYPE_1);
			task.setShowType(BizConstant.SHOW_TYPE_4);
		} else if ("5".equals(taskType)) {
			// 手机收藏
			task.setShowType(BizConstant.SHOW_TYPE_3);
		} else if ("4".equals(taskType)) {
			// 直通车点击
			task.setShowType(BizConstant.SHOW_TYPE_1);
		} else {
			// The chain is tested top to bottom and the first match wins, so main task type 1 gets
			// SHOW_TYPE_6 whatever taskType is. SHOW_TYPE_4 later makes every fee lookup use
			// configType "1" instead of "0".
			task.setShowType(BizConstant.SHOW_TYPE_0);
		}

		task.setEnterType(enterType);
		jlMtaskDao.saveOrUpdate(task);

		// id is re-read from the task after saving. For a new task it was blank until this point,
		// and it now keys the extra and service rows below.
		id = task.getId(); 
		
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
		// The extra row is created only once, at step 2. A repeated first save leaves an existing
		// row's step and newStep untouched.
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
		// Unlike the extra row, the service row is saved on every call, so platformServiceFlag
		// reflects the latest input even for an existing task.
		if (service == null) {
			service = new JlMtaskSrv();
			service.setTaskNo(task.getTaskNo());
			service.setCreateBy(userId);
			service.setCreateDate(date);
		}
		service.setPlatformServiceFlag(platformSrvFlag);
		jlMtaskDao.saveOrUpdate(service, id);
		
		return MtopResult.of(task);
	}
	
	/**
	 * 
	 * 二步保存  任务  
	 * 
	 * @param par
	 * {
	 * "userId":"aaaaaa",
	 * "id":"6c9dcd632ece49a7a4a646af4c57c678",
	 * "goodsName":"商品名字",
	 * "goodsUrl":"商品链接http://",
	 * "goodsPhoto":"商品图片http://",
	 * "specFlag":"0", // 是否有特殊要求
	 * "specDesc":"特殊要求文字描述",
	 * "goodsPrice":5000.05, // 商品原价保留两位小数
	 * "actualAmt":4998.56, // 商品实付保留两位小数
	 * "buyNum":10, // 购买件数
	 * "taokePopFlag":"0", // 淘客pop否 0-否, 1-是
	 * "depositAmt":3000, // 定金
	 * "tailAmt":1998.56, // 尾款
	 * "buyPrice":5000.00, // 拍下价
	 * "priorityFlag":"0", // 优先发布标签 0-普通标签, 1-优先标签
	 * "addBonus":12.56, // 追加佣金
	 * "shareType":"3", // 分享类型
	 * "orderFlag":"0" // 是否看货返款
	 * "goodsList":"[{\"goodsName\":\"商品名字\",\"goodsUrl\":\"商品链接http://\"" 
	 * + ",\"goodsPhoto\":\"商品图片http://\",\"specFlag\":\"0\"" 
	 * + ",\"specDesc\":\"特殊要求文字描述\",\"goodsPrice\":5000.05,\"actualAmt\":4998.56" 
	 * + ",\"buyNum\":10"
	 * + "}]"
	 * }
	 */
	@Transactional
	public MtopResult secondSave(Map<String, Object> par) {
		// Second wizard step: validates the goods input, writes the goods fields onto the task,
		// moves the step forward and replaces the attachment rows. It needs the task, service and
		// extra rows that firstSave created.
		String userId = (String) par.get("userId");
		// task's id
		String id = (String) par.get("id");
		// 商品信息
		String goodsName = (String) par.get("goodsName");
		String goodsUrl = (String) par.get("goodsUrl");
		String goodsPhoto = (String) par.get("goodsPhoto");
		String specFlag = (String) par.get("specFlag");
		String specDesc = (String) par.get("specDesc");
		// Amounts are cast to BigDecimal and buyNum to Integer, so the caller must put exactly
		// those types in the map; a Double or a Long fails the cast.
		BigDecimal goodsPrice = (BigDecimal) par.get("goodsPrice");
		BigDecimal actualAmt = (BigDecimal) par.get("actualAmt");
		Integer buyNum = (Integer) par.get("buyNum");
		String taokePopFlag = (String) par.get("taokePopFlag");
		// 任务信息
		String priorityFlag = (String) par.get("priorityFlag");
		BigDecimal addBonus = (BigDecimal) par.get("addBonus");
		String shareType = (String) par.get("shareType");
		BigDecimal depositAmt = (BigDecimal) par.get("depositAmt");
		BigDecimal tailAmt = (BigDecimal) par.get("tailAmt");
		String orderFlag = (String) par.get("orderFlag");
		// 拍下价
		BigDecimal buyPrice = (BigDecimal) par.get("buyPrice");
		// The spec test passes when either specFlag or specDesc is non-empty. taokePopFlag,
		// addBonus, depositAmt, tailAmt, orderFlag and buyPrice may be missing.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(id) 
				|| StringUtils.isEmpty(goodsName) || StringUtils.isEmpty(goodsUrl) 
				|| (StringUtils.isEmpty(specFlag) && StringUtils.isEmpty(specDesc))
				|| goodsPrice == null || actualAmt == null
				|| StringUtils.isEmpty(shareType) || StringUtils.isEmpty(goodsPhoto) 
				|| StringUtils.isEmpty(priorityFlag) || buyNum == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		
		if (!goodsUrl.startsWith("http://") && !goodsUrl.startsWith("https://")) {
			return MtopResult.of(ExceptionMsgEnum.GOODS_URL_NOT_RIGHT.getMsg(), ExceptionMsgEnum.GOODS_URL_NOT_RIGHT.getCode());
		} 
		
		// 价格不能小于0
		if (goodsPrice.compareTo(BigDecimal.ZERO) < 0 || actualAmt.compareTo(BigDecimal.ZERO) < 0
				|| (addBonus != null && addBonus.compareTo(BigDecimal.ZERO) < 0)
				|| (depositAmt != null && depositAmt.compareTo(BigDecimal.ZERO) < 0)
				|| (tailAmt != null && tailAmt.compareTo(BigDecimal.ZERO) < 0)) {
			// Zero passes for every amount and only negative values fail. A null addBonus,
			// depositAmt or tailAmt is skipped by its own null test.
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(), ExceptionMsgEnum.PRICE_ERROR.getCode());
		}
		
		// 购买件数必须大于0
		if (buyNum <= 0) {
			return MtopResult.of(ExceptionMsgEnum.NUMBER_ERROR.getMsg(), ExceptionMsgEnum.NUMBER_ERROR.getCode());
		}
		
		// Ownership is checked against the stored task's userId. The VIP rule is then applied to
		// the stored taskType, because this step does not receive taskType.
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if (!userId.equals(task.getUserId())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
		}
		// 检查vip
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		// vip 0-非， 1-是
		// 2-收藏, 4-直通车点击, 5-手机收藏, 7-搜索关键字进店, 不允许非vip
		if ("0".equals(assets.getVip())) {
			String taskType = task.getTaskType();
			if ("2".equals(taskType) || "4".equals(taskType) || "5".equals(taskType) || "7".equals(taskType)) {
				return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(), ExceptionMsgEnum.VIP_ERROR.getCode());
			}
		}
		
		task.setGoodsName(goodsName);
		task.setGoodsUrl(goodsUrl);
		task.setGoodsPhoto(goodsPhoto);
		task.setSpecFlag(specFlag);
		task.setSpecDesc(specDesc);
		task.setGoodsPrice(goodsPrice);
		// When main task type is 1 actualAmt is not written; calculateFee also skips the goods
		// cost for that type, so the two stay consistent.
		String mainTaskType = task.getMainTaskType();
		if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
			// 添加商家不存入实付
			task.setActualAmt(actualAmt);
		}
		task.setBuyNum(buyNum);
		task.setTaokePopFlag(taokePopFlag);
		// 定金
		task.setDepositAmt(depositAmt);
		// 尾款
		task.setTailAmt(tailAmt);
		task.setBuyPrice(buyPrice);
		jlMtaskDao.saveOrUpdate(task);
		
		// The service row must already exist from firstSave. The priority flag, bonus, share type
		// and order flag stored here are what calculateFee prices in the fourth step.
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		service.setPriorityFlag(priorityFlag);
		service.setAddBonus(addBonus);
		service.setShareType(shareType);
		service.setOrderFlag(orderFlag);
		jlMtaskDao.saveOrUpdate(service, id);
		
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
		// step holds the furthest step reached and only moves forward, while newStep always
		// records this step. Re-saving step 2 after reaching step 4 leaves step at 4 and sets
		// newStep to 3.
		String stepStr = extr.getStep();
		if (StringUtils.isNotEmpty(stepStr)) {
			Integer step = Integer.parseInt(stepStr);
			// 如果当前步骤小于3 则更新步骤，否则为之前步骤 不变更
			if (step.intValue() < 3) {
				extr.setStep(BizConstant.TASK_STEP_3);
			}
		} else {
			extr.setStep(BizConstant.TASK_STEP_3);
		}
		extr.setNewStep(BizConstant.TASK_STEP_3);
		// 如果追加佣金大于0 则设置setTop 为置顶状态
		if (addBonus != null && addBonus.compareTo(BigDecimal.ZERO) > 0) {
			// setTop is only ever set to "1" here; a later save with no bonus leaves an earlier
			// "1" in place.
			extr.setSetTop("1");
		}
		jlMtaskDao.saveOrUpdate(extr, id);
		
		// 删除原有附加
		jlMtaskDao.deleteAttachByTaskNo(task.getTaskNo());
		// 附加实体list
		List<JlMtaskAttach> list = new ArrayList<JlMtaskAttach>();
		// Attachments are replaced wholesale: the old rows for this taskNo were deleted above, and
		// the list is rebuilt from goodsList with idx giving each item's position from 0.
		String goodsList = (String) par.get("goodsList");
		JSONArray ja = JSON.parseArray(goodsList);
		// The null test on the parsed array lets an absent goodsList leave the task with no
		// attachments instead of failing.
		for (int i = 0; ja != null && i < ja.size(); i++) {
			JSONObject js = ja.getJSONObject(i);
			JlMtaskAttach attach = initJlMtaskAttach(js, task);
			attach.setIdx(i);
			list.add(attach);
		}
		if (list.size() > 0) {
			jlMtaskDao.batchSave(list);
		}
		
		return MtopResult.of(task);
	}
	
	/**
	 * Copies one goodsList entry into a new attachment with a fresh UUID, and takes task number,
	 * category, sub-category and creator from the task. Absent JSON keys become null fields; none
	 * of the URL, price or count checks applied to the main goods run here.
	 */
	private JlMtaskAttach initJlMtaskAttach(JSONObject js, JlMtask task) {
		JlMtaskAttach attach = new JlMtaskAttach();
		String goodsName = js.getString("goodsName");
		String goodsUrl = js.getString("goodsUrl");
		String goodsPhoto = js.getString("goodsPhoto");
		String specFlag = js.getString("specFlag");
		String specDesc = js.getString("specDesc");
		BigDecimal goodsPrice = js.getBigDecimal("goodsPrice");
		BigDecimal actualAmt = js.getBigDecimal("actualAmt");
		Integer buyNum = js.getInteger("buyNum");
		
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
		
		return attach;
	}

	/**
	 * 流程第四个：第三方商品
	 * 
	 * @param par
	 *            参数
	 */
	@Override
	@Transactional
	public MtopResult thridSave(Map<String, Object> par) {
		// Third wizard step: validates the core fields, rewrites the task's publish settings,
		// deletes and rebuilds all its orders and order details, then updates the extra, limit,
		// service and control rows. Apart from the required fields, inputs are stored as given.
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		String searchType = (String) par.get("searchType");
		// 刷单方式
		// 0 售前测评
		// 1 售后测评
		String publishType = (String) par.get("publishType");
		// 发布日期 年月日
		String publishDateStr = (String) par.get("publishDate");
		// 售前刷单标记：测评标志： 0不需要 1需要
		String normalEvalFlag = (String) par.get("normalEvalFlag");
		// 售前刷单次数,处理信息
		String normalEvalInfo = (String) par.get("normalEvalInfo");
		// 关键词刷单标记：测评标志： 0不需要 1需要
		String keywordEvalFlag = (String) par.get("keywordEvalFlag");
		// 关键词测评：关键字
		String keywordsInfo = (String) par.get("keywordsInfo");
		// 关键词测评：处理信息
		String keywordEvalInfo = (String) par.get("keywordEvalInfo");
		// 图片测评标记：测评标志： 0不需要 1需要
		String photoEvalFlag = (String) par.get("photoEvalFlag");
		// 图片测评信息
		String photoEvalInfo = (String) par.get("photoEvalInfo");

		// 编辑测评标记：测评标志： 0不需要 1需要
		String wordEvalFlag = (String) par.get("wordEvalFlag");
		// 编辑测评信息
		String wordEvalInfo = (String) par.get("wordEvalInfo");

		String chatFlag = (String) par.get("chatFlag");
		// 排序方式
		String sortType = (String) par.get("sortType");

		Integer receiverNum = (Integer) par.get("receiverNum");
		String location = (String) par.get("location");
		String remark = (String) par.get("remark");

		// 商品价格范围
		BigDecimal startPrice = (BigDecimal) par.get("startPrice");
		BigDecimal endPrice = (BigDecimal) par.get("endPrice");
		// 最低销量要求
		Integer salesNum = (Integer) par.get("salesNum");
		String goodsPosition = (String) par.get("goodsPosition");

		// 重复下单：区间的差为天数，如果为0，表示不区分
		String repeatType = (String) par.get("repeatType");

		// 会员等级 ： 1、钻 2、皇 3、冠
		String memberLevel = (String) par.get("memberLevel");

		// 淘宝天猫风险值 ：1、红 2、黄

		String naughtyValue = (String) par.get("naughtyValue");
		// 省份标志
		String provinceFlag = (String) par.get("provinceFlag");
		// 省份信息
		String provinceInfo = (String) par.get("provinceInfo");
		// 性别 0 无要求 1 男 2女
		String gender = (String) par.get("gender");

		String ageRange = (String) par.get("ageRange");
		// 消费水平 1低 2 中 3 高
		String costType = (String) par.get("costType");

		// 购物偏好标志
		String preferFlag = (String) par.get("preferFlag");
		// 购物偏好
		String preferInfo = (String) par.get("preferInfo");

		// totalNum, receiverNum and salesNum are cast to Integer. totalNum is the number of task
		// runs that calculateFee multiplies most fees by.
		Integer totalNum = (Integer) par.get("totalNum");
		String depthBrowseFlag = (String) par.get("depthBrowseFlag");
		// 话术：话题
		String topic = (String) par.get("topic");
		// 话术：参考答案
		String answer = (String) par.get("answer");
		// 竞品比较
		String compInfo = (String) par.get("compInfo");
		// 淘宝口令
		String taoPassInfo = (String) par.get("taoPassInfo");
		String browseFlag = (String) par.get("browseFlag");
		String collFlag = (String) par.get("collFlag");
		String attenFlag = (String) par.get("attenFlag");
		String cartFlag = (String) par.get("cartFlag");
		// 发货日期
		String payDate = (String) par.get("payDate");
		// 发货省份
		String province = (String) par.get("province");
		// 发货城市
		String city = (String) par.get("city");
		String buyType = (String) par.get("buyType");
		String merryFlag = (String) par.get("merryFlag");

		// Only userId, id, publishType, sortType and totalNum are required; when any is missing,
		// the else branch at the end returns PARAM_IS_NULL.
		if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(id)
				&& !StringUtils.isEmpty(publishType) && !StringUtils.isEmpty(sortType) && totalNum != null) {
			if (totalNum <= 0) {
				return MtopResult.of(ExceptionMsgEnum.NUMBER_ERROR.getMsg(), ExceptionMsgEnum.NUMBER_ERROR.getCode());
			}

			// 是否vip 1 是 0不是
			SysUserAssets ua = sysUserDao.queryUserAssetsById(userId);
			// 判断是否vip.
			if ("0".equals(ua.getVip()) && 
					("1".equals(repeatType) || "1".equals(depthBrowseFlag) || "1".equals(provinceFlag)
							|| "1".equals(gender) || "1".equals(preferFlag))) {
				// Non-VIP users are rejected when repeat limits, depth browsing, province, gender
				// or preference limits are set to "1". The gender test compares with "1" only,
				// while calculateFee charges a gender fee for any non-blank value other than "0".
				return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(), ExceptionMsgEnum.VIP_ERROR.getCode());
			}

			JlMtask task = jlMtaskDao.queryTaskById(id);
			if (!userId.equals(task.getUserId())) {
				return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
			}
			task.setSearchType(searchType);
			String taskType = task.getTaskType();
			// Task type "3" gets PUBLISH_TYPE_1 whatever was sent, and the overridden value also
			// steers the one-detail-per-order branch below.
			if ("3".equals(taskType)) {
				publishType = BizConstant.PUBLISH_TYPE_1;
			}
			task.setPublishType(publishType);

			// publishDate is parsed as yyyy-MM-dd. The same string is later joined with each
			// order's HH:mm times to build that order's start and end.
			task.setPublishDate(DateHelper.parseDate(publishDateStr, "yyyy-MM-dd"));

			task.setTotalNum(totalNum);
			// contains is a substring test on the literal "2,4,5,8", so the single-digit types 2,
			// 4, 5 and 8 take the supplied payDate; every other type, or a blank payDate, copies
			// publishDate.
			if (StringUtils.isNotEmpty(payDate) && "2,4,5,8".contains(taskType)) {
				task.setPayDate(DateHelper.parseDate(payDate, "yyyy-MM-dd"));
			} else {
				task.setPayDate(task.getPublishDate());
			}
			jlMtaskDao.saveOrUpdate(task);

			// Orders and details for this taskNo are deleted before the rebuild, so each save
			// replaces rather than appends. Because createOrder fetches a new number each time,
			// order numbers change on every save.
			String taskNo = task.getTaskNo();

			// 先删除
			jlMtaskOrderDao.deleteOrderByTaskNo(taskNo);
			// 删除订单详情
			jlMtaskOrderDao.deleteOrderDetailByTaskNo(taskNo);

			// One list collects the orders and the other their details. Every branch below appends
			// to them, and each list is saved in a single batch at the end.
			List<JlMtaskOrder> list = new ArrayList<>();
			List<JlMtaskOrderDetail> lst = new ArrayList<>();

			// 售后测评
			if (BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
				// For main task type 1, orders come from normalEvalInfo whatever normalEvalFlag
				// says, and each becomes ORDER_TYPE_5; calculateFee later finds them by that type
				// to write member shares.
				JSONArray ja = JSON.parseArray(normalEvalInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject js = ja.getJSONObject(i);
					JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr, task.getMainTaskType());
					order.setOrderType(BizConstant.ORDER_TYPE_5);
					list.add(order);
					// Publish type 1 keeps one detail holding the order's full quantity. Any other
					// publish type splits the order into one detail per unit through
					// getOrderDetailList.
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}
				}
			}

			// 售前刷单
			if ("1".equals(normalEvalFlag)) {
				if ("7".equals(taskType)) {
					// Task type "7" reads taoPassInfo as one object with orgTaoPass, num,
					// startTime, endTime and a numList array, instead of the normalEvalInfo array
					// used by other types.
					JSONObject js = JSON.parseObject(taoPassInfo);
					// 淘口令
					String taoPass = js.getString("orgTaoPass");
					Integer num = js.getInteger("num");
					// 开始时间
					String startTime = js.getString("startTime");
					// 结束时间
					String endTime = js.getString("endTime");

					// The first order carries the pass as its search keyword, with showFlag "1",
					// idx 0 and details in status "0".
					JlMtaskOrder order = this.createOrder(taoPass, num, "1", 0, startTime, endTime, userId, taskNo,
							publishDateStr, task.getMainTaskType());
					order.setOrderType(BizConstant.ORDER_TYPE_0);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						// 方式2
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}

					// Each numList entry adds an order with an empty keyword, showFlag "0", idx 1,
					// 2 and so on, and details in status "1", all within the pass order's time
					// window; numList [3,2] adds two orders of 3 and 2 units.
					JSONArray ja = js.getJSONArray("numList");
					for (int i = 0; i < ja.size(); i++) {
						Integer number = ja.getInteger(i);

						order = this.createOrder("", number, "0", i + 1, startTime, endTime, userId, taskNo,
								publishDateStr, task.getMainTaskType());
						order.setOrderType(BizConstant.ORDER_TYPE_0);
						list.add(order);
						if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
							JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(),
									order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "1");
							lst.add(dtl);
						} else {
							// 方式2
							List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo,
									order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(),
									userId, "1");
							lst.addAll(orderDtlLst);
						}

					}

				} else {
					// Other task types read normalEvalInfo as an array of order objects, each
					// turned into an ORDER_TYPE_0 order by the JSON createOrder.
					JSONArray ja = JSON.parseArray(normalEvalInfo);
					for (int i = 0; i < ja.size(); i++) {
						JSONObject js = ja.getJSONObject(i);
						JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr,
								task.getMainTaskType());
						order.setOrderType(BizConstant.ORDER_TYPE_0);
						list.add(order);
						if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
							JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(),
									order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
							lst.add(dtl);
						} else {
							// 方式2
							List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo,
									order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(),
									userId, "0");
							lst.addAll(orderDtlLst);
						}

					}
				}

			}

			// 关键词测评
			if ("1".equals(keywordEvalFlag)) {
				// Each keyword order gets the whole keywordsInfo string rather than a per-order
				// value, and becomes ORDER_TYPE_1. calculateFee prices this type by the sum of its
				// order quantities.
				JSONArray ja = JSON.parseArray(keywordEvalInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject js = ja.getJSONObject(i);
					JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr, task.getMainTaskType());
					order.setKeywordInfo(keywordsInfo);
					order.setOrderType(BizConstant.ORDER_TYPE_1);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						// 方式2
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}
				}
			}

			// 图片测评
			if ("1".equals(photoEvalFlag)) {
				// Photo orders become ORDER_TYPE_2; like keyword orders, calculateFee prices them
				// by their summed quantities rather than by totalNum.
				JSONArray ja = JSON.parseArray(photoEvalInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject js = ja.getJSONObject(i);
					JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr, task.getMainTaskType());
					order.setOrderType(BizConstant.ORDER_TYPE_2);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						// 方式2
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}
				}

			}

			// 编辑测评
			if ("1".equals(wordEvalFlag)) {
				// Word orders become ORDER_TYPE_3, which calculateFee prices the same way, by
				// summed order quantities.
				JSONArray ja = JSON.parseArray(wordEvalInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject js = ja.getJSONObject(i);
					JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr, task.getMainTaskType());
					order.setOrderType(BizConstant.ORDER_TYPE_3);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						// 方式2
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}
				}

			}

			// 批量保存
			if (list.size() > 0) {
				// The batch calls are skipped on empty lists, so a task with no order source
				// enabled ends this step with no orders at all after the delete above.
				jlMtaskOrderDao.batchSave(list);
			}
			if (lst.size() > 0) {
				jlMtaskOrderDao.batchSaveOrderDetail(lst);
			}

			// The extra row must exist from firstSave. Price range, location, receiver count,
			// remark, sales number, sort type and buy type are overwritten with the inputs, nulls
			// included.
			JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
			extr.setGoodsPriceStart(startPrice);
			extr.setGoodsPriceEnd(endPrice);
			extr.setLocation(location);
			extr.setReceiverNum(receiverNum);
			extr.setRemark(remark);
			extr.setSalesNum(salesNum);
			extr.setSortType(sortType);

			extr.setBuyType(buyType);

			// Same forward-only rule as the second step: step rises to 4 only when lower or blank,
			// while newStep is set to 4 every time.
			String stepStr = extr.getStep();
			if (StringUtils.isNotEmpty(stepStr)) {
				Integer step = Integer.parseInt(stepStr);
				if (step < 4) {
					extr.setStep(BizConstant.TASK_STEP_4);
				}
			} else {
				extr.setStep(BizConstant.TASK_STEP_4);
			}

			extr.setNewStep(BizConstant.TASK_STEP_4);
			extr.setGoodsPosition(goodsPosition);

			extr.setProvince(province);
			extr.setCity(city);

			jlMtaskDao.saveOrUpdate(extr, id);

			// The limit row is first created here when absent. fourthSave reads it without a null
			// check, so this step has to run before the fourth one.
			JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);
			if (limit == null) {
				limit = new JlMtaskLimit();
				limit.setTaskNo(taskNo);
				limit.setCreateBy(userId);
				limit.setCreateDate(new Date());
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

			// The flags and JSON strings stored on the service row are what calculateFee prices
			// and what getThridTaskInfo later parses back for the page.
			JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
			service.setChatFlag(chatFlag);
			service.setNormalEvalFlag(normalEvalFlag);
			service.setNormalEvalInfo(normalEvalInfo);
			service.setKeywordEvalFlag(keywordEvalFlag);
			service.setKeywordInfo(keywordsInfo);
			// 关键词采集信息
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

			service.setBrowseFlag(browseFlag);
			service.setCollFlag(collFlag);
			service.setAttenFlag(attenFlag);
			service.setCartFlag(cartFlag);

			jlMtaskDao.saveOrUpdate(service, id);

			// The control row reduces each limit to "0" or "1": a blank or "0" input gives "0" and
			// anything else gives "1", so a memberLevel of "3" sets memberFlag to "1".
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

			if (StringUtils.isEmpty(repeatType) || "0".equals(repeatType)) {
				control.setRepeatFlag("0");
			} else {
				control.setRepeatFlag("1");
			}
			if (StringUtils.isEmpty(memberLevel) || "0".equals(memberLevel)) {
				control.setMemberFlag("0");
			} else {
				control.setMemberFlag("1");
			}
			if (StringUtils.isEmpty(naughtyValue) || "0".equals(naughtyValue)) {
				control.setPlatValueFlag("0");
			} else {
				control.setPlatValueFlag("1");
			}
			if (StringUtils.isEmpty(provinceFlag) || "0".equals(provinceFlag)) {
				control.setProvinceFlag("0");
			} else {
				control.setProvinceFlag("1");
			}
			if (StringUtils.isEmpty(gender) || "0".equals(gender)) {
				control.setGenderFlag("0");
			} else {
				control.setGenderFlag("1");
			}
			if (StringUtils.isEmpty(ageRange) || "0".equals(ageRange)) {
				control.setAgeFlag("0");
			} else {
				control.setAgeFlag("1");
			}
			if (StringUtils.isEmpty(costType) || "0".equals(costType)) {
				control.setCostFlag("0");
			} else {
				control.setCostFlag("1");
			}
			if (StringUtils.isEmpty(preferFlag) || "0".equals(preferFlag)) {
				control.setPreferFlag("0");
			} else {
				control.setPreferFlag("1");
			}

			jlMtaskDao.saveOrUpdate(control, id);

			return MtopResult.of(task);
		} else {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
	}
    
    /**
     * Splits one order into num details of one unit each, spacing their start times evenly from
     * startTime, while every detail keeps the order's endTime. For 10:00 to 12:00 and num 4,
     * interval is 7,200,000 / 4 = 1,800,000 ms, giving starts at 10:00, 10:30, 11:00 and 11:30.
     * num must be positive, since zero makes the long division throw ArithmeticException; the
     * interval is truncated to whole milliseconds and held in an int.
     */
    private List<JlMtaskOrderDetail> getOrderDetailList(String taskNo,String orderNo,Integer num,Date startTime,Date endTime,String userId,String status){
    	List<JlMtaskOrderDetail> list = new ArrayList<>();
    	long second = endTime.getTime()-startTime.getTime();
    	int interval = (int) (second/num);
    	Calendar c = Calendar.getInstance();
    	c.setTime(startTime);
    	for(int i=0;i<num;i++){
    		// The first detail starts exactly at startTime; each later one adds one interval to
    		// the running calendar, so the last start stays before endTime.
    		if(i>0) {
    			c.add(Calendar.MILLISECOND, interval);
    		}
    		Date startDate = c.getTime();
    		JlMtaskOrderDetail dtl = createOrderDtl(taskNo,orderNo,1,startDate,endTime,userId,status);
    		list.add(dtl);
    	}
    	return list;
    }
    
    /**
     * Builds a detail with a fresh UUID whose leftNum starts equal to orderNum, with isExtr "0"
     * and version 0. The status is passed through; thridSave uses "0" or "1".
     */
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

    /**
     * Builds the order for the tao-pass case. orderNum and leftNum both start at num and finishNum
     * at 0, and the pass becomes the search keyword. Start and end are publishDateStr joined with
     * the HH:mm times and parsed as yyyy-MM-dd HH:mm, so times 09:00 and 18:00 give that day's
     * 09:00 and 18:00.
     */
    private JlMtaskOrder createOrder(String taoPass,Integer num,String showFlag,int idx,
    		String startTime,String endTime,String userId,String taskNo,String publishDateStr,String mainTaskType) {
        // Orders of main task type 1 are numbered with the BR prefix and all others with BD; apart
        // from the prefix, the arguments match those used for task numbers.
        String prefix = "BD";
        if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
            prefix = "BR";
        }
        MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"),
                "2", 5, prefix);
        String orderNo = (String) result.getData();
        if (StringUtils.isEmpty(orderNo)) {
            // 单号服务未返回时本地生成
            orderNo = getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
        }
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

    /**
     * Builds an order from one JSON entry, reading keyword, keyword2, codePhoto, num, startTime,
     * endTime, photos, content and enterDesc; absent keys become null fields. It sets showFlag "1"
     * and version 0, and builds start and end the same way as the tao-pass variant.
     */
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
        if (StringUtils.isEmpty(orderNo)) {
            // 单号服务未返回时本地生成
            orderNo = getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
        }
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
		
		// Fourth wizard step: stores the remaining service and limit flags, rebuilds questions and
		// messages, updates the control row and then prices the task through calculateFee.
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
		
		
		
		// Only userId and id are required here; every flag may be blank, and blank is treated as
		// off by the control row and by calculateFee.
		if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(id)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		// Non-VIP users are rejected when credit, open, newcomer, question, receive or county
		// options are set to "1".
		if("0".equals(assets.getVip()) && ("1".equals(creditFlag) || "1".equals(openFlag) || "1".equals(newcomerFlag)
				|| "1".equals(quesFlag) || "1".equals(receiveFlag) || "1".equals(countyFlag))) {
			return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(),ExceptionMsgEnum.VIP_ERROR.getCode());
		}
		
		// The user is loaded for calculateFee, whose agentId chooses between seller and agent
		// prices and selects which charge configs are read.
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
		// Ownership is checked only after the step values were changed in memory; returning here
		// skips the save, so nothing reaches the database.
		if (!userId.equals(jlMtaskDao.queryTaskById(id).getUserId())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
		}
		jlMtaskDao.saveOrUpdate(extr, id);
		
		// These service changes are not saved yet: calculateFee also writes bounty fields onto
		// this same object, and the single save after it stores both.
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
		
		// The limit row must already exist from thridSave, since it is read without a null check.
		JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);
		limit.setOpenFlag(openFlag);
		limit.setNewcomerFlag(newcomerFlag);
		limit.setCountyFlag(countyFlag);
		jlMtaskDao.saveOrUpdate(limit, id);
		// The task is read again for its taskNo and for calculateFee, which needs its totals,
		// type, platform, show type and id.
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String taskNo = task.getTaskNo();
		jlMtaskDao.deleteQuestionByTaskNo(taskNo);
		jlMtaskDao.deleteMsgByTaskNo(taskNo);
		List<JlMtaskQuestion> list = new ArrayList<>();
		// quesInfo holds an array of objects with type, question and answer; each becomes a
		// question row in status QUES_STATUS_0.
		if("1".equals(quesFlag)) {
			JSONArray ja = JSON.parseArray(quesInfo);
			for(int i=0;i<ja.size();i++) {
				JSONObject js = ja.getJSONObject(i);
				JlMtaskQuestion ques = createQues(js,userId,taskNo);
				list.add(ques);
			}
		}
		if(list.size()>0) {
			jlMtaskDao.saveQues(list);
		}
		List<JlMtaskMsg> ls = new ArrayList<>();
		// msgInfo holds an array of plain strings, and each string becomes one message row.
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
		
		
		// The two sizes are the numbers of question and message rows just built; calculateFee
		// charges those two services per item instead of per task run, so 3 questions at a unit of
		// 1.00 cost 3.00.
		calculateFee(task, service, limit, user, list.size(), ls.size());
		// Saved after calculateFee so the bounty amounts it set on the service are stored together
		// with this step's flags.
		jlMtaskDao.saveOrUpdate(service, id);
		return MtopResult.of(task);
	}

	/**
	 * Builds one message row with a fresh UUID and status QUES_STATUS_0, the same initial status
	 * questions get.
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
     * @Description: 计算任务费用
     */
    private void calculateFee(JlMtask jlMtask, JlMtaskSrv jlMtaskSrv, JlMtaskLimit jlMtaskLimit, SysUser user, int quesNum, int msgNum) {
        // Builds the task's cost row: goods cost, readable added-service lines, seller and
        // platform totals, platform service and express fees, and the grand total. Along the way
        // it sums the member-level shares and writes them onto the task's orders. The old cost row
        // is deleted first, so each run recomputes from scratch instead of adding to an earlier
        // result.
        jlMtaskDao.deleteCostById(jlMtask.getId());
        //任务费用


        JlMtaskCost cost = new JlMtaskCost();

        //获取主商品费用信息以及具体商品信息
        List<String> goodsFeeInfos = new ArrayList<String>();
        // totalNum counts task runs and buyNum counts units per run. Both are unboxed into
        // BigDecimal below, so they must be non-null when goods are costed.
        Integer totalNum = jlMtask.getTotalNum();
        Integer buyNum = jlMtask.getBuyNum();
        String taskNo = jlMtask.getTaskNo();
        String mainTaskType = jlMtask.getMainTaskType();
        // Goods are costed only when main task type is not 1. For type 1 totalGoodsFee stays null
        // and is treated as zero in the grand total.
        if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
            // 非无线搜
            BigDecimal goodsPrice = jlMtask.getActualAmt();
            String goodsFeeInfo = "主商品：￥" + goodsPrice + "*" + totalNum + "*" + buyNum;
            // goodsFee is price × runs × units: actualAmt 10.00, totalNum 5 and buyNum 2 give
            // 100.00, while totalGoodsPrice, the cost of one run, is 20.00.
            BigDecimal goodsFee = goodsPrice.multiply(new BigDecimal(totalNum)).multiply(new BigDecimal(buyNum));
            goodsFeeInfos.add(goodsFeeInfo);

            BigDecimal totalGoodsPrice = goodsPrice.multiply(new BigDecimal(buyNum));


            //获取附加商品费用信息
            List<JlMtaskAttach> ls = jlMtaskDao.queryAttachByTaskNo(taskNo);
            int i = 1;
            for (JlMtaskAttach jlMtaskAttach : ls) {
                Integer num = jlMtaskAttach.getBuyNum();
                BigDecimal price = jlMtaskAttach.getActualAmt();
                goodsFeeInfo = "附加商品（" + i + "）：￥" + price + "*" + totalNum + "*" + num;
                BigDecimal fee = price.multiply(new BigDecimal(totalNum)).multiply(new BigDecimal(num));
                goodsFee = goodsFee.add(fee);
                totalGoodsPrice = totalGoodsPrice.add(price.multiply(new BigDecimal(num)));
                goodsFeeInfos.add(goodsFeeInfo);
                i++;
            }
            String goodsFeeInfoStr = JSON.toJSONString(goodsFeeInfos);
            // goodsPrice on the cost is the price of one run, which the base brokerage lookup
            // below passes to the config query as price.
            cost.setGoodsPrice(totalGoodsPrice);
            cost.setGoodsNum(totalNum);
            cost.setTotalGoodsFee(goodsFee);
            cost.setTotalGoodsFeeInfo(goodsFeeInfoStr);
        }

        cost.setTaskNo(taskNo);

        // agentFlag "0" means the user's agent is the platform agent, which selects seller prices;
        // any other agent selects agent prices.
        String agentFlag = "0";
        String agentId = user.getAgentId();
        if (!BizConstant.PLATRFORM_AGENT_ID.equals(agentId)) {
            agentFlag = "1";
        }

        //获取增值服费用信息
        String platform = jlMtask.getPlatform();
        // totalSellerBrokerage sums unit price × count for each service and becomes the
        // added-service charge. totalBrokerage sums unit prices only, totalPlatformBrokerage sums
        // per-unit platform shares, and the three member totals sum per-unit member rates.
        BigDecimal totalSellerBrokerage = BigDecimal.ZERO;
        BigDecimal totalPlatformBrokerage = BigDecimal.ZERO;
        BigDecimal svipBrokerage = BigDecimal.ZERO;
        BigDecimal vipBrokerage = BigDecimal.ZERO;
        BigDecimal normalBrokerage = BigDecimal.ZERO;
        BigDecimal totalBrokerage = BigDecimal.ZERO;


        // Each priced service appends one readable line here; the list is stored as a JSON string
        // in addServiceInfo.
        List<String> addedFees = new ArrayList<String>();
        //传统浏览和快速浏览的分类-默认传统浏览
        String showType = jlMtask.getShowType();
        // configType "1" for SHOW_TYPE_4 tasks and "0" otherwise; every charge config read below
        // is filtered by it.
        String configType = "0";
        if (BizConstant.SHOW_TYPE_4.equals(showType)) {
            configType = "1";
        }
        Map<String, Object> taskTypeMap = getTaskTypeMap();
        // The key joins main type, platform and task type, so "0_1_5" maps to item "51";
        // combinations missing from getTaskTypeMap add no task-type fee.
        String tmpKey = jlMtask.getMainTaskType() + "_" + platform + "_" + jlMtask.getTaskType();

        String tmpItem = (String) taskTypeMap.get(tmpKey);

        if (StringUtils.isNotEmpty(tmpItem)) {
            // The dictionary label names the fee line. It is read without a null check, so every
            // combination in getTaskTypeMap needs a matching dictionary entry.
            SysDict dict = SysCacheUtils.getDict("task_type_" + jlMtask.getMainTaskType() + "_" + platform, "value", jlMtask.getTaskType());

            // This lookup goes to the database with brokerageType "1" rather than to the preloaded
            // list used for most services below.
            Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, jlMtask.getMainTaskType(), platform, "1", tmpItem, null, agentId);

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

        // The base brokerage applies only to main task type 0. It queries brokerageType "0" and
        // item "0", and passes the per-run goods price as the price key.
        if (BizConstant.MIAN_TASK_TYPE_0.equals(jlMtask.getMainTaskType())) {//淘宝任务
            Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, jlMtask.getMainTaskType(), platform, "0", "0", cost.getGoodsPrice(), agentId);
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
            // baseBrokerage stores the unit price, not the unit × totalNum amount added to the
            // seller total.
            cost.setBaseBrokerage(brokerage);
        }

        //浏览费用
        Map<String, Object> par = new HashMap<>();
        // This charge config list uses brokerageType "1". The in-memory getBrokerageInfo searches
        // it by item code for every remaining service except browsing.
        par.put("taskType", jlMtask.getMainTaskType());
        par.put("agentId", user.getAgentId());
        par.put("configType", configType);
        par.put("brokerageType", "1");
        par.put("platform", platform);
        List<JlChargeConfig> lst = jlChargeConfigDao.queryChargeConfigList(par);
        String browseFlag = jlMtaskSrv.getBrowseFlag();
        if ("1".equals(browseFlag)) {
            // Browsing is the one add-on read from the database with brokerageType "0" instead of
            // from the preloaded list; queryTaskDtl and initThridPage read its price the same way.
            Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, jlMtask.getMainTaskType(), platform, "0", "38", null, agentId);
            String browseInfo = "浏览费用（元）:";
            browseInfo += map.get("sellerBroInfo");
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
            addedFees.add(browseInfo);
        }
        String collFlag = jlMtaskSrv.getCollFlag();
        if ("1".equals(collFlag)) {
            // Each following add-on repeats one pattern: look up its item, append "label
            // ￥unit*count", add unit × count to the seller total, and add the unit, platform share
            // and member rates to their totals. A unit of 0.50 with totalNum 5 adds 2.50 to
            // totalSellerBrokerage and 0.50 to totalBrokerage.
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "39", agentFlag);
            String collInfo = "收藏商品费用（元）:";
            collInfo += map.get("sellerBroInfo");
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
            addedFees.add(collInfo);
        }
        String attenFlag = jlMtaskSrv.getAttenFlag();
        if ("1".equals(attenFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "40", agentFlag);
            String attenInfo = "关注店铺费用（元）:";
            attenInfo += map.get("sellerBroInfo");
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
            addedFees.add(attenInfo);
        }
        String cartFlag = jlMtaskSrv.getCartFlag();
        if ("1".equals(cartFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "41", agentFlag);
            String cartInfo = "商品加购费用（元）:";
            cartInfo += map.get("sellerBroInfo");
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
            addedFees.add(cartInfo);
        }
        String orderFlag = jlMtaskSrv.getOrderFlag();
        if ("1".equals(orderFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "61", agentFlag);
            String orderInfo = "竞品拍下费用（元）:";
            orderInfo += map.get("sellerBroInfo");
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
            addedFees.add(orderInfo);
        }


        //优先审核
        String priorityFlag = jlMtaskSrv.getPriorityFlag();
        // Priority review is priced for a count of 1, so it costs the unit price once per task
        // whatever totalNum is. It adds only to the seller total and to firstReviewFee, not to
        // totalBrokerage, the platform total or any member share.
        if ("1".equals(priorityFlag)) {
            //优先审核非次数计费
            Map<String, Object> map = getBrokerageInfo(1, lst, "1", agentFlag);
            String priorityInfo = "优先审核费用（元）:";
            BigDecimal sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
            totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
            BigDecimal brokerage = (BigDecimal) map.get("brokerage");
            priorityInfo += "￥" + brokerage + "元" + "/次";
            addedFees.add(priorityInfo);
            cost.setFirstReviewFee(brokerage);
        }

        //优先展示加赏
        BigDecimal addBonus = jlMtaskSrv.getAddBonus();
        // The bonus is a per-run amount: the seller total grows by addBonus × totalNum, while this
        // item's member rates are multiplied by addBonus. With addBonus 3.00, totalNum 5 and an
        // svip rate of 0.5, the charge is 15.00 and the svip share grows by 1.50; totalBrokerage
        // is left as it was.
        if (addBonus != null && addBonus.signum() > 0) {
            String addBousInfo = "优先展示加赏费用（元）:￥" + addBonus + "*" + totalNum;
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "2", agentFlag);

            BigDecimal svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
            BigDecimal vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
            BigDecimal normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
            BigDecimal platformBrokerage = (BigDecimal) map.get("platformBrokerage");

            BigDecimal sellerBrokerage = addBonus.multiply(new BigDecimal(totalNum));
            // platformBrokerage is the svip rate × 1.1 from getBrokerageInfo, so the platform
            // share added here is svip rate × 1.1 × addBonus.
            totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage.multiply(addBonus));
            totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);


            //会员加赏计费
            BigDecimal svipAddbous = svipBrokerageTmp.multiply(addBonus);
            BigDecimal vipAddbous = vipBrokerageTmp.multiply(addBonus);
            BigDecimal norAddbous = normalBrokerageTmp.multiply(addBonus);

            svipBrokerage = svipBrokerage.add(svipAddbous);
            vipBrokerage = vipBrokerage.add(vipAddbous);
            normalBrokerage = normalBrokerage.add(norAddbous);

            addedFees.add(addBousInfo);

            // The three bounty amounts go onto the service object, which fourthSave saves after
            // this method returns.
            jlMtaskSrv.setNorBounty(norAddbous);
            jlMtaskSrv.setSvipBounty(svipAddbous);
            jlMtaskSrv.setVipBounty(vipAddbous);
        }

        // getMap turns dictionary values into charge item codes; share type "2", for instance,
        // maps to item "43".
        Map<String, Object> mp = getMap();
        String shareType = jlMtaskSrv.getShareType();
        // Share type "0" or blank is free. A share type absent from shareItem gives a null item,
        // so no config matches and the line shows a zero fee.
        if (!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
            //商品分享
            Map<String, Object> tmp = (Map) mp.get("shareItem");
            String item = (String) tmp.get(shareType);
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, item, agentFlag);
            String shareInfo = "分享任务费用（元）:";
            shareInfo += map.get("sellerBroInfo");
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
            addedFees.add(shareInfo);
        }

        //重复购买限制
        String repeatType = jlMtaskLimit.getRepeatType();
        // Repeat types map through repeatItem, so "1" is priced as item "6"; "0" or blank adds
        // nothing.
        if (!"0".equals(repeatType) && StringUtils.isNotEmpty(repeatType)) {
            Map<String, Object> tmp = (Map) mp.get("repeatItem");
            String item = (String) tmp.get(repeatType);
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, item, agentFlag);
            String repeatInfo = "重复购买费用（元）:";
            repeatInfo += map.get("sellerBroInfo");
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
            addedFees.add(repeatInfo);
        }

        //等级限制
        String member = jlMtaskLimit.getMemberLevel();
        // Platforms "0" and "1" use taoMemberItem and platform "2" uses jdMemberItem. Platform "4"
        // and any other platform leave key empty, so the lookup finds no item and the line is
        // added with a zero fee.
        if (StringUtils.isNotEmpty(member) && !"0".equals(member)) {
            String key = "";
            //淘宝等级
            if ("0".equals(platform) || "1".equals(platform)) {
                key = "taoMemberItem";
            } //京东等级
            else if ("2".equals(platform)) {
                key = "jdMemberItem";
            } //拼多多等级
            else if ("4".equals(platform)) {

            }
            Map<String, Object> tmp = (Map) mp.get(key);
            String item = tmp == null ? null : (String) tmp.get(member);
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, item, agentFlag);
            String memberInfo = "等级限制费用（元）:";
            memberInfo += map.get("sellerBroInfo");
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
            addedFees.add(memberInfo);
        }
        //淘气值限制
        String naughtyValue = jlMtaskLimit.getNaughtyValue();
        // Same platform split as the member level. For platforms other than "0", "1" and "2" both
        // key and label prefix stay empty, so the line holds only the ￥0*n text.
        if (StringUtils.isNotEmpty(naughtyValue) && !"0".equals(naughtyValue)) {
            String naughtyValueInfo = "";
            String key = "";
            //淘宝
            if ("0".equals(platform) || "1".equals(platform)) {
                key = "taoValueItem";
                naughtyValueInfo = "淘气值限制费用（元）:";
            } //京东
            else if ("2".equals(platform)) {
                key = "jdValueItem";
                naughtyValueInfo = "京享值限制费用（元）:";
            } //拼多多
            else if ("4".equals(platform)) {

            }
            Map<String, Object> tmp = (Map) mp.get(key);
            String item = tmp == null ? null : (String) tmp.get(naughtyValue);
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, item, agentFlag);
            naughtyValueInfo += map.get("sellerBroInfo");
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
            addedFees.add(naughtyValueInfo);
        }
        //深度浏览费用
        String depthBrowseFlag = jlMtaskSrv.getDepthBrowseFlag();
        if ("1".equals(depthBrowseFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "37", agentFlag);
            String depthInfo = "深度浏览费用（元）:";
            depthInfo += map.get("sellerBroInfo");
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
            addedFees.add(depthInfo);
        }
        //区域限制费用
        String provinceFlag = jlMtaskLimit.getProvinceFlag();
        // Province and preference limits are charged only when their flag is exactly "1", while
        // gender, cost type, age range, marriage, open and receive options are charged for any
        // non-blank value other than "0".
        if ("1".equals(provinceFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "28", agentFlag);
            String provinceInfo = "区域限制费用（元）:";
            provinceInfo += map.get("sellerBroInfo");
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
            addedFees.add(provinceInfo);
        }
        //性别限制费用
        String gender = jlMtaskLimit.getGender();
        if (!"0".equals(gender) && StringUtils.isNotEmpty(gender)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "29", agentFlag);
            String genderInfo = "性别限制费用（元）:";
            genderInfo += map.get("sellerBroInfo");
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
            addedFees.add(genderInfo);
        }
        //消费能力限制费用
        String costType = jlMtaskLimit.getCostType();
        if (!"0".equals(costType) && StringUtils.isNotEmpty(costType)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "30", agentFlag);
            String costInfo = "消费能力限制费用（元）:";
            costInfo += map.get("sellerBroInfo");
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
            addedFees.add(costInfo);
        }
        //年龄限制费用
        String ageRange = jlMtaskLimit.getAgeRange();
        if (!"0".equals(ageRange) && StringUtils.isNotEmpty(ageRange)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "31", agentFlag);
            String ageInfo = "年龄限制费用（元）:";
            ageInfo += map.get("sellerBroInfo");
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
            addedFees.add(ageInfo);
        }
        //婚姻状况限制费用
        String merryFlag = jlMtaskLimit.getMerryFlag();
        if (!"0".equals(merryFlag) && StringUtils.isNotEmpty(merryFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "72", agentFlag);
            String merryInfo = "婚姻状况限制费用（元）:";
            merryInfo += map.get("sellerBroInfo");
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
            addedFees.add(merryInfo);
        }
        //目录标签限制费用
        String preferFlag = jlMtaskLimit.getPreferFlag();
        if ("1".equals(preferFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "32", agentFlag);
            String preferInfo = "目类标签限制费用（元）:";
            preferInfo += map.get("sellerBroInfo");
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
            addedFees.add(preferInfo);
        }
        //开通花呗费用
        String openFlag = jlMtaskLimit.getOpenFlag();
        if (!"0".equals(openFlag) && StringUtils.isNotEmpty(openFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "33", agentFlag);
            String openInfo = "需要开通花呗/白条/白富美费用（元）:";
            openInfo += map.get("sellerBroInfo");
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
            addedFees.add(openInfo);
        }
        //村淘账号限制费用
        String countyFlag = jlMtaskLimit.getCountyFlag();
        if ("1".equals(countyFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "64", agentFlag);
            String countyInfo = "村淘账号限制费用（元）:";
            countyInfo += map.get("sellerBroInfo");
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
            addedFees.add(countyInfo);
        }

        //新买家费用
        String newcomerFlag = jlMtaskLimit.getNewcomerFlag();
        if ("1".equals(newcomerFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "34", agentFlag);
            String newcomerInfo = "需要新买家接取任务费用（元）:";
            newcomerInfo += map.get("sellerBroInfo");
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
            addedFees.add(newcomerInfo);
        }
        //问大家费用
        String quesFlag = jlMtaskSrv.getQuesFlag();
        if ("1".equals(quesFlag)) {
            // Questions are counted by quesNum, the number of question rows fourthSave built, not
            // by totalNum; 3 questions at a unit of 1.00 add 3.00 to the seller total.
            Map<String, Object> map = getBrokerageInfo(quesNum, lst, "35", agentFlag);
            String quesInfo = "问大家费用（元）:";
            quesInfo += map.get("sellerBroInfo");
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
            addedFees.add(quesInfo);
        }

        //留言费用
        String msgFlag = jlMtaskSrv.getMsgFlag();
        if ("1".equals(msgFlag)) {
            // Messages are counted by msgNum in the same way, so an empty message list with
            // msgFlag "1" adds a line priced at zero.
            Map<String, Object> map = getBrokerageInfo(msgNum, lst, "71", agentFlag);
            String msgInfo = "留言费用（元）:";
            msgInfo += map.get("sellerBroInfo");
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
            addedFees.add(msgInfo);
        }

        String likeFlag = jlMtaskSrv.getLikeFlag();
        if ("1".equals(likeFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "70", agentFlag);
            String likeInfo = "点赞费用（元）:";
            likeInfo += map.get("sellerBroInfo");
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
            addedFees.add(likeInfo);
        }
        //系统默认签收费用
        String receiveFlag = jlMtaskSrv.getReceiveFlag();
        if (!"0".equals(receiveFlag) && StringUtils.isNotEmpty(receiveFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "36", agentFlag);
            String receiveInfo = "系统默认签收费用（元）:";
            receiveInfo += map.get("sellerBroInfo");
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
            addedFees.add(receiveInfo);
        }
        String sendType = jlMtaskSrv.getSendType();
        if ("1".equals(sendType)) {
            //平台代发货
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "45", agentFlag);
            String sendInfo = "平台代发货费用（元）:";
            sendInfo += map.get("sellerBroInfo");
            BigDecimal sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
            BigDecimal svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
            BigDecimal vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
            BigDecimal normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
            // For platform shipping the platform total takes the seller amount, unit × totalNum,
            // rather than the config's platformBrokerage entry; the express fee itself is added
            // separately near the end.
            totalPlatformBrokerage = totalPlatformBrokerage.add(sellerBrokerage);
            totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
            svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
            vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
            normalBrokerage = normalBrokerage.add(normalBrokerageTmp);


            BigDecimal brokerage = (BigDecimal) map.get("brokerage");
            totalBrokerage = totalBrokerage.add(brokerage);
            addedFees.add(sendInfo);
        }

        // The member totals are snapshotted here, before the three evaluation fees. ORDER_TYPE_5
        // and ORDER_TYPE_0 orders get only these shared shares, while each evaluation type gets
        // the snapshot plus its own share.
        BigDecimal tmpSvip = svipBrokerage;
        BigDecimal tmpVip = vipBrokerage;
        BigDecimal tmpNor = normalBrokerage;
        //无线搜索
        if (BizConstant.MIAN_TASK_TYPE_1.equals(jlMtask.getMainTaskType())) {
            // Orders of main task type 1 all get the snapshot and the totalBrokerage reached so
            // far, which excludes the evaluation fees added further down.
            Map<String, Object> pars = new HashMap<>();
            pars.put("taskNo", taskNo);
            pars.put("orderType", BizConstant.ORDER_TYPE_5);
            List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
            for (JlMtaskOrder order : lsts) {
                order.setSvipBrokerage(tmpSvip);
                order.setVipBrokerage(tmpVip);
                order.setNormalBrokerage(tmpNor);
                order.setTotalBrokerage(totalBrokerage);
                jlMtaskOrderDao.updateOrder(order);
            }

        }

        //普通做单
        String normalEvalFlag = jlMtaskSrv.getNormalEvalFlag();
        // Normal orders are updated only when normalEvalFlag is "1", with the same snapshot values
        // as the type-5 orders.
        if ("1".equals(normalEvalFlag)) {
            Map<String, Object> pars = new HashMap<>();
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

        //指定关键词好评费用  订单关键词好评
        String keywordEvalFlag = jlMtaskSrv.getKeywordEvalFlag();
        if ("1".equals(keywordEvalFlag)) {
            Map<String, Object> pars = new HashMap<>();
            pars.put("taskNo", taskNo);
            pars.put("orderType", BizConstant.ORDER_TYPE_1);
            List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
            // The keyword fee is counted by the summed orderNum of keyword orders rather than by
            // totalNum, so orders of 3 and 2 units charge the unit price × 5.
            Integer num = 0;
            for (JlMtaskOrder order : lsts) {
                num = num + order.getOrderNum();
            }
            Map<String, Object> map = getBrokerageInfo(num, lst, "3", agentFlag);
            String keywordEvalInfo = "指定关键词好评费用（元）:";
            keywordEvalInfo += map.get("sellerBroInfo");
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
            addedFees.add(keywordEvalInfo);
            // Keyword orders get the snapshot plus the keyword share; a snapshot svip of 1.00 and
            // a keyword share of 0.50 give each order 1.50. totalBrokerage at this point already
            // includes the keyword unit price.
            for (JlMtaskOrder order : lsts) {
                order.setSvipBrokerage(tmpSvip.add(svipBrokerageTmp));
                order.setVipBrokerage(tmpVip.add(vipBrokerageTmp));
                order.setNormalBrokerage(tmpNor.add(normalBrokerageTmp));
                order.setTotalBrokerage(totalBrokerage);
                jlMtaskOrderDao.updateOrder(order);
            }
        }

        //指定文字好评费用
        String wordEvalFlag = jlMtaskSrv.getWordEvalFlag();
        if ("1".equals(wordEvalFlag)) {
            Map<String, Object> pars = new HashMap<>();
            pars.put("taskNo", taskNo);
            pars.put("orderType", BizConstant.ORDER_TYPE_3);
            List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
            Integer num = 0;
            for (JlMtaskOrder order : lsts) {
                num = num + order.getOrderNum();
            }
            Map<String, Object> map = getBrokerageInfo(num, lst, "5", agentFlag);
            String wordEvalInfo = "指定文字好评费用（元）:";
            wordEvalInfo += map.get("sellerBroInfo");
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
            addedFees.add(wordEvalInfo);
            // Because totalBrokerage keeps growing, word orders see a total that includes the
            // keyword and word prices, and photo orders one that also includes the photo price;
            // their member shares, by contrast, add only the order's own type.
            for (JlMtaskOrder order : lsts) {
                order.setSvipBrokerage(tmpSvip.add(svipBrokerageTmp));
                order.setVipBrokerage(tmpVip.add(vipBrokerageTmp));
                order.setNormalBrokerage(tmpNor.add(normalBrokerageTmp));
                order.setTotalBrokerage(totalBrokerage);
                jlMtaskOrderDao.updateOrder(order);
            }
        }
        //指定图片好评费用
        String photoEvalFlag = jlMtaskSrv.getPhotoEvalFlag();
        if ("1".equals(photoEvalFlag)) {
            Map<String, Object> pars = new HashMap<>();

            pars.put("taskNo", taskNo);
            pars.put("orderType", BizConstant.ORDER_TYPE_2);
            List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
            Integer num = 0;
            for (JlMtaskOrder order : lsts) {
                num = num + order.getOrderNum();
            }
            Map<String, Object> map = getBrokerageInfo(num, lst, "4", agentFlag);
            String photoEvalInfo = "指定图片好评费用（元）:";
            photoEvalInfo += map.get("sellerBroInfo");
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
            addedFees.add(photoEvalInfo);
            for (JlMtaskOrder order : lsts) {
                order.setSvipBrokerage(tmpSvip.add(svipBrokerageTmp));
                order.setVipBrokerage(tmpVip.add(vipBrokerageTmp));
                order.setNormalBrokerage(tmpNor.add(normalBrokerageTmp));
                order.setTotalBrokerage(totalBrokerage);
                jlMtaskOrderDao.updateOrder(order);
            }

        }

        // The seller total becomes the added-service fee; its readable lines and the platform
        // total are stored alongside it.
        String addedFeeInfo = JSON.toJSONString(addedFees);
        cost.setAddServiceFee(totalSellerBrokerage);
        cost.setAddServiceInfo(addedFeeInfo);
        cost.setPlatformBrokerage(totalPlatformBrokerage);


        //计算总金额
        BigDecimal totalGoodsFee = cost.getTotalGoodsFee();
        if (totalGoodsFee == null) {
            totalGoodsFee = BigDecimal.ZERO;
        }
        // The grand total is goods cost plus added services plus the fees below: 115.00 goods,
        // 20.00 services and a platform fee of 1.00 with totalNum 5 give 140.00 before any express
        // fee.
        BigDecimal totalAmt = totalGoodsFee.add(totalSellerBrokerage);


        //增加平台服务费
        if (!BizConstant.MIAN_TASK_TYPE_1.equals(jlMtask.getMainTaskType())) {//非无线搜索计算平台服务费
            // Only the first platform_service_fee entry is used, and its value must parse as a
            // BigDecimal. Main task type 1 pays no platform service fee and leaves serviceFee
            // unset.
            List<SysDict> dicts = SysCacheUtils.getDictList("platform_service_fee");
            SysDict dict = dicts.get(0);
            BigDecimal serviceFee = new BigDecimal(dict.getValue());
            String serviceInfo = "平台服务费（元）:￥" + serviceFee + "*" + totalNum;
            cost.setServiceFee(serviceFee.multiply(new BigDecimal(totalNum)));
            cost.setServiceInfo(serviceInfo);
            totalAmt = totalAmt.add(cost.getServiceFee());
        }
        //增加快递费(平台代发货)
        if ("1".equals(jlMtaskSrv.getSendType())) {//平台代发货计算快递费
            // The express fee is also read from the first express_fee entry and is charged per
            // run, only when sendType is "1".
            List<SysDict> dicts = SysCacheUtils.getDictList("express_fee");
            SysDict dict = dicts.get(0);
            BigDecimal expressFee = new BigDecimal(dict.getValue());
            String expressInfo = "快递费用（元）:￥" + expressFee + "*" + totalNum;
            cost.setExpressFee(expressFee.multiply(new BigDecimal(totalNum)));
            cost.setExpressInfo(expressInfo);
            totalAmt = totalAmt.add(cost.getExpressFee());
        }
        cost.setTotalAmt(totalAmt);
        // The rebuilt cost row is saved under the task id, replacing the one deleted at the start.
        jlMtaskDao.saveOrUpdate(cost, jlMtask.getId());
    }
	
	
	//获取佣金信息
	private Map<String, Object> getBrokerageInfo(Integer totalNum,String type,String configType,String taskType,String platform,String brokerageType,String item,BigDecimal price,String agentId){
		//用户佣金费率
		Map<String, Object> par = new HashMap<String, Object>();
		// Fetches one charge config matching every key, price included, and returns the unit
		// seller or agent price, that price × totalNum, the three member rates and a platform
		// share of svip rate × 1.1. With type "1", agent price 2.00, totalNum 5 and svip 0.40 the
		// map holds 10.00, 2.00 and 0.440. A matching row is required, since it is read without a
		// null check.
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
		// Same query without a price key, returning only the unit seller price for type "0" or the
		// agent price otherwise, and zero when no row matches.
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
		// Builds one question row from its JSON entry with a fresh UUID and status QUES_STATUS_0;
		// absent keys become null fields.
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
		// Turns the cost row into display lines using the task_fee_item dictionary by position:
		// entry 0 for goods, 1 for added services, 2 for the platform service fee and 3 for
		// express, shown only when sendType is "1". The dictionary needs at least three entries,
		// four for platform shipping, and the cost row must exist, so fourthSave must have run for
		// this id.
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
	@Transactional
	public MtopResult pay(Map<String, Object> par) {
		// Everything runs in one try block: any exception marks the transaction rollback-only and
		// returns SYS_EXCEPTION, so asset changes and fund lines written so far are rolled back.
		try{
			String userId = (String) par.get("userId");
			String id = (String) par.get("id");
			if (StringUtils.isEmpty(userId) || 
					StringUtils.isEmpty(id)) {
				return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),
						ExceptionMsgEnum.PARAM_IS_NULL.getCode());
			}
			JlMtask task = jlMtaskDao.queryTaskById(id);
			if (!userId.equals(task.getUserId())) {
				return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
			}
			// Only TASK_STATUS_0 tasks can be paid, and paying moves the task to TASK_STATUS_1, so
			// a task is paid once.
			if (!BizConstant.TASK_STATUS_0.equals(task.getStatus())) {
				return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(),
						ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
			}
			JlMtaskCost cost = jlMtaskDao.queryCostById(id);
			// The fee sum is added services plus platform service fee plus express fee; goods cost
			// is handled separately as a freeze.
			BigDecimal serviceFee = cost.getAddServiceFee();   //增值服务费
			serviceFee = serviceFee.add(cost.getServiceFee());   //服务费
			serviceFee = serviceFee.add(cost.getExpressFee());   //邮费
			
			// 金额校验 
			SysUser user = sysUserDao.querySysUserById(userId);
			// 查询用户资产表，获取余额
			SysUserAssets assets = sysUserDao.queryUserAssetsByIdForUpdate(userId);
			// The whole totalAmt is checked against the balance before either deduction: with
			// totalAmt 140.00 a balance of 200.00 proceeds and 130.00 stops with
			// INSUFFICIENT_BALANCE_EXCEPTION.
			BigDecimal balance = assets.getBalance();
			if (balance == null || balance.compareTo(cost.getTotalAmt()) < 0) {
				// 金额不足
				return MtopResult.of(ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getMsg(), 
						ErrorMsgEnum.INSUFFICIENT_BALANCE_EXCEPTION.getCode());
			}
			
			//资金冻结
			BigDecimal freezeAmt = cost.getTotalGoodsFee();
			// The goods cost moves from balance to freezeAmt; with a balance of 200.00 and goods
			// of 115.00 the balance drops to 85.00 and freezeAmt rises by 115.00.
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
			// Each fund line records the amount and the balance after its step, so with fees
			// totalling 25.00 the two lines show balances of 85.00 and then 60.00.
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
			
			// The asset row is written once, after both deductions, carrying the new balance and
			// freezeAmt together.
			assets.setBalance(balance);
			sysUserDao.updateAssets(assets);
			
			//任务状态生效，状态1-待审核
			task.setStatus(BizConstant.TASK_STATUS_1);
			// The shop name is refreshed from the current shop record and userPayDate is stamped
			// as the task enters TASK_STATUS_1.
			JlShop shop = jlShopDao.queryShopById(task.getShopId());
			task.setShopName(shop.getShopName());
			task.setUserPayDate(new Date());
			jlMtaskDao.saveOrUpdate(task);
		}catch(Exception e){
			e.printStackTrace();
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return MtopResult.of(ErrorMsgEnum.SYS_EXCEPTION.getMsg(), 
					ErrorMsgEnum.SYS_EXCEPTION.getCode());
		}
		return MtopResult.SUCCESS;
	}
	
	@Override
	public MtopResult queryMainTaskType(Map<String, Object> par) {
		//任务类型
		return MtopResult.of(SysCacheUtils.getDictList("publish_task_type"));
	}
	
	@Override
	public MtopResult queryPlatform(Map<String, Object> par) {
		//平台
		return MtopResult.of(SysCacheUtils.getDictList("platform"));
	}
	@Override
	public MtopResult queryTaskType(Map<String, Object> par) {
		// For each entry of task_type_<mainTaskType>_<platform> builds label, value, icon, photo,
		// isVip and a description. platform is required; the other inputs may be blank.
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
		// agentType "0" selects seller prices for the platform agent and "1" selects agent prices
		// for any other agent, as in calculateFee.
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
			map.put("isVip", dict.getExtr3());
			
			String desc = dict.getDescription();
			
			String key = platform+"_"+value;
			// The description is prefixed with a unit price only when getMap yields a String item
			// for the key platform_value; otherwise the dictionary description is shown as is.
			String item = (String)mp.get(key);
			if(StringUtils.isNotEmpty(item)){
				//获取佣金
				BigDecimal brokerage = getBrokerage(lst, item, agentType);
				desc = brokerage+"元/单，"+ desc;
			}
			map.put("desc", desc);
			
			// Task type "3" also carries the enter_type_<platform> list. Reassigning list does not
			// disturb the loop, which keeps iterating the original list it started on.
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
		// Charge configs are read for task type "5" whatever the caller sent, because par's
		// taskType is overwritten before the query.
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
			// A search type takes the seller price of the config whose item equals its value; with
			// several matches the last one wins, and with none the brokerageAmt key is absent.
			for (JlChargeConfig jlChargeConfig : lst) {
				if(value.equals(jlChargeConfig.getItem())){
					map.put("brokerageAmt", jlChargeConfig.getSellerBrokerage());
				}
			}
			ls.add(map);
		}
		
		// The remaining six dictionary lists are copied into plain label and value maps with no
		// prices attached.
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
		
		// At most the first 20 shops are returned, in the order the DAO gives them.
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
		if (!userId.equals(task.getUserId())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
		}
		// Only TASK_STATUS_1 tasks, the status pay moves a task into, can be cancelled here.
		if(!BizConstant.TASK_STATUS_1.equals(task.getStatus())){
			return MtopResult.of(ExceptionMsgEnum.TASK_STATUS_IS_NOT_UNAUDIT.getMsg(), 
					ExceptionMsgEnum.TASK_STATUS_IS_NOT_UNAUDIT.getCode());
		}
		
		JlMtaskCost cost = jlMtaskDao.queryCostById(id);
		
		// The fee sum mirrors pay's deduction: added services, platform service fee and express
		// fee.
		BigDecimal serviceFee = cost.getAddServiceFee();   //增值服务费
		serviceFee = serviceFee.add(cost.getServiceFee());   //服务费
		serviceFee = serviceFee.add(cost.getExpressFee());   //邮费
		
		// The funds manager receives the total, the fee sum and the goods cost. The task becomes
		// TASK_STATUS_5 only when it reports success, and its result is returned either way.
		MtopResult result = fundsManage.cancelTask(userId, cost.getTotalAmt(), serviceFee, cost.getTotalGoodsFee(), id, task.getTaskNo());
		
		if(result.isSuccess()){
			task.setStatus(BizConstant.TASK_STATUS_5);
			task.setUpdateBy(userId);
			task.setUpdateDate(new Date());
			jlMtaskDao.saveOrUpdate(task);
		}
		
		return result;
	}

	// Builds the detail view of a task, turning stored codes into display labels
	// and attaching the brokerage fee to each paid option.
	@Override
	public MtopResult queryTaskDtl(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String)par.get("id");
		SysUser user = sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String mainTaskType = task.getMainTaskType();
		String platform = task.getPlatform();
		String taskType = task.getTaskType();
		String showType = task.getShowType();
		// configType and agentType are derived the same way as in calculateFee, so the unit prices
		// shown here come from the same charge configs that were charged.
		String configType = "0";
		if(BizConstant.SHOW_TYPE_4.equals(showType)){
			configType = "1";
		}
		par.put("taskType", mainTaskType);
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());
		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())){
			agentType = "1";
		}
		// taskMap is the DAO's joined view of the task; every label below is added to this map,
		// which is returned at the end.
		Map<String, Object> taskMap = jlMtaskDao.queryTaskDtl(id);
		String enterType = task.getEnterType();
		
		// how the buyer enters the shop
		if(StringUtils.isNotEmpty(enterType)){
			// With an enterType, its enter_type_<platform> label is wrapped in a fixed text.
			// Otherwise a fixed text is chosen by task type: "6" and "7" share one, "1" has its
			// own, and every other type gets the default.
			SysDict dict = SysCacheUtils.getDict("enter_type_"+platform,"value",enterType);
			String searchType = "\u5b98\u65b9\u6d3b\u52a8\u5165\u53e3\uff08" + dict.getLabel()+")";
			taskMap.put("searchType", searchType);
		}else if("6".equals(taskType) || "7".equals(taskType)){
			taskMap.put("searchType", "\u6dd8\u53e3\u4ee4\u5165\u5e97");
		}else if("1".equals(taskType)){
			taskMap.put("searchType", "\u626b\u63cf\u4e8c\u7ef4\u7801");
		}else{
			taskMap.put("searchType", "\u641c\u7d22\u5173\u952e\u8bcd");
		}
		// The platform and task type labels are read without null checks, so both codes must exist
		// in their dictionaries.
		SysDict dict = SysCacheUtils.getDict("platform", "value", platform);
		taskMap.put("platformName", dict.getLabel());
		
		dict = SysCacheUtils.getDict("task_type_"+mainTaskType+"_"+platform, "value", taskType);
		taskMap.put("taskTypeName", dict.getLabel());
		
		// The detail map uses the key prorityFlag; a value of "1" shows the unit price of item
		// "1", the item calculateFee charges for priority.
		String prorityFlag = (String)taskMap.get("prorityFlag");
		if("1".equals(prorityFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "1", agentType);
			String prorityReview = "\u662f\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("prorityReview", prorityReview);
		}else{

			taskMap.put("prorityReview", "\u5426");
		}
		Map<String, Object> map = this.getMap();
		String shareType = (String)taskMap.get("shareType");
		// Share type "0" shows a fixed free text; any other value is priced through shareItem and
		// labelled from share_type.
		if("0".equals(shareType)){
			taskMap.put("shareTypeName", "\u4e0d\u5206\u4eab\uff08\u514d\u8d39\uff09");
		}else{
			Map<String,Object> tmp = (Map<String, Object>) map.get("shareItem");
			String item = (String)tmp.get(shareType);
			BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
			dict = SysCacheUtils.getDict("share_type", "value", shareType);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("shareTypeName", label);
		}
		// The keyword, photo and word fees are stored as raw unit prices rather than labelled
		// text.
		String keywordEvalFlag = (String)taskMap.get("keywordEvalFlag");
		if("1".equals(keywordEvalFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "3", agentType);
			taskMap.put("keywordFee", brokerage);
		}
		String photoEvalFlag = (String)taskMap.get("photoEvalFlag");
		if("1".equals(photoEvalFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "4", agentType);
			taskMap.put("photoFee", brokerage);
		}
		String wordEvalFlag = (String)taskMap.get("wordEvalFlag");
		if("1".equals(wordEvalFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "5", agentType);
			taskMap.put("wordFee", brokerage);
		}
		
		String sortType = (String)taskMap.get("sortType");
		// sortType's label is read without a null check, so a stored sort type must exist in
		// goods_sort_type_<platform>.
		if(StringUtils.isNotEmpty(sortType)){
			dict = SysCacheUtils.getDict("goods_sort_type_"+platform, "value", sortType);
			String label = dict.getLabel();
			taskMap.put("sortTypeName", label);
		}
		String provinceName = "";
		// location is always set, joined with a separator even when province or city is blank. The
		// city is looked up together with its province id.
		String provinceId = (String)taskMap.get("province");
		if(StringUtils.isNotEmpty(provinceId)){
			SysProvince province = SysCacheUtils.getProvince(provinceId);
			provinceName = province.getProvince();
		}
		String cityName = "";
		String cityId = (String)taskMap.get("city");
		if(StringUtils.isNotEmpty(cityId)){
			SysCity city = SysCacheUtils.getCity(provinceId, cityId);
			cityName = city.getCity();
		}
		taskMap.put("location", provinceName+"\u3001"+cityName);
		
		// goods positions, stored as a JSON array of dictionary values
		String key = "goods_position_"+task.getPlatform();
		String goodsPosName = "";
		// goodsPosition holds a JSON array of dictionary values; a stored ["1","3"] becomes the
		// two labels joined by a comma, with none after the last.
		String goodsPosition = (String)taskMap.get("goodsPosition");
		if(StringUtils.isNotEmpty(goodsPosition)){
			JSONArray ja = JSON.parseArray(goodsPosition);
			for(int i=0;i<ja.size();i++){
				String value = ja.getString(i);
				dict = SysCacheUtils.getDict(key,"value",value);
				if(i<ja.size()-1){
					goodsPosName = goodsPosName + dict.getLabel()+",";
				}else{
					goodsPosName = goodsPosName + dict.getLabel();
				}
			}
		}
		taskMap.put("goodsPosName", goodsPosName);
		
		String repeatType = (String)taskMap.get("repeatType");
		// Repeat type "0" shows a fixed free text and other non-blank values are priced through
		// repeatItem; a blank repeatType leaves repeatTypeName unset.
		if("0".equals(repeatType)){
			taskMap.put("repeatTypeName", "15\u5929\u4e0d\u91cd\u590d\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(repeatType)){
			Map<String,Object> tmp = (Map<String, Object>) map.get("repeatItem");
			String item = (String)tmp.get(repeatType);
			BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
			dict = SysCacheUtils.getDict("repeat_type", "value", repeatType);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("repeatTypeName", label);
		}
		// member level, per platform
		String memberLevel = (String)taskMap.get("memberLevel");
		// Platforms "0" and "1" label levels from taobao_grade, and platform "2" from jd_grade
		// with a fixed text for "0"; other platforms get no memberLevelName.
		if("0".equals(task.getPlatform()) || "1".equals(task.getPlatform())){
			if("0".equals(memberLevel)){
				dict = SysCacheUtils.getDict("taobao_grade", "value", memberLevel);
				taskMap.put("memberLevelName", dict.getLabel());
			}else if(StringUtils.isNotEmpty(memberLevel)){
				Map<String,Object> tmp = (Map<String, Object>) map.get("taoMemberItem");
				String item = (String)tmp.get(memberLevel);
				BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
				dict = SysCacheUtils.getDict("taobao_grade", "value", memberLevel);
				String label = dict.getLabel();
				label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
				taskMap.put("memberLevelName", label);
			}
		}else if("2".equals(task.getPlatform())){
			if("0".equals(memberLevel)){
				taskMap.put("memberLevelName", "\u968f\u673a\u4f1a\u5458\uff08\u514d\u8d39\uff09");
			}else if(StringUtils.isNotEmpty(memberLevel)){
				Map<String,Object> tmp = (Map<String, Object>) map.get("jdMemberItem");
				String item = (String)tmp.get(memberLevel);
				BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
				dict = SysCacheUtils.getDict("jd_grade", "value", memberLevel);
				String label = dict.getLabel();
				label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
				taskMap.put("memberLevelName", label);
			}
		}
		String naughtyValue = (String)taskMap.get("naughtyValue");
		String dictType = "";
		String itemKey = "";
		if("0".equals(task.getPlatform()) || "1".equals(task.getPlatform())){
			dictType = "tao_value_type";
			itemKey = "taoValueItem";
		}else if("2".equals(task.getPlatform())){
			dictType = "jd_value_type";
			itemKey = "jdValueItem";
		}
		// dictType stays empty for platforms other than "0", "1" and "2", so naughtyValueName is
		// omitted there.
		if(StringUtils.isNotEmpty(dictType)){
			if("0".equals(naughtyValue)){
				dict = SysCacheUtils.getDict(dictType, "value", naughtyValue);
				taskMap.put("naughtyValueName", dict.getLabel());
			}else if(StringUtils.isNotEmpty(naughtyValue)){
				Map<String,Object> tmp = (Map<String, Object>) map.get(itemKey);
				String item = (String)tmp.get(naughtyValue);
				BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
				dict = SysCacheUtils.getDict(dictType, "value", naughtyValue);
				String label = dict.getLabel();
				label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
				taskMap.put("naughtyValueName", label);
			}
		}
		String provInfo = "";
		String provinceFlag = (String)taskMap.get("provinceFlag");
		// Only provinceFlag "0" and "1" get a label; the "1" label prices item "28", the item
		// calculateFee charges for province limits.
		if("0".equals(provinceFlag)){
			taskMap.put("provinceFlagName", "\u65e0\u8981\u6c42\uff08\u514d\u8d39\uff09");
		}else if("1".equals(provinceFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "28", agentType);
			dict = SysCacheUtils.getDict("yes_no", "value", provinceFlag);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("provinceFlagName", label);
		}
		// provinceInfo holds an array of province ids, turned into province names joined by
		// commas.
		String provinceInfo = (String)taskMap.get("provinceInfo");
		if(StringUtils.isNotEmpty(provinceInfo)){
			JSONArray jsn = JSON.parseArray(provinceInfo);
			for(int i=0;i<jsn.size();i++){
				String value = jsn.getString(i);
				SysProvince proInfo = SysCacheUtils.getProvince(value);
				if(i<jsn.size()-1){
					provInfo = provInfo + proInfo.getProvince()+",";
				}else{
					provInfo = provInfo + proInfo.getProvince();
				}
			}
		}
		taskMap.put("provinceNames", provInfo);
		String gender = (String)taskMap.get("gender");
		if("0".equals(gender)){
			taskMap.put("genderName", "\u65e0\u8981\u6c42\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(gender)){
			BigDecimal brokerage = this.getBrokerage(ls, "29", agentType);
			dict = SysCacheUtils.getDict("gender_type", "value", gender);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("genderName", label);
		}
		String costType = (String)taskMap.get("costType");
		if("0".equals(costType)){
			taskMap.put("costTypeName", "\u65e0\u8981\u6c42\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(costType)){
			BigDecimal brokerage = this.getBrokerage(ls, "30", agentType);
			dict = SysCacheUtils.getDict("spend_power", "value", costType);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("costTypeName", label);
		}
		String ageRange = (String)taskMap.get("ageRange");
		if("0".equals(ageRange)){
			taskMap.put("ageRangeName", "\u65e0\u8981\u6c42\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(ageRange)){
			BigDecimal brokerage = this.getBrokerage(ls, "31", agentType);
			dict = SysCacheUtils.getDict("age_range", "value", ageRange);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("ageRangeName", label);
		}
		String depthBrowseFlag = (String)taskMap.get("depthBrowseFlag");
		if("1".equals(depthBrowseFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "37", agentType);
			String browseFeeName = "\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("depthBrowseName", browseFeeName);
		}
		String openFlag = (String)taskMap.get("openFlag");
		if("0".equals(openFlag)){
			taskMap.put("openFlagName", "\u65e0\u8981\u6c42\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(openFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "33", agentType);
			dict = SysCacheUtils.getDict("yes_no", "value", openFlag);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("openFlagName", label);
		}
		String newcomerFlag = (String)taskMap.get("newcomerFlag");
		if("0".equals(newcomerFlag)){
			taskMap.put("newcomerFlagName", "\u5426\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(newcomerFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "34", agentType);
			String label = "\u662f\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("newcomerFlagName", label);
		}
		String quesFlag = (String)taskMap.get("quesFlag");
		if("1".equals(quesFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "35", agentType);
			String quesFeeName = "\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("quesFeeName", quesFeeName);
		}
		String receiveFlag = (String)taskMap.get("receiveFlag");
		if("0".equals(receiveFlag)){
			taskMap.put("receiveFlagName", "\u5426\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(receiveFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "36", agentType);
			dict = SysCacheUtils.getDict("system_sign", "value", receiveFlag);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("receiveFlagName", label);
		}
		
		String sendType = (String)taskMap.get("sendType");
		if("0".equals(sendType)){
			taskMap.put("sendTypeName", "\u81ea\u884c\u53d1\u8d27\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(sendType)){
			BigDecimal brokerage = this.getBrokerage(ls, "45", agentType);
			String label = "\u5e73\u53f0\u4ee3\u53d1\u8d27"+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("sendTypeName", label);
		}
		// For attachments with specFlag "1" the spec description is replaced by a fixed text on
		// the returned objects only; nothing is saved.
		List<JlMtaskAttach> lst = jlMtaskDao.queryAttachByTaskNo(task.getTaskNo());
		for(JlMtaskAttach attach:lst){
			String specFlag = attach.getSpecFlag();
			if("1".equals(specFlag)){
				attach.setSpecDesc("\u968f\u673a");
			}
		}
		taskMap.put("attachList", lst);
		
		String countyFlag = (String)taskMap.get("countyFlag");
		if("0".equals(countyFlag)){
			taskMap.put("countyFlagName", "\u65e0\u8981\u6c42\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(countyFlag)){
			
			BigDecimal brokerage = this.getBrokerage(ls, "64", agentType);
			dict = SysCacheUtils.getDict("yes_no", "value", countyFlag);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("countyFlagName", label);
		}
		
		// preferred product categories
		String categoryNames = "";
		// preferInfo holds an array of category ids, turned into category names; categoryNames is
		// put into the map further down.
		String preferInfo = (String)taskMap.get("preferInfo");
		if(StringUtils.isNotEmpty(preferInfo)){
			JSONArray ja = JSON.parseArray(preferInfo);
			for(int i=0;i<ja.size();i++){
				String value = ja.getString(i);
				
				SysPudt pudt = SysCacheUtils.getSysPudt(value);
				if(i<ja.size()-1){
					categoryNames = categoryNames + pudt.getPudtName()+",";
				}else{
					categoryNames = categoryNames + pudt.getPudtName();
				}
			}
		}
		// the browse fee is looked up with brokerage type "0" instead of the preloaded list
		String browseFlag = (String)taskMap.get("browseFlag");
		if("1".equals(browseFlag)){
			// This database variant returns zero when no config row matches, so an unconfigured
			// browse price shows as 0.
			BigDecimal brokerage = this.getBrokerage(agentType, configType, task.getMainTaskType(), platform, "0", "38", user.getAgentId());
			String label = "\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("browseFee", label);
		}
		String collFlag = (String)taskMap.get("collFlag");
		if("1".equals(collFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "39", agentType);
			String label = "\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("collFee", label);
		}
		String attenFlag = (String)taskMap.get("attenFlag");
		if("1".equals(attenFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "40", agentType);
			String label = "\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("attenFee", label);
		}
		String cartFlag = (String)taskMap.get("cartFlag");
		if("1".equals(cartFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "41", agentType);
			String label = "\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("cartFee", label);
		}
		String likeFlag = (String)taskMap.get("likeFlag");
		if("0".equals(likeFlag)){
			taskMap.put("likeFlagName", "\u4e0d\u9700\u8981\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(likeFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "70", agentType);
			String label = "\u9700\u8981"+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("likeFlagName", label);
		}
		String msgFlag = (String)taskMap.get("msgFlag");
		if("0".equals(msgFlag)){
			taskMap.put("msgFlagName", "\u5426\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(msgFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "71", agentType);
			String label = "\u9700\u8981"+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("msgFlagName", label);
		}
		String merryFlag = (String)taskMap.get("merryFlag");
		if("0".equals(merryFlag)){
			taskMap.put("merryFlagName", "\u65e0\u9700\uff08\u514d\u8d39\uff09");
		}else if(StringUtils.isNotEmpty(merryFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "72", agentType);
			dict = SysCacheUtils.getDict("merry_flag", "value", merryFlag);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("merryFlagName", label);
		}
		
		
		taskMap.put("categoryNames", categoryNames);
		taskMap.put("taskType", taskType);
		// The publish type label is read without a null check, so publishType must exist in
		// publish_type.
		String publishType = task.getPublishType();
		dict =SysCacheUtils.getDict("publish_type","value",publishType);
		taskMap.put("publishTypeName", dict.getLabel());
		taskMap.put("platform", task.getPlatform());
		// orderFlag "1" is priced from item "61", the item calculateFee charges for it; any other
		// value shows a fixed text.
		String orderFlag = (String)taskMap.get("orderFlag");
		if("1".equals(orderFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "61", agentType);
			String orderFlagName = "\u662f\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("orderFlagName", orderFlagName);
		}else{
			taskMap.put("orderFlagName", "\u5426");
		}
		return MtopResult.of(taskMap);
	}

    @Override
    public MtopResult initSecondPage(Map<String, Object> par) {
        // Supplies the second page with the priority unit price, the share_type list with a unit
        // price appended to each paid label, and the task's type, platform and step values.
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
        List<JlChargeConfig> ls = this.jlChargeConfigDao.queryChargeConfigList(par);
        String agentType = "0";
        if (!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())) {
            agentType = "1";
        }
        Map<String, Object> map = this.getMap();
        BigDecimal brokerage = getBrokerage(ls, "1", agentType);
        result.put("priorityFee", brokerage);
        List<SysDict> lst = SysCacheUtils.getDictList("share_type");
        // Labels are changed on the SysDict objects returned by the cache call; value "0" keeps
        // its plain label.
        for (SysDict dict : lst) {
            String value = dict.getValue();
            if (!"0".equals(value)) {
                Map<String, Object> tmp = (Map<String, Object>) map.get("shareItem");
                String item = (String) tmp.get(value);
                brokerage = getBrokerage(ls, item, agentType);
                String label = dict.getLabel();
                label = label + "（" + brokerage + "元/单）";
                dict.setLabel(label);
            }
        }
        result.put("shareFee", lst);

        result.put("taskType",task.getTaskType());
        result.put("platform",task.getPlatform());
        JlMtaskExtr extr = this.jlMtaskDao.queryTaskExtrById(id);
        result.put("step", extr.getStep());
        result.put("newStep", extr.getNewStep());
        return MtopResult.of(result);
    }

    /**
     * Finds the first config whose item equals the requested code and returns its seller price for
     * agentType "0", or its agent price otherwise; no match, or a null item, gives zero.
     */
    private BigDecimal getBrokerage(List<JlChargeConfig> ls, String item, String agentType) {
        JlChargeConfig config = null;
        BigDecimal brokerage = BigDecimal.ZERO;
        for (JlChargeConfig cfg: ls) {
            String itm = cfg.getItem();
            if (itm.equals(item)) {
                config = cfg;
                break;
            }
        }
        if (config != null) {
            if ("0".equals(agentType)) {
                brokerage = config.getSellerBrokerage();
            } else {
                brokerage = config.getAgentBrokerage();
            }
        }
        return brokerage;
    }

    /**
     * In-memory twin of the database getBrokerageInfo: it searches the preloaded list by item, and
     * when nothing matches every amount is zero and the text reads ￥0*count. The returned map has
     * the same keys, so calculateFee reads both variants alike.
     */
    private Map<String, Object> getBrokerageInfo(Integer totalNum,List<JlChargeConfig> ls, String item, String agentType) {
        JlChargeConfig config = null;
        BigDecimal sellerBrokerage = BigDecimal.ZERO;
        for (JlChargeConfig cfg: ls) {
            String itm = cfg.getItem();
            if (itm.equals(item)) {
                config = cfg;
                break;
            }
        }
        if (config != null) {
            if ("0".equals(agentType)) {
                sellerBrokerage = config.getSellerBrokerage();
            } else {
                sellerBrokerage = config.getAgentBrokerage();
            }
        }
        BigDecimal svipBrokerage = config == null ? BigDecimal.ZERO : config.getSvipBrokerage();
        BigDecimal vipBrokerage = config == null ? BigDecimal.ZERO : config.getVipBrokerage();
        BigDecimal normalBrokerage = config == null ? BigDecimal.ZERO : config.getBrokerage();

        String sellerBroInfo = "￥"+sellerBrokerage+"*"+totalNum;
        Map<String,Object> result = new HashMap<>();
        result.put("sellerBrokerage",sellerBrokerage.multiply(new BigDecimal(totalNum)));
        result.put("svipBrokerage",svipBrokerage);
        result.put("vipBrokerage",vipBrokerage);
        result.put("normalBrokerage",normalBrokerage);
        result.put("sellerBroInfo",sellerBroInfo);
        // BigDecimal multiplication adds scales, so an svip rate of 0.40 gives a platform share of
        // 0.440.
        result.put("platformBrokerage",svipBrokerage.multiply(new BigDecimal("1.1")));
        result.put("brokerage",sellerBrokerage);
        return result;
    }

    //字典值到计费项编号的映射
    private Map<String, Object> getMap() {
        // A repeat type of "2" becomes item "7" and member level "5" on platform "2" becomes item
        // "17". No group holds value "0", which is why callers treat "0" as free before looking
        // anything up.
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

    /**
     * 根据id初始化第3个任务页面
     * @param par
     * @return
     */
    @Override
    public MtopResult initThridPage(Map<String, Object> par) {
        // Any exception inside is printed and turned into SYS_SERVICE_EXCEPTION. On success the
        // map holds unit prices per paid option, fee-labelled dictionary lists, the category list
        // and the step values.
        try {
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
            List<JlChargeConfig> ls = this.jlChargeConfigDao.queryChargeConfigList(par);
            String agentType = "0";
            if (!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())) {
                agentType = "1";
            }

            String platform = task.getPlatform();
            result.put("platform", platform);
            Map<String, Object> map = this.getMap();
            BigDecimal brokerage = getBrokerage(ls, "3", agentType);
            result.put("keywordFee", brokerage);
            brokerage = getBrokerage(ls, "4", agentType);
            result.put("photoFee", brokerage);
            brokerage = getBrokerage(ls, "5", agentType);
            result.put("wordFee", brokerage);
            // A missing dictionary list becomes an empty list for goodsSortList, buyTypeList and
            // goodsPosList.
            List<SysDict> lst = SysCacheUtils.getDictList("goods_sort_type_" + platform);
            if (lst != null) {
                result.put("goodsSortList", lst);
            } else {
                result.put("goodsSortList", new ArrayList<>());
            }

            lst = SysCacheUtils.getDictList("buy_type");
            if (lst != null) {
                result.put("buyTypeList", lst);
            } else {
                result.put("buyTypeList", new ArrayList<>());
            }

            lst = SysCacheUtils.getDictList("goods_position_" + platform);
            if (lst != null) {
                result.put("goodsPosList", lst);
            } else {
                result.put("goodsPosList", new ArrayList<>());
            }

            lst = SysCacheUtils.getDictList("repeat_type");
            for (SysDict dict : lst) {
                String value = dict.getValue();
                if (!"0".equals(value)) {
                    Map<String, Object> tmp = (Map<String, Object>) map.get("repeatItem");
                    String item = (String) tmp.get(value);
                    brokerage = getBrokerage(ls, item, agentType);
                    String label = dict.getLabel();
                    label = label + "（" + brokerage + "元/单）";
                    dict.setLabel(label);
                }
            }
            result.put("repeatFee", lst);
            //会员，淘宝专属，京东专属
            if ("0".equals(task.getPlatform()) || "1".equals(task.getPlatform())) {
                // Platforms "0" and "1" get taobao_grade and tao_value_type with fees, platform
                // "2" gets the jd lists below, and any other platform gets neither memberFee nor
                // taoValueFee.
                lst = SysCacheUtils.getDictList("taobao_grade");
                for (SysDict dict : lst) {
                    String value = dict.getValue();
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
            if ("2".equals(task.getPlatform())) {
                // For platform "2" a free entry with value "0" is built and placed first. Every
                // jd_grade entry after it gets a fee label, because this loop has no skip for
                // value "0".
                List<SysDict> lt = new ArrayList<>();
                SysDict dt = new SysDict();
                dt.setLabel("随机会员（免费）");
                dt.setValue("0");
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
            //深度浏览
            brokerage = getBrokerage(ls, "37", agentType);
            result.put("depthBrowseFee", brokerage);
            //地域筛选
            brokerage = getBrokerage(ls, "28", agentType);
            result.put("areaLimitFee", brokerage);
            //性别筛选
            brokerage = getBrokerage(ls, "29", agentType);
            result.put("genderLimitFee", brokerage);
            //消费力
            brokerage = getBrokerage(ls, "30", agentType);
            result.put("costLimitFee", brokerage);
            lst = SysCacheUtils.getDictList("spend_power");
            result.put("costTypeList", lst);
            //年龄
            brokerage = getBrokerage(ls, "31", agentType);
            result.put("ageLimitFee", brokerage);
            lst = SysCacheUtils.getDictList("age_range");
            result.put("ageRangeList", lst);
            //行业类目
            brokerage = getBrokerage(ls, "32", agentType);
            result.put("categoryLimitFee", brokerage);
            List<SysPudt> spList = SysCacheUtils.getSysPudtListA();
            result.put("categoryList", spList);

            // Browsing is priced from the database with brokerageType "0", as in calculateFee,
            // rather than from the preloaded list.
            brokerage = getBrokerage(agentType, configType, task.getMainTaskType(), platform, "0", "38", user.getAgentId());
            result.put("browseFee", brokerage);
            //收藏店铺
            brokerage = getBrokerage(ls, "39", agentType);
            result.put("collShopFee", brokerage);
            //关注店铺
            brokerage = getBrokerage(ls, "40", agentType);
            result.put("attenShopFee", brokerage);
            //加入购物车
            brokerage = getBrokerage(ls, "41", agentType);
            result.put("cartFee", brokerage);
            brokerage = getBrokerage(ls, "72", agentType);
            result.put("merryFee", brokerage);
            result.put("taskType",task.getTaskType());
            JlMtaskExtr extr = this.jlMtaskDao.queryTaskExtrById(id);
            result.put("step", extr.getStep());
            result.put("newStep", extr.getNewStep());
            String enterType = task.getEnterType();
            if (StringUtils.isNotEmpty(enterType)) {
                SysDict dict = SysCacheUtils.getDict("enter_type_" + platform, "value", enterType);
                if (dict != null) {
                    result.put("enterTypeName", dict.getLabel());
                } else {
                    result.put("enterTypeName", "");
                }
            }

            result.put("platform", platform);
            return MtopResult.of(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MtopResult.of(ExceptionMsgEnum.SYS_SERVICE_EXCEPTION.getMsg(), ExceptionMsgEnum.SYS_SERVICE_EXCEPTION.getCode());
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
        List<JlChargeConfig> ls = this.jlChargeConfigDao.queryChargeConfigList(par);
        String agentType = "0";
        if (!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())) {
            agentType = "1";
        }
        // Unit prices for the fourth page's options, each looked up by the same item code that
        // calculateFee charges for that option.
        BigDecimal brokerage = getBrokerage(ls, "33", agentType);
        result.put("copenLimitFee", brokerage);
        brokerage = getBrokerage(ls, "64", agentType);
        result.put("countyLimitFee", brokerage);
        brokerage = getBrokerage(ls, "34", agentType);
        result.put("newcomerLimitFee", brokerage);
        brokerage = getBrokerage(ls, "35", agentType);
        result.put("quesFee", brokerage);
        brokerage = getBrokerage(ls, "36", agentType);
        result.put("signFee", brokerage);
        // The receive list reuses brokerage, which at this point still holds item "36"'s price, so
        // the reassignment below must stay after the loop. Value "0" keeps its plain label and
        // blank values are skipped.
        List<Map<String, Object>> receiveList = new ArrayList<>();
        List<SysDict> dictList = SysCacheUtils.getDictList("system_sign");
        for (SysDict dict: dictList) {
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
        brokerage = getBrokerage(ls, "45", agentType);
        result.put("sendTypeFee", brokerage);
        brokerage = getBrokerage(ls, "70", agentType);
        result.put("likeFee", brokerage);
        brokerage = getBrokerage(ls, "71", agentType);
        result.put("msgFee", brokerage);
        result.put("taskType",task.getTaskType());
        result.put("platform",task.getPlatform());
        result.put("totalNum", task.getTotalNum());
        JlMtaskExtr extr = this.jlMtaskDao.queryTaskExtrById(id);
        result.put("step", extr.getStep());
        result.put("newStep", extr.getNewStep());
        result.put("receiveList", receiveList);
        return MtopResult.of(result);
    }



    private Map<String, Object> getTaskTypeMap() {
        // Keys are mainTaskType_platform_taskType. Main types "0" and "2" map to the same codes,
        // so "0_0_4" and "2_0_4" both give "46"; platform "2" lists only task types "2" and "4".
        Map<String, Object> map = new HashMap<>();
        map.put("0_0_4", "46");
        map.put("0_0_5", "47");
        map.put("0_0_6", "48");
        map.put("0_0_7", "49");

        map.put("0_1_4", "50");
        map.put("0_1_5", "51");
        map.put("0_1_6", "52");
        map.put("0_1_7", "53");

        map.put("0_2_2", "54");
        map.put("0_2_4", "55");

        map.put("2_0_4", "46");
        map.put("2_0_5", "47");
        map.put("2_0_6", "48");
        map.put("2_0_7", "49");

        map.put("2_1_4", "50");
        map.put("2_1_5", "51");
        map.put("2_1_6", "52");
        map.put("2_1_7", "53");

        map.put("2_2_2", "54");
        map.put("2_2_4", "55");
        return map;
    }

    @Override
    public MtopResult queryOrderList(Map<String, Object> par) {
        Map<String, Object> result = new HashMap<>();
        // pageNo and pageSize must arrive as Integer, and startPage must stay directly before the
        // query so the total covers all matching orders.
        Integer pageSize = (Integer) par.get("pageSize");
        Integer pageNo = (Integer) par.get("pageNo");
        Page page = PageHelper.startPage(pageNo, pageSize,true);
        List<Map<String, Object>> list = this.jlMtaskOrderDao.queryOrderList(par);
        result.put("list", list);
        result.put("total", page.getTotal());
        return MtopResult.of(result);
    }
	
	@Transactional
	public MtopResult addBonus(Map<String,Object> par){
		// leftNum accepts any Number and is read as a long, while bounty must be a BigDecimal and
		// version an Integer.
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		String taskNo = (String) par.get("taskNo");
		BigDecimal bounty = (BigDecimal) par.get("bounty");
		Long leftNum = ((Number) par.get("leftNum")).longValue();
		Integer version = (Integer) par.get("version");
		
		// totalBounty is bounty × leftNum, so 2.00 for 10 remaining units costs 20.00. A negative
		// bounty or count is rejected, while zero passes and charges nothing.
		BigDecimal totalBounty = bounty.multiply(new BigDecimal(leftNum));
		if(bounty.compareTo(BigDecimal.ZERO) < 0 || leftNum < 0 || totalBounty.compareTo(BigDecimal.ZERO) < 0){
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
		}
		//1.加赏
		JlMtaskSrv srv = jlMtaskDao.queryTaskServiceById(id);
		// The service bonus accumulates, so an existing 1.00 plus 2.00 becomes 3.00; the member
		// bounties below are computed from that running total, not from this increment.
		BigDecimal orgBounty = srv.getAddBonus();
		if(orgBounty == null){
			orgBounty = BigDecimal.ZERO;
		}
		orgBounty = orgBounty.add(bounty);
		srv.setAddBonus(orgBounty);
		srv.setVersion(version);
		
		//2.获取会员佣金
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if (!userId.equals(task.getUserId())) {
			return MtopResult.of(ExceptionMsgEnum.TASK_NOT_OWNER.getMsg(), ExceptionMsgEnum.TASK_NOT_OWNER.getCode());
		}
		String showType = task.getShowType();
		//普通任务
		String configType = "0";
		//春季任务
		if(BizConstant.SHOW_TYPE_4.equals(showType)){
			configType = "1";
		}
		//是否是平台设置
		String agentType = "0";
		// agentType here comes from the agentId copied onto the task at firstSave, not from the
		// user record that calculateFee reads.
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(task.getAgentId())){
			agentType = "1";
		}
		// The rates come from the database for item "2" with a count of 1, the item calculateFee
		// uses for the bonus; an svip rate of 0.5 and a running bonus of 3.00 give an svip bounty
		// of 1.50.
		Map<String, Object> map = getBrokerageInfo(1, agentType , configType, task.getMainTaskType(), task.getPlatform(), "1", "2", null, task.getAgentId());
		
		BigDecimal svipBrokerage = (BigDecimal) map.get("svipBrokerage");
		BigDecimal vipBrokerage = (BigDecimal) map.get("vipBrokerage");
		BigDecimal normalBrokerage = (BigDecimal) map.get("normalBrokerage");
		
		srv.setSvipBounty(svipBrokerage.multiply(orgBounty));
		srv.setVipBounty(vipBrokerage.multiply(orgBounty));
		srv.setNorBounty(normalBrokerage.multiply(orgBounty));
		
		SysUserAssets assets = sysUserDao.queryUserAssetsByIdForUpdate(userId);
		BigDecimal balance = assets.getBalance();
		//商家资金账户扣款
		if(totalBounty.compareTo(BigDecimal.ZERO)<0){
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
		}
		// The merchant's balance must cover totalBounty before the service row is saved or any
		// money moves.
		if(balance == null || balance.compareTo(totalBounty) <0){
			return MtopResult.of(ExceptionMsgEnum.BALANCE_NOT_ENOUGH.getMsg(),ExceptionMsgEnum.BALANCE_NOT_ENOUGH.getCode());
		}
		
		// The caller's version was put on the service above. When saveOrUpdate reports 0 rows,
		// TASK_ALERADY_ADDBONUS is returned before any balance changes.
		int i = jlMtaskDao.saveOrUpdate(srv , id);
		if(i == 0){
			return MtopResult.of(ExceptionMsgEnum.TASK_ALERADY_ADDBONUS.getMsg(),ExceptionMsgEnum.TASK_ALERADY_ADDBONUS.getCode());
		}
		
		balance = balance.subtract(totalBounty);
		assets.setBalance(balance);		
		sysUserDao.updateAssets(assets);
		SysUser user = sysUserDao.querySysUserById(userId);
		String content = "任务(1_)进行加赏，每单2_元，共3_单，总花费4_元";
		content = content.replace("1_", taskNo).replace("2_", bounty.toString()).replace("3_", leftNum.toString()).replace("4_", totalBounty.toString());
		// The fund line records the merchant's new balance; its text is built by replacing the
		// placeholders 1_ to 4_ with task number, bounty, units and total.
		fundsDetailDao.addFundsDtl(userId, user.getUserType() ,totalBounty, balance, content, "1", "3", "1", content, id, user.getAgentId() ,userId);
		//修改订单表的赏金
		jlMtaskOrderDao.updateOrderBounty(par);
		
		//3.站点账户扣款
		String agentId = user.getAgentId();
		// When the merchant's agent is a user of type "3", the same totalBounty is also taken from
		// that agent's balance. If it falls short the transaction is marked rollback-only, undoing
		// the merchant deduction, and SITE_BALANCE_NOT_ENOUGH is returned.
		SysUser agent = sysUserDao.querySysUserById(agentId);
		if(agent != null && "3".equals(agent.getUserType())){
			assets = sysUserDao.queryUserAssetsByIdForUpdate(agentId);
			balance = assets.getBalance();
			//站点账户扣款
			if(totalBounty.compareTo(BigDecimal.ZERO)<0){
				return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(),ExceptionMsgEnum.PRICE_ERROR.getCode());
			}
			if(balance == null || balance.compareTo(totalBounty) <0){
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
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
		// leftNum comes straight from the DAO for the task in par; addBonus later multiplies the
		// bonus by whatever count the caller sends back.
		Map<String,Object> result = new HashMap<>();
		//查询剩余单量
		result.put("leftNum", jlMtaskOrderDao.queryLeftOrderByTaskNo(par));
		return MtopResult.of(result);
	}

	public MtopResult initTaskOrderOprPage(Map<String, Object> par) {
		// Returns the DAO's task view together with the opr_status dictionary list, unchanged.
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
		// Same paging rule as the other list queries: startPage must stay directly before the DAO
		// call.
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		Page page = PageHelper.startPage(pageNo, pageSize,true);
		List<Map<String,Object>> list = oprDao.queryTaskOrderOprList(par);
		result.put("list", list);
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}

	public MtopResult initTaskPage(Map<String, Object> par) {
		// The status list starts with a built entry of value "7" for all tasks, labelled with
		// totalNum. Each task_status entry follows, labelled with its count from queryTaskNum
		// through getKeyMap; a status with no mapped key shows "(null)".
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
		// The platform tree is built the same way as in queryPlatformList, with children from
		// task_type_<mainTaskType>_<platform>.
		List<Map<String,Object>> lst = jlShopDao.queryPlatformList(userId);
		//查询各个平台的下拉列表
		for (Map<String, Object> m : lst) {
			String platfrom = (String) m.get("value");
			String taskType = "task_type_"+mainTaskType+"_"+platfrom;
			m.put("children", SysCacheUtils.getDictList(taskType));
		}
		result.put("platformStatus", lst);
		return MtopResult.of(result);
	}

	private Map<String,String> getKeyMap(){
		// Maps task status values "0" to "6" to the count columns that queryTaskNum returns.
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
		// Only orgId is checked here; the whole par is handed to the DAO.
		String id = (String) par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		return MtopResult.of(jlMtaskDao.queryFirstTaskInfo(par));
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
		// The map must be non-null because taskNo is read from it. Attachments are copied into
		// plain maps under goodsList, the same key and fields secondSave reads.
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
		map.put("goodsList", ls);
		return MtopResult.of(map);
	}

	@Override
	public MtopResult getThridTaskInfo(Map<String, Object> par) {
		String id = (String) par.get("orgId");
		if(StringUtils.isEmpty(id)){
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(),ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		Map<String, Object> map = jlMtaskDao.queryThridTaskInfo(par);
		// Stored JSON strings are parsed back into arrays, and taoPassInfo into an object, under
		// the same keys thridSave accepts.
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
		// publishDate is replaced by the current time and payDate by DateHelper.addDate(date, 1L),
		// so the returned dates never echo the stored ones.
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
		// quesInfo is parsed on every call, while msgInfo is parsed only when non-empty.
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
			
			// par is reused: data is queried for main type 0 and then 1, and the paged list query
			// that follows runs with mainTaskType still set to MIAN_TASK_TYPE_1.
			par.put("mainTaskType", BizConstant.MIAN_TASK_TYPE_0);
			Map<String,Object> map = jlMtaskDao.queryTaskData(par);
			result.put("adPayTaskData", map);
			
			par.put("mainTaskType", BizConstant.MIAN_TASK_TYPE_1);
			 map = jlMtaskDao.queryTaskData(par);
			result.put("browseTaskData", map);
			
			// pageNo and pageSize must be Integer, and startPage must stay directly before
			// queryTaskDataList so paging applies to that query.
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

    @Transactional
    @Override
    public MtopResult saveTask(Map<String, Object> par) {
        // Copies a task into a new draft. The task, attachments, extra, service and optional limit
        // rows are duplicated under a fresh number, while orders, questions, messages, control and
        // cost are not copied and are rebuilt when the later steps are saved.
        String id = (String) par.get("id");
        if (StringUtils.isEmpty(id)) {
            return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
        }
        JlMtask task = jlMtaskDao.queryTaskById(id);
        // The id is cleared before saveOrUpdate, and the value it returns is used as newId for
        // every copied child row.
        task.setId(null);
        Date date = new Date();
        String orgTaskNo = task.getTaskNo();
        String prefix = "TD";
        if (BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
            prefix = "TR";
        }
        String shopId = task.getShopId();
        JlShop shop = jlShopDao.queryShopById(shopId);
        if (shop == null) {
            return MtopResult.of(ExceptionMsgEnum.SHOP_IS_DELETE.getMsg(), ExceptionMsgEnum.SHOP_IS_DELETE.getCode());
        }
        MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
        String billNo = (String) result.getData();
        if (StringUtils.isEmpty(billNo)) {
            // 单号服务未返回时本地生成
            billNo = getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
        }
        task.setTaskNo(billNo);
        task.setCreateDate(date);
        task.setVersion(0);
        task.setPublishDate(date);
        task.setPayDate(date);
        // The copy restarts as TASK_STATUS_0 with version 0, and its creation, publish and pay
        // dates are set to now.
        task.setStatus(BizConstant.TASK_STATUS_0);
        String newId = jlMtaskDao.saveOrUpdate(task);
        // copy the attachments of the original task onto the new task number
        List<JlMtaskAttach> ls = jlMtaskDao.queryAttachByTaskNo(orgTaskNo);
        for (JlMtaskAttach attach : ls) {
            attach.setId(UuidUtil.uuid());
            attach.setTaskNo(billNo);
            attach.setCreateDate(date);
        }
        if (ls.size() > 0) {
            jlMtaskDao.batchSave(ls);
        }
        // The extra copy reopens at newStep 2 with its reason cleared, while step keeps the
        // original's furthest step.
        JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
        extr.setId(null);
        extr.setTaskNo(billNo);
        extr.setCreateDate(date);
        extr.setNewStep(BizConstant.TASK_STEP_2);
        extr.setReason("");
        jlMtaskDao.saveOrUpdate(extr, newId);
        // The service copy keeps every flag and bonus amount of the original; only id, date,
        // version and task number change.
        JlMtaskSrv srv = jlMtaskDao.queryTaskServiceById(id);
        srv.setId(null);
        srv.setCreateDate(date);
        srv.setVersion(0);
        srv.setTaskNo(billNo);
        jlMtaskDao.saveOrUpdate(srv, newId);
        JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);
        if (limit != null) {
            limit.setId(null);
            limit.setCreateDate(date);
            limit.setVersion(0);
            limit.setTaskNo(billNo);
            jlMtaskDao.saveOrUpdate(limit, newId);
        }
        return MtopResult.of(task);
    }

    @Transactional
    @Override
    public MtopResult deleteTask(Map<String, Object> par) {
        String id = (String) par.get("id");
        // Only TASK_STATUS_0 tasks, which pay has not yet moved on, can be deleted.
        JlMtask task = jlMtaskDao.queryTaskById(id);
        if (!BizConstant.TASK_STATUS_0.equals(task.getStatus())) {
            return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(), ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode());
        }
        String taskNo = task.getTaskNo();
        // The task and its child rows are removed by id or taskNo within one transaction.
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
        // Only the four order types ORDER_TYPE_0 to ORDER_TYPE_3 are offered, so ORDER_TYPE_5
        // entries in the dictionary are left out.
        List<SysDict> list = new ArrayList<SysDict>();
        List<SysDict> ls = SysCacheUtils.getDictList("order_type");
        for (SysDict dict : ls) {
            String value = dict.getValue();
            if (BizConstant.ORDER_TYPE_0.equals(value) || BizConstant.ORDER_TYPE_1.equals(value) || BizConstant.ORDER_TYPE_2.equals(value) || BizConstant.ORDER_TYPE_3.equals(value)) {
                list.add(dict);
            }
        }
        return MtopResult.of(list);
    }

    @Override
    public MtopResult cancelOrder(Map<String, Object> par) {
        // showFlag "2" marks a withdrawn order and any other flag can be withdrawn. The caller's
        // version goes on the order, and a zero update count returns ORDERREVOKE_CAN_NOT_CANCEL.
        String userId = (String) par.get("userId");
        String id = (String) par.get("id");
        Integer version = (Integer) par.get("version");
        JlMtaskOrder order = jlMtaskOrderDao.queryTaskOrderById(id);
        if ("2".equals(order.getShowFlag())) {//不是 上架状态
            return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_ONLINE.getMsg(), ExceptionMsgEnum.ORDER_STATUS_IS_NOT_ONLINE.getCode());
        }
        order.setShowFlag("2");
        order.setUpdateBy(userId);
        order.setUpdateDate(new Date());
        order.setVersion(version);
        int i = jlMtaskOrderDao.updateOrder(order);
        if (i == 0) {
            return MtopResult.of(ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getMsg(), ExceptionMsgEnum.ORDERREVOKE_CAN_NOT_CANCEL.getCode());
        }
        return MtopResult.SUCCESS;
    }
}
