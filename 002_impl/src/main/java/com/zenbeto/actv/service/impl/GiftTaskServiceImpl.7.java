package com.zenbeto.actv.service.impl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.GiftTaskService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysPudt;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.mtop.client.domain.MtopResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the option lists and per-option fees for the later pages of the gift task form, and runs
 * the paged order list query.
 */
public class GiftTaskServiceImpl implements GiftTaskService {

	@Autowired
	private JlMtaskDao jlMtaskDao;
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;
	@Autowired
	private SysUserDao sysUserDao;
	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;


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
		JlChargeConfig config = null;
		BigDecimal sellerBrokerage = BigDecimal.ZERO;
		// The first config whose item equals the requested item wins. With no match every fee
		// stays zero. A config with a null item throws here.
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
			// agentType "0" takes the platform seller fee; any other value takes the agent fee.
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
		// The total seller fee is the unit fee times the count. For example, 0.50 * 3 = 1.50,
		// shown as "￥0.50*3". A null totalNum throws.
		result.put("sellerBrokerage", sellerBrokerage.multiply(new BigDecimal(totalNum.intValue())));
		result.put("svipBrokerage", svipBrokerage);
		result.put("vipBrokerage", vipBrokerage);
		result.put("normalBrokerage", normalBrokerage);
		result.put("sellerBroInfo", sellerBroInfo);
		// The platform fee is the svip fee plus ten percent. For example, 2.00 becomes 2.200.
		result.put("platformBrokerage", svipBrokerage.multiply(new BigDecimal("1.1")));
		// This holds the unit seller fee, not the total above.
		result.put("brokerage", sellerBrokerage);
		return result;
	}

	/**
	 * 各选项字典值对应的收费配置项编号
	 * @return
	 */
	private Map<String, Object> getMap() {
		// Maps each option's dictionary value to its charge config item number, grouped under the
		// option's key. A dictionary value not listed here yields a null item. The maps are built
		// fresh on every call.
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
		// The user, the task and the task's extra record must all exist, or the calls below throw.
		SysUser user = sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);

		String showType = task.getShowType();
		// Tasks with show type 4 read the second set of charge configs.
		String configType = "0";
		if (BizConstant.SHOW_TYPE_4.equals(showType)) {
			configType = "1";
		}

		// These keys are written into the caller's map and then used as the charge config filter,
		// so the caller still sees them afterwards.
		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());

		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";//分销商类型 0 平台， 1 分销商
		// Any user whose agent is not the platform agent is priced as an agent.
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
		// share_type must exist. Unlike buy_type below, a null list is not handled here.
		for(SysDict dict : lst){
			String value = dict.getValue();
			// Value "0" is the no-extra option and keeps its label without a fee.
			if(!"0".equals(value)){
				Map<String, Object> tmp = (Map<String, Object>)map.get("shareItem");
				String item = (String)tmp.get(value);
				brokerage = getBrokerage(ls, item,agentType);
				String label = dict.getLabel();
				// The fee is appended to the dictionary entry's own label, so the returned list
				// carries the priced labels.
				label = label + "（"+brokerage+"元/单）";
				dict.setLabel(label);
			}
		}
		result.put("shareFee", lst);
		result.put("taskType", task.getTaskType());
		result.put("platform", task.getPlatform());

		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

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
		// A missing buy type or goods position list returns an empty list rather than null.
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
			SysDict dt = new SysDict();
			dt.setLabel("随机会员（免费）");
			dt.setValue("0");
			lt.add(dt);
			lst = SysCacheUtils.getDictList("jd_grade");
			// Every jd_grade value must be 1 to 5 to find an item, since none is skipped.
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
			// JD value options go under the same key as Taobao's, so the page reads one key for
			// either platform.
			result.put("taoValueFee", lst);

		}

		//深度浏览
		brokerage = getBrokerage(ls, "37",agentType);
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
		List<SysPudt> spList = SysCacheUtils.getSysPudtListA();
		result.put("categoryList", spList);

		result.put("taskType", task.getTaskType());
		JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);

		result.put("step", extr.getStep());
		result.put("newStep", extr.getNewStep());

		String enterType = task.getEnterType();
		// enterTypeName is present only when the task has an enter type, and is empty when the
		// dictionary has no match.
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
		// This loop must run before brokerage is reassigned below, because non-zero options are
		// labelled with the sign fee from item 36.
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
			// Entries with an empty value are dropped.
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
        Map<String,Object> result = new HashMap<>();

        Integer pageSize = (Integer) par.get("pageSize");
        Integer pageNo = (Integer) par.get("pageNo");
        // PageHelper pages only the next query run on this thread, so nothing may query between
        // this and the order list call. The true flag also runs the count that fills total. pageNo
        // and pageSize must arrive as Integer, or the casts above fail.
        Page page = PageHelper.startPage(pageNo, pageSize, true);

        List<Map<String,Object>> list = jlMtaskOrderDao.queryOrderList(par);

        result.put("list", list);
        result.put("total", page.getTotal());

        return MtopResult.of(result);
    }

}
