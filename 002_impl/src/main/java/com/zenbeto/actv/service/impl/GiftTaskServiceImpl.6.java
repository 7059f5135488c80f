package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.GiftTaskService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.SysCity;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysProvince;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.mtop.client.domain.MtopResult;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 描述：礼品任务相关服务描述
 */
public class GiftTaskServiceImpl implements GiftTaskService {
	@Autowired
	private SysUserDao sysUserDao;
	@Autowired
	private JlMtaskDao jlMtaskDao;
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;

	/**
	 * 任务详情
	 * @param par
	 * @return
	 */
	@Override
	public MtopResult queryTaskDtl(Map<String, Object> par){
		// Both the user and the task are used without null checks, so userId and id must refer to
		// existing records.
		String userId = (String)par.get("userId");
		String id = (String)par.get("id");
		SysUser user = this.sysUserDao.querySysUserById(userId);
		JlMtask task = jlMtaskDao.queryTaskById(id);
		String mainTaskType = task.getMainTaskType();
		String taskType = task.getTaskType();
		String platform = task.getPlatform();
		String showType = task.getShowType();
		String configType = "0";
		// Only show type 4 reads the configs with configType "1"; every other show type uses "0".
		if(BizConstant.SHOW_TYPE_4.equals(showType)){
			configType = "1";
		}
		// These puts also change the caller's map. The config query is keyed by the main task type
		// here; the returned taskType is overwritten with the sub type only at the end.
		par.put("taskType", task.getMainTaskType());
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());
		
		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";
		// Users under the platform's own agent id get seller prices ("0"). Users of any other
		// agent get agent prices ("1").
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())){
			agentType = "1";
		}
		Map<String, Object> taskMap = jlMtaskDao.queryTaskDtl(id);
		//搜索方式
		String enterType = task.getEnterType();
		//配置入口： 官方活动入口
		if(StringUtils.isNotEmpty(enterType)){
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
		// Only "1" adds priority review with a price; null or any other value shows "否".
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
		// Share type "0" is free. Any other value, null included, takes the priced branch; a value
		// missing from the shareItem mapping gives a null item and so a zero price.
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
		if(StringUtils.isNotEmpty(sortType)){
			SysDict dict = SysCacheUtils.getDict("goods_sort_type_"+platform, "value", sortType);
			String label = dict.getLabel();
			taskMap.put("sortTypeName", label); 
		}
		
		
		//省、市
		String provinceName = "";
		String provinceId = (String) taskMap.get("province");
		if(StringUtils.isNotEmpty(provinceId)){
			SysProvince province = SysCacheUtils.getProvince(provinceId);
			provinceName = province.getProvince();
		}
		String cityName = "";
		String cityId = (String) taskMap.get("city");
		if(StringUtils.isNotEmpty(cityId)){
			// The city is looked up within provinceId, which may be empty when only a city is
			// stored.
			SysCity city = SysCacheUtils.getCity(provinceId, cityId);
			cityName = city.getCity();
		}
		// The separator is always written, so a task with neither province nor city yields "、"
		// alone.
		taskMap.put("location", provinceName+"、"+cityName);
		
		
		//goodsPosition: 商品位置
		String key = "goods_position_"+task.getPlatform();
		String goodsPosName = "";
		String goodsPosition = (String) taskMap.get("goodsPosition");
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
		// Platforms "0" and "1" share the Taobao grades and "2" uses the JD grades. Any other
		// platform gets no memberLevelName.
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
		String key1 = "";
		String key2 = "";
		// key1 stays empty when naughtyValue is empty or the platform is not 0, 1 or 2, which
		// skips the block below entirely.
		if(StringUtils.isNotEmpty(naughtyValue)){
			if("0".equals(task.getPlatform()) || "1".equals(task.getPlatform())){
				//淘宝
				key1 = "tao_value_type";
				key2 = "taoValueItem";
			}else if("2".equals(task.getPlatform())){
				//京东
				key1 = "jd_value_type";
				key2 = "jdValueItem";
			}
		}
		if(StringUtils.isNotEmpty(key1)){
			// "0" shows the dictionary label without a price. Other values are priced through the
			// platform's item mapping chosen above.
			if("0".equals(naughtyValue)){
				//不需要
				SysDict dict = SysCacheUtils.getDict(key1, "value", naughtyValue);
				taskMap.put("naughtyValueName", dict.getLabel()); 
			}else if(StringUtils.isNotEmpty(naughtyValue)){
				Map<String, Object> tmp = (Map<String, Object>) map.get(key2);
				String item = (String) tmp.get(naughtyValue);
				BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
				SysDict dict = SysCacheUtils.getDict(key1, "value", naughtyValue);
				String label = dict.getLabel();
				label = label + "（"+ brokerage +"元/单）";
				taskMap.put("naughtyValueName", label); 
			}
		}	
		
		//同省收货人要求
		String provinceFlag = (String) taskMap.get("provinceFlag");
		// For these options "0" is free, an empty value adds no entry, and any other non-empty
		// value is priced.
		if("0".equals(provinceFlag)){
			taskMap.put("provinceFlagName", "无要求（免费）");
		}else if(StringUtils.isNotEmpty(provinceFlag)){
			// From here on, each option is priced by a fixed item code in ls rather than through a
			// mapping.
			BigDecimal brokerage = this.getBrokerage(ls, "28", agentType); //收件地址省份
			SysDict dict = SysCacheUtils.getDict("yes_no", "value", provinceFlag); //yes_no
			String label = dict.getLabel();
			label = label + "（"+ brokerage +"元/单）";
			taskMap.put("provinceFlagName", label); 
		}
		
		//多个省份逗号分隔
		String provInfo = "";
		String provinceInfo = (String) taskMap.get("provinceInfo");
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
		// Unlike the yes/no options, browse and question fees appear only for "1"; no name is
		// written otherwise.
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
		// Only the returned attachment objects are changed. A spec flag of "1" replaces the
		// description with "随机" for display.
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
				
		// This is set after every lookup that reads taskType, so the returned map carries the sub
		// task type, not whatever queryTaskDtl put under that key.
		taskMap.put("taskType", taskType);
		
		//发布方式
		String publishType = task.getPublishType();
		// The publish type is looked up even when empty, so every task is expected to have a
		// publish_type entry.
		SysDict dict = SysCacheUtils.getDict("publish_type", "value", publishType);
		taskMap.put("publishTypeName", dict.getLabel());
		
		//前置审单流程  ,  '61'  
		String orderFlag = (String) taskMap.get("orderFlag");
		// Like the priority flag, only "1" is priced; anything else shows "否".
		if("1".equals(orderFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "61", agentType);
			String prorityReview = "是（"+brokerage+"元/单）";
			taskMap.put("orderFlagName", prorityReview);
		}else{
			taskMap.put("orderFlagName", "否");
		}		
		
		return MtopResult.of(taskMap);
	}
	
	//取价格
	private BigDecimal getBrokerage(List<JlChargeConfig> ls, String item, String agentType){
		// Returns the price of the first config whose item equals the given item. If nothing
		// matches, or item is null, the result is BigDecimal.ZERO, so labels then read "（0元/单）".
		// An agentType of "0" picks the seller price; any other value picks the agent price.
		JlChargeConfig config = null;
		BigDecimal brokerage = BigDecimal.ZERO;
		for (JlChargeConfig cfg : ls) {
			String itm = cfg.getItem();
			// The comparison starts from the config's item, so a null item argument simply never
			// matches, but every config in ls must have a non-null item.
			if(itm.equals(item)){
				config = cfg;
				break;
			}
		}
		if(config != null){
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
}
