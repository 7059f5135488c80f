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
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlShop;
import com.zenbeto.cmn.domain.SysDict;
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
	
	@Autowired
	private JlMtaskOrderOprDao oprDao;
	
	@Resource
	private JlFundsDetailDao fundsDetailDao;
	
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;
	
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
		
		String userId = (String) par.get("userId");
		Integer pageSize = (Integer) par.get("pageSize");
		Integer pageNo = (Integer) par.get("pageNo");
		if (StringUtils.isEmpty(userId) || pageSize == null || pageNo == null) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		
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
		
		List<Map<String, Object>> list = jlShopDao.queryPlatformList(userId);
		for (Map<String, Object> map : list) {
			String platfrom = (String) map.get("value");
			String taskType = "task_type_" + mainTaskType + "_" + platfrom;
			List<SysDict> ls = SysCacheUtils.getDictList(taskType);
			map.put("children", ls);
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

		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(platform) 
				|| StringUtils.isEmpty(shopId) || StringUtils.isEmpty(taskType) 
				|| StringUtils.isEmpty(mainTaskType)) {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
		
		SysUser user = sysUserDao.querySysUserById(userId);
		// 检查是否非VIP
		SysUserAssets assets = sysUserDao.queryUserAssetsById(userId);
		// vip 0-非， 1-是
		// 2-收藏, 4-直通车点击, 5-手机收藏, 7-搜索关键字进店, 不允许非vip
		if ("0".equals(assets.getVip()) && 
				("2".equals(taskType) || "4".equals(taskType) || "5".equals(taskType) || "7".equals(taskType))) {
			return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(), ExceptionMsgEnum.VIP_ERROR.getCode());
		}
		
		JlMtask task = jlMtaskDao.queryTaskById(id);
		if (task == null) {
			task = new JlMtask();
			
			String prefix = "TD";
			if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
				prefix = "TR";
			}
			
			MtopResult result = billNoService.getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
			String billNo = (String) result.getData();
            if (StringUtils.isEmpty(billNo)) {
            	// 单号服务未返回时本地生成
            	billNo = getBillNo(DateHelper.formatDate(new Date(), "yyyyMMdd"), "2", 5, prefix);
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
		// 添加任务
		task.setMainTaskType(mainTaskType);
		// 按主任务类型和任务类型确定展示类型
		if ("1".equals(mainTaskType)) {
			// 商家添加
			task.setShowType(BizConstant.SHOW_TYPE_6);
		} else if ("8".equals(taskType)) {
			// 08 货比单独处理
			task.setShowType(BizConstant.SHOW_TYPE_5);
		} else if ("2".equals(taskType)) {
			// 商品收藏
			task.setShowType(BizConstant.SHOW_TYPE_2);
		} else if ("3".equals(taskType)) {
			task.setPublishType(BizConstant.PUBLISH_TYPE_1);
			task.setShowType(BizConstant.SHOW_TYPE_4);
		} else if ("5".equals(taskType)) {
			// 手机收藏
			task.setShowType(BizConstant.SHOW_TYPE_3);
		} else if ("4".equals(taskType)) {
			// 直通车点击
			task.setShowType(BizConstant.SHOW_TYPE_1);
		} else {
			task.setShowType(BizConstant.SHOW_TYPE_0);
		}

		task.setEnterType(enterType);
		jlMtaskDao.saveOrUpdate(task);

		id = task.getId(); 
		
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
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
		String userId = (String) par.get("userId");
		// task's id
		String id = (String) par.get("id");
		// 商品信息
		String goodsName = (String) par.get("goodsName");
		String goodsUrl = (String) par.get("goodsUrl");
		String goodsPhoto = (String) par.get("goodsPhoto");
		String specFlag = (String) par.get("specFlag");
		String specDesc = (String) par.get("specDesc");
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
			return MtopResult.of(ExceptionMsgEnum.PRICE_ERROR.getMsg(), ExceptionMsgEnum.PRICE_ERROR.getCode());
		}
		
		// 购买件数必须大于0
		if (buyNum <= 0) {
			return MtopResult.of(ExceptionMsgEnum.NUMBER_ERROR.getMsg(), ExceptionMsgEnum.NUMBER_ERROR.getCode());
		}
		
		JlMtask task = jlMtaskDao.queryTaskById(id);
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
		
		JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
		service.setPriorityFlag(priorityFlag);
		service.setAddBonus(addBonus);
		service.setShareType(shareType);
		service.setOrderFlag(orderFlag);
		jlMtaskDao.saveOrUpdate(service, id);
		
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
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
			extr.setSetTop("1");
		}
		jlMtaskDao.saveOrUpdate(extr, id);
		
		// 删除原有附加
		jlMtaskDao.deleteAttachByTaskNo(task.getTaskNo());
		// 附加实体list
		List<JlMtaskAttach> list = new ArrayList<JlMtaskAttach>();
		String goodsList = (String) par.get("goodsList");
		JSONArray ja = JSON.parseArray(goodsList);
		for (int i = 0; i < ja.size(); i++) {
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
}
