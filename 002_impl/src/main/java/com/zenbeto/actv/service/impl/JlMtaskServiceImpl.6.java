package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.JlMtaskService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.SysCity;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysProvince;
import com.zenbeto.cmn.domain.SysPudt;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.mtop.client.domain.MtopResult;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings("unchecked")
public class JlMtaskServiceImpl implements JlMtaskService{

	@Autowired
	private SysUserDao sysUserDao;
	@Autowired
	private JlMtaskDao jlMtaskDao;
	@Autowired
	private JlChargeConfigDao jlChargeConfigDao;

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
		// configType is "1" only for SHOW_TYPE_4 and "0" otherwise. The browse-fee lookup further
		// down also uses it, not just the preloaded list.
		String configType = "0";
		if(BizConstant.SHOW_TYPE_4.equals(showType)){
			configType = "1";
		}
		// This writes into the caller's map, so after the call par holds these keys. The charge
		// configs are filtered by the main task type, not the subtype.
		par.put("taskType", mainTaskType);
		par.put("agentId", user.getAgentId());
		par.put("configType", configType);
		// ls only ever holds brokerage type "1" configs. A fee stored under another brokerage type
		// has to use the seven-argument getBrokerage overload.
		par.put("brokerageType", "1");
		par.put("platform", task.getPlatform());
		List<JlChargeConfig> ls = jlChargeConfigDao.queryChargeConfigList(par);
		String agentType = "0";
		// agentType is "0" only for users under the platform agent. Every fee lookup below passes
		// it to pick the rate for that kind of agent.
		if(!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())){
			agentType = "1";
		}
		// taskMap is the map that is returned. Every label and fee below is added to it in place.
		Map<String, Object> taskMap = jlMtaskDao.queryTaskDtl(id);
		String enterType = task.getEnterType();
		
		// how the buyer enters the shop
		if(StringUtils.isNotEmpty(enterType)){
			// Each stored code read in this method is expected to have a matching dictionary
			// entry, because the label is read straight off the lookup result.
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
		SysDict dict = SysCacheUtils.getDict("platform", "value", platform);
		taskMap.put("platformName", dict.getLabel());
		
		dict = SysCacheUtils.getDict("task_type_"+mainTaskType+"_"+platform, "value", taskType);
		taskMap.put("taskTypeName", dict.getLabel());
		
		String prorityFlag = (String)taskMap.get("prorityFlag");
		// Any value other than "1", including null, gets the fixed "no" text, so prorityReview is
		// always present.
		if("1".equals(prorityFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "1", agentType);
			String prorityReview = "\u662f\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("prorityReview", prorityReview);
		}else{

			taskMap.put("prorityReview", "\u5426");
		}
		// This map turns an option value into the fee item code used by getBrokerage, with one
		// sub-map per option kind.
		Map<String, Object> map = this.getMap();
		String shareType = (String)taskMap.get("shareType");
		// Unlike most options below, there is no empty check here, so every value other than "0"
		// goes down the priced branch.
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
		String keywordEvalFlag = (String)taskMap.get("keywordEvalFlag");
		if("1".equals(keywordEvalFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "3", agentType);
			// The keyword, photo and word fees are stored as BigDecimal. The other fees are stored
			// as formatted text.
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
		if(StringUtils.isNotEmpty(sortType)){
			dict = SysCacheUtils.getDict("goods_sort_type_"+platform, "value", sortType);
			String label = dict.getLabel();
			taskMap.put("sortTypeName", label);
		}
		String provinceName = "";
		String provinceId = (String)taskMap.get("province");
		if(StringUtils.isNotEmpty(provinceId)){
			SysProvince province = SysCacheUtils.getProvince(provinceId);
			provinceName = province.getProvince();
		}
		String cityName = "";
		String cityId = (String)taskMap.get("city");
		if(StringUtils.isNotEmpty(cityId)){
			// The city lookup is keyed by province too. A city stored without a province is looked
			// up with the province id as read.
			SysCity city = SysCacheUtils.getCity(provinceId, cityId);
			cityName = city.getCity();
		}
		// location is always set. With neither province nor city set, it holds only the fixed
		// separator.
		taskMap.put("location", provinceName+"\u3001"+cityName);
		
		// goods positions, stored as a JSON array of dictionary values
		String key = "goods_position_"+task.getPlatform();
		String goodsPosName = "";
		String goodsPosition = (String)taskMap.get("goodsPosition");
		if(StringUtils.isNotEmpty(goodsPosition)){
			JSONArray ja = JSON.parseArray(goodsPosition);
			// Labels are joined with commas and no trailing comma. An empty array leaves the
			// result as "".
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
		// Platforms "0" and "1" share one set of grade tables, and "2" uses another. Any other
		// platform gets no memberLevelName.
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
			// On this platform value "0" uses fixed free text instead of a dictionary label.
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
		String key1 = "";
		String key2 = "";
		if("0".equals(task.getPlatform()) || "1".equals(task.getPlatform())){
			key1 = "tao_value_type";
			key2 = "taoValueItem";
		}else if("2".equals(task.getPlatform())){
			key1 = "jd_value_type";
			key2 = "jdValueItem";
		}
		// key1 stays empty for platforms other than "0", "1" and "2", so naughtyValueName is
		// omitted there.
		if(StringUtils.isNotEmpty(key1)){
			if("0".equals(naughtyValue)){
				dict = SysCacheUtils.getDict(key1, "value", naughtyValue);
				taskMap.put("naughtyValueName", dict.getLabel());
			}else if(StringUtils.isNotEmpty(naughtyValue)){
				Map<String,Object> tmp = (Map<String, Object>) map.get(key2);
				String item = (String)tmp.get(naughtyValue);
				BigDecimal brokerage = this.getBrokerage(ls, item, agentType);
				dict = SysCacheUtils.getDict(key1, "value", naughtyValue);
				String label = dict.getLabel();
				label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
				taskMap.put("naughtyValueName", label);
			}
		}
		String provInfo = "";
		String provinceFlag = (String)taskMap.get("provinceFlag");
		// Only "0" and "1" are handled. Any other value, or none, leaves provinceFlagName unset.
		if("0".equals(provinceFlag)){
			taskMap.put("provinceFlagName", "\u65e0\u8981\u6c42\uff08\u514d\u8d39\uff09");
		}else if("1".equals(provinceFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "28", agentType);
			dict = SysCacheUtils.getDict("yes_no", "value", provinceFlag);
			String label = dict.getLabel();
			label = label+"\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("provinceFlagName", label);
		}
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
			// This is the common pattern below: "0" gives fixed free text, any other non-empty
			// value gives a priced label, and empty or null leaves the key absent.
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
			// Only the fee fragment is stored here, with no yes/no label. The same holds for
			// quesFeeName, collFee, attenFee and cartFee.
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
		// The attachment objects are changed in place before being returned. A specFlag of "1"
		// replaces whatever specDesc was loaded.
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
		// categoryNames is built here but only put into taskMap further down, so it is always
		// present and "" when nothing is stored.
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
			// This passes every filter explicitly because the fee item comes from brokerage type
			// "0", which ls was not loaded with.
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
		// This sets the subtype from the task entity. Earlier, par was given the main task type
		// under the same key name.
		taskMap.put("taskType", taskType);
		String publishType = task.getPublishType();
		dict =SysCacheUtils.getDict("publish_type","value",publishType);
		taskMap.put("publishTypeName", dict.getLabel());
		taskMap.put("platform", task.getPlatform());
		String orderFlag = (String)taskMap.get("orderFlag");
		// Like prorityFlag, any value other than "1" gets the fixed "no" text, so orderFlagName is
		// always set.
		if("1".equals(orderFlag)){
			BigDecimal brokerage = this.getBrokerage(ls, "61", agentType);
			String prorityReview = "\u662f\uff08"+brokerage+"\u5143/\u5355\uff09";
			taskMap.put("orderFlagName", prorityReview);
		}else{
			taskMap.put("orderFlagName", "\u5426");
		}
		return MtopResult.of(taskMap);
	}
	
}
