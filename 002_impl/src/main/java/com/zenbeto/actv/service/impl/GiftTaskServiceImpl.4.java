package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.service.GiftTaskService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskCost;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Fee calculation for gift tasks. It rebuilds a task's cost record from its goods, add-on services
 * and limits, and writes per-level brokerage onto its evaluation orders.
 */
public class GiftTaskServiceImpl implements GiftTaskService {
	@Autowired
	private JlMtaskDao jlMtaskDao;
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;

	/**
	 * 计算费用
	 */
	private void calculateFee(JlMtask task, JlMtaskSrv service, JlMtaskLimit limit, SysUser user, int quesNum, int msgNum) {
		// Any earlier cost row for the task is deleted first, so running the calculation again
		// replaces the figures instead of adding a second row. The new cost is written only at the
		// end. task, service, limit and user are all dereferenced, so none may be null.
		jlMtaskDao.deleteCostById(task.getId());
		JlMtaskCost cost = new JlMtaskCost();
		List<String> goodsFeeInfos = new ArrayList<String>();
		Integer totalNum = task.getTotalNum();
		Integer buyNum = task.getBuyNum();
		BigDecimal goodsPrice = task.getActualAmt();
		String goodsFeeInfo = "主商品:￥" + goodsPrice + "*" + totalNum + "*" + buyNum;
		// The main goods fee is unit price × totalNum × buyNum, e.g. 12.50 × 10 tasks × 2 pieces =
		// 250.00. The info line records the same three factors.
		BigDecimal goodsFee = goodsPrice.multiply(new BigDecimal(totalNum)).multiply(new BigDecimal(buyNum));
		goodsFeeInfos.add(goodsFeeInfo);
		// totalGoodsPrice is the goods value of one task (price × pieces, not × totalNum) and is
		// the base for the base brokerage lookup. With 12.50 and 2 pieces it is 25.00.
		BigDecimal totalGoodsPrice = (goodsPrice.multiply(new BigDecimal(buyNum)));
		String taskNo = task.getTaskNo();
		List<JlMtaskAttach> ls = jlMtaskDao.queryAttachByTaskNo(taskNo);
		int i = 1;
		// Each attachment adds its price × totalNum × its own buyNum to the goods fee, and its
		// price × buyNum to the per-task value. The label counter starts at 1 and follows query
		// order. An empty list leaves only the main goods.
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
		// Stored as a JSON array of the info strings, main goods first.
		String goodsFeeInfoStr = JSON.toJSONString(goodsFeeInfos);
		cost.setGoodsPrice(totalGoodsPrice);
		cost.setGoodsNum(totalNum);
		cost.setTotalGoodsFee(goodsFee);
		cost.setTotalGoodsFeeInfo(goodsFeeInfoStr);
		cost.setTaskNo(taskNo);
		String agentFlag = "0";
		String agentId = user.getAgentId();
		// agentFlag is "1" for any agent other than the platform agent, a null agentId included.
		// The flag is passed to every brokerage lookup.
		if (!BizConstant.PLATRFORM_AGENT_ID.equals(agentId)) agentFlag = "1";
		String platform = task.getPlatform();
		BigDecimal totalSellerBrokerage = BigDecimal.ZERO;
		BigDecimal totalPlatformBrokerage = BigDecimal.ZERO;
		BigDecimal svipBrokerage = BigDecimal.ZERO;
		BigDecimal vipBrokerage = BigDecimal.ZERO;
		BigDecimal normalBrokerage = BigDecimal.ZERO;
		BigDecimal totalBrokerage = BigDecimal.ZERO;
		List<String> addedFees = new ArrayList<String>();
		String showType = task.getShowType();
		String configType = "0";
		// Show type 4 switches to config type "1", which both the brokerage lookups and the charge
		// config query use.
		if (BizConstant.SHOW_TYPE_4.equals(showType)) configType = "1";
		Map<String, Object> taskTypeMap = getTaskTypeMap();
		// The task-type surcharge applies only when getTaskTypeMap has an entry for
		// "platform_taskType", e.g. "2_5". That entry's value is the config item passed on.
		String tmpKey = platform + "_" + task.getTaskType();
		String tmpItem = (String) taskTypeMap.get(tmpKey);
		if (StringUtils.isNotEmpty(tmpItem)) {
			// The fee line is labelled with the dict entry of this task type for the main task
			// type and platform.
			SysDict dict = SysCacheUtils.getDict("task_type_" + task.getMainTaskType() + "_" + platform, "value", task.getTaskType());
			Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, "0", platform, "1", tmpItem, null, agentId);
			String baseBroInfo = dict.getLabel() + "（元）:";
			baseBroInfo += (String) map.get("sellerBroInfo");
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
		// The base brokerage always applies. It is looked up by main task type and priced on the
		// per-task goods value.
		Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, task.getMainTaskType(), platform, "0", "0", totalGoodsPrice, agentId);
		String baseBroInfo = "基础佣金（元）:";
		baseBroInfo += (String) map.get("sellerBroInfo");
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
		// Only the base amount is kept as baseBrokerage. The task-type surcharge above goes into
		// the totals but not into this field.
		cost.setBaseBrokerage(brokerage);
		Map<String, Object> par = new HashMap<String, Object>();
		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", platform);
		// Add-on charge configs are loaded once, for brokerage type "1", the user's agent, config
		// type and platform. Every add-on below looks its item code up in this list.
		List<JlChargeConfig> lst = jlChargeConfigDao.queryChargeConfigList(par);
		String orderFlag = service.getOrderFlag();
		if ("1".equals(orderFlag)) {
			map = getBrokerageInfo(totalNum, lst, "61", agentFlag);
			String orderInfo = "竞品拍下费用（元）:";
			orderInfo += (String) map.get("sellerBroInfo");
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
		if ("1".equals(priorityFlag)) {
			// Priority review is a flat charge counted once per task, not per totalNum. It raises
			// only the seller total and firstReviewFee; nothing goes to the platform total, the
			// level splits or totalBrokerage.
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
		// A null, zero or negative bonus adds nothing.
		if (addBonus != null && addBonus.compareTo(BigDecimal.ZERO) > 0) {
			String addBousInfo = "优先展示加赏费用（元）:￥" + addBonus + "*" + totalNum;
			map = getBrokerageInfo(totalNum, lst, "2", agentFlag);
			svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
			vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
			normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
			platformBrokerage = (BigDecimal) map.get("platformBrokerage");
			// The seller pays the bonus once per task, e.g. 3.00 × 20 = 60.00. The platform total
			// and each level share are the item "2" config values scaled by the bonus, not by
			// totalNum. totalBrokerage is not raised by the bonus.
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
			// The per-level bonus amounts are written back onto the service object passed in, so
			// the caller's instance changes.
			service.setNorBounty(norAddbous);
			service.setSvipBounty(svipAddbous);
			service.setVipBounty(vipAddbous);
		}
		// getMap supplies the tables that turn a share, repeat, member level or naughty value
		// option into a config item code.
		Map<String, Object> mp = getMap();
		String shareType = service.getShareType();
		// "0", null and empty all mean no sharing. Any other value must be a key of the shareItem
		// table.
		if (!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
			Map<String, Object> tmp = (Map<String, Object>) mp.get("shareItem");
			String item = (String) tmp.get(shareType);
			map = getBrokerageInfo(totalNum, lst, item, agentFlag);
			String shareInfo = "分享任务费用（元）:";
			shareInfo += (String) map.get("sellerBroInfo");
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
		// Same rule: "0", null or empty means no repeat-purchase limit, otherwise the value must
		// be a key of repeatItem.
		if (!"0".equals(repeatType) && StringUtils.isNotEmpty(repeatType)) {
			Map<String, Object> tmp = (Map<String, Object>) mp.get("repeatItem");
			String item = (String) tmp.get(repeatType);
			map = getBrokerageInfo(totalNum, lst, item, agentFlag);
			String wordEvalInfo = "重复购买费用（元）:";
			wordEvalInfo += (String) map.get("sellerBroInfo");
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
		}
		String member = limit.getMemberLevel();
		if (!"0".equals(member) && StringUtils.isNotEmpty(member)) {
			String key = "";
			// The lookup table follows the platform: "0" and "1" use the tao table, "2" the jd
			// table, and for other platforms the key stays empty.
			if ("0".equals(platform) || "1".equals(platform)) {
				key = "taoMemberItem";
			} else if ("2".equals(platform)) {
				key = "jdMemberItem";
			} else if ("4".equals(platform)) {
			}
			Map<String, Object> tmp = (Map<String, Object>) mp.get(key);
			String item = (String) tmp.get(member);
			map = getBrokerageInfo(totalNum, lst, item, agentFlag);
			String memberLevel = "等级限制费用（元）:";
			memberLevel += (String) map.get("sellerBroInfo");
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
			addedFees.add(memberLevel);
		}
		String naughtyValue = limit.getNaughtyValue();
		if (!"0".equals(naughtyValue) && StringUtils.isNotEmpty(naughtyValue)) {
			String naughtyValueInfo = "";
			String key = "";
			// Same platform split as the member-level limit; here the label text also depends on
			// the platform.
			if ("0".equals(platform) || "1".equals(platform)) {
				key = "taoValueItem";
				naughtyValueInfo = "淘气值限制费用（元）:";
			} else if ("2".equals(platform)) {
				key = "jdValueItem";
				naughtyValueInfo = "京享值限制费用（元）:";
			} else if ("4".equals(platform)) {
			}
			Map<String, Object> tmp = (Map<String, Object>) mp.get(key);
			String item = (String) tmp.get(naughtyValue);
			map = getBrokerageInfo(totalNum, lst, item, agentFlag);
			naughtyValueInfo += (String) map.get("sellerBroInfo");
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
		if ("1".equals(depthBrowseFlag)) {
			map = getBrokerageInfo(totalNum, lst, "37", agentFlag);
			String depthInfo = "深度浏览费用（元）:";
			depthInfo += (String) map.get("sellerBroInfo");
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
			provinceInfo += (String) map.get("sellerBroInfo");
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
			genderInfo += (String) map.get("sellerBroInfo");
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
			costInfo += (String) map.get("sellerBroInfo");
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
			ageInfo += (String) map.get("sellerBroInfo");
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
			merryInfo += (String) map.get("sellerBroInfo");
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
			preferInfo += (String) map.get("sellerBroInfo");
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
			openInfo += (String) map.get("sellerBroInfo");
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
			countyInfo += (String) map.get("sellerBroInfo");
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
			newcomerInfo += (String) map.get("sellerBroInfo");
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
		if ("1".equals(quesFlag)) {
			// Priced on quesNum, not on totalNum.
			map = getBrokerageInfo(quesNum, lst, "35", agentFlag);
			String quesInfo = "问大家费用（元）:";
			quesInfo += (String) map.get("sellerBroInfo");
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
		if ("1".equals(msgFlag)) {
			// Priced on msgNum, not on totalNum.
			map = getBrokerageInfo(msgNum, lst, "71", agentFlag);
			String quesInfo = "留言费用（元）:";
			quesInfo += (String) map.get("sellerBroInfo");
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
			String newcomerInfo = "点赞费用（元）:";
			newcomerInfo += (String) map.get("sellerBroInfo");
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
		String receiveFlag = service.getReceiveFlag();
		if ("1".equals(receiveFlag)) {
			map = getBrokerageInfo(totalNum, lst, "36", agentFlag);
			String receiveInfo = "系统默认签收费用（元）:";
			receiveInfo += (String) map.get("sellerBroInfo");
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
		// sendType "1" charges this shipping service here and also an express fee near the end.
		if ("1".equals(sendType)) {
			map = getBrokerageInfo(totalNum, lst, "45", agentFlag);
			String receiveInfo = "平台代发货费用（元）:";
			receiveInfo += (String) map.get("sellerBroInfo");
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
			addedFees.add(receiveInfo);
		}
		// 好评类订单的佣金在此之前的累计值上再叠加各自的好评佣金
		BigDecimal tmpSvip = svipBrokerage;
		// Snapshot of the level totals before any evaluation add-on. Each evaluation order type
		// then gets this common base plus only its own evaluation brokerage, never that of the
		// other evaluation types.
		BigDecimal tmpVip = vipBrokerage;
		BigDecimal tmpNor = normalBrokerage;
		String normalEvalFlag = service.getNormalEvalFlag();
		if ("1".equals(normalEvalFlag)) {
			Map<String, Object> pars = new HashMap<String, Object>();
			pars.put("taskNo", taskNo);
			pars.put("orderType", BizConstant.ORDER_TYPE_0);
			List<JlMtaskOrder> lsts = jlMtaskOrderDao.queryOrderByTaskNo(pars);
			// Plain evaluation orders get the snapshot unchanged.
			for (JlMtaskOrder order : lsts) {
				order.setSvipBrokerage(tmpSvip);
				order.setVipBrokerage(tmpVip);
				order.setNormalBrokerage(tmpNor);
				// totalBrokerage is the running total at this point. Orders updated in later
				// blocks carry larger totals that include every evaluation add-on run before them,
				// so moving these blocks changes the stored totals.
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
			// The count is the sum of orderNum over this order type's orders. With no such orders
			// it is 0.
			Integer num = 0;
			for (JlMtaskOrder order : lsts) {
				num += order.getOrderNum();
			}
			map = getBrokerageInfo(num, lst, "3", agentFlag);
			String keywordEvalInfo = "指定关键词好评费用（元）:";
			keywordEvalInfo += (String) map.get("sellerBroInfo");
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
			// These orders get the snapshot plus the keyword add-on only.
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
			map = getBrokerageInfo(num, lst, "4", agentFlag);
			String photoEvalInfo = "指定图片好评费用（元）:";
			photoEvalInfo += (String) map.get("sellerBroInfo");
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
			// Photo evaluation orders likewise get the snapshot plus the photo add-on. Their total
			// also includes the keyword add-on if that block ran.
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
			map = getBrokerageInfo(num, lst, "5", agentFlag);
			String wordEvalInfo = "指定文字好评费用（元）:";
			wordEvalInfo += (String) map.get("sellerBroInfo");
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
			// Text evaluation orders get the snapshot plus the text add-on. Their total includes
			// every evaluation add-on above.
			for (JlMtaskOrder order : lsts) {
				order.setSvipBrokerage(tmpSvip.add(svipBrokerageTmp));
				order.setVipBrokerage(tmpVip.add(vipBrokerageTmp));
				order.setNormalBrokerage(tmpNor.add(normalBrokerageTmp));
				order.setTotalBrokerage(totalBrokerage);
				jlMtaskOrderDao.updateOrder(order);
			}
		}
		// addServiceFee is the seller total of all add-ons, priority review and bonus included.
		String addedFeeInfo = JSON.toJSONString(addedFees);
		cost.setAddServiceFee(totalSellerBrokerage);
		cost.setAddServiceInfo(addedFeeInfo);
		cost.setPlatformBrokerage(totalPlatformBrokerage);
		// Amount due is goods fee plus add-on fees, plus the per-task fees below.
		BigDecimal totalAmt = cost.getTotalGoodsFee().add(totalSellerBrokerage);
		// Main task type "1" pays no platform service fee. Other types pay the first
		// platform_service_fee dict value per task, e.g. 0.50 × 20 = 10.00. The value must parse
		// as a decimal, or BigDecimal throws NumberFormatException.
		if (!"1".equals(task.getMainTaskType())) {
			SysDict dict = SysCacheUtils.getDictList("platform_service_fee").get(0);
			BigDecimal serviceFee = new BigDecimal(dict.getValue());
			String serviceInfo = "平台服务费（元）:￥" + serviceFee + "*" + totalNum;
			cost.setServiceFee(serviceFee.multiply(new BigDecimal(totalNum)));
			cost.setServiceInfo(serviceInfo);
			totalAmt = totalAmt.add(cost.getServiceFee());
		}
		// Charged only when sendType is "1": the first express_fee dict value per task, e.g. 5 ×
		// 20 = 100.
		if ("1".equals(service.getSendType())) {
			SysDict dict = SysCacheUtils.getDictList("express_fee").get(0);
			BigDecimal expressFee = new BigDecimal(dict.getValue());
			String expressInfo = "快递费用（元）:￥" + expressFee + "*" + totalNum;
			cost.setExpressFee(expressFee.multiply(new BigDecimal(totalNum)));
			cost.setExpressInfo(expressInfo);
			totalAmt = totalAmt.add(cost.getExpressFee());
		}
		cost.setTotalAmt(totalAmt);
		// Written under the task id; together with the delete at the start this leaves one cost
		// row per task.
		jlMtaskDao.saveOrUpdate(cost, task.getId());
	}
}
