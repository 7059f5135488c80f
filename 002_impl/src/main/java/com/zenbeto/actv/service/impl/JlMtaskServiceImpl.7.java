package com.zenbeto.actv.service.impl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.JlMtaskService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlChargeConfig;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysPudt;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.mtop.client.domain.MtopResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class JlMtaskServiceImpl implements JlMtaskService {

    @Autowired
    private SysUserDao sysUserDao;

    @Autowired
    private JlMtaskDao jlMtaskDao;

    @Autowired
    private JlChargeConfigDao jlChargeConfigDao;

    @Autowired
    private JlMtaskOrderDao jlMtaskOrderDao;

    @Override
    public MtopResult initSecondPage(Map<String, Object> par) {
        Map<String, Object> result = new HashMap<>();
        // Both the user and the task must exist, because their fields are read without a null
        // check.
        String userId = (String) par.get("userId");
        String id = (String) par.get("id");
        SysUser user = sysUserDao.querySysUserById(userId);
        JlMtask task = jlMtaskDao.queryTaskById(id);
        String showType = task.getShowType();
        // Only SHOW_TYPE_4 tasks use config type "1". Every other show type, including null, uses
        // "0".
        String configType = "0";
        if (BizConstant.SHOW_TYPE_4.equals(showType)) {
            configType = "1";
        }

        // These keys are written into the caller's map and overwrite any entries of the same name.
        // The map then serves as the filter for the charge config query.
        par.put("taskType", task.getMainTaskType());
        par.put("agentId", user.getAgentId());
        par.put("configType", configType);
        par.put("brokerageType", "1");
        par.put("platform", task.getPlatform());
        List<JlChargeConfig> ls = this.jlChargeConfigDao.queryChargeConfigList(par);
        String agentType = "0";
        // Users under the platform agent id see seller prices (agentType "0"). All others see
        // agent prices.
        if (!BizConstant.PLATRFORM_AGENT_ID.equals(user.getAgentId())) {
            agentType = "1";
        }
        Map<String, Object> map = this.getMap();
        BigDecimal brokerage = getBrokerage(ls, "1", agentType);
        result.put("priorityFee", brokerage);
        List<SysDict> lst = SysCacheUtils.getDictList("share_type");
        // Entries with value "0" keep their label unpriced. Other values are turned into a charge
        // item through shareItem and have their price appended to the SysDict label itself.
        for (SysDict dict : lst) {
            String value = dict.getValue();
            if (!"0".equals(value)) {
                Map<String, Object> tmp = (Map<String, Object>) map.get("shareItem");
                String item = (String) tmp.get(value);
                brokerage = getBrokerage(ls, item, agentType);
                String label = dict.getLabel();
                // Example: label "A" with brokerage 1.50 becomes "A（1.50元/单）". The BigDecimal
                // keeps its scale in the text.
                label = label + "（" + brokerage + "元/单）";
                dict.setLabel(label);
            }
        }
        result.put("shareFee", lst);

        result.put("taskType",task.getTaskType());
        result.put("platform",task.getPlatform());
        // The task extra record must exist for this id, since step and newStep are read from it
        // directly.
        JlMtaskExtr extr = this.jlMtaskDao.queryTaskExtrById(id);
        result.put("step", extr.getStep());
        result.put("newStep", extr.getNewStep());
        return MtopResult.of(result);
    }

    /**
     * Returns the price of the first config whose item equals the given item, or zero when none
     * matches. A null item matches nothing, so a dictionary value absent from getMap is priced at
     * zero. agentType "0" reads the seller brokerage, and any other value reads the agent
     * brokerage.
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
     * Precondition: ls holds a config for item and totalNum is not null, since the svip, vip and
     * normal values and the multiplication use them directly. Example: seller 2.00, totalNum 3 and
     * svip 5.00 give sellerBrokerage 6.00, sellerBroInfo "￥2.00*3" and platformBrokerage 5.500.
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
        BigDecimal svipBrokerage = config.getSvipBrokerage();
        BigDecimal vipBrokerage = config.getVipBrokerage();
        BigDecimal normalBrokerage = config.getBrokerage();

        String sellerBroInfo = "￥"+sellerBrokerage+"*"+totalNum;
        Map<String,Object> result = new HashMap<>();
        result.put("sellerBrokerage",sellerBrokerage.multiply(new BigDecimal(totalNum)));
        result.put("svipBrokerage",svipBrokerage);
        result.put("vipBrokerage",vipBrokerage);
        result.put("normalBrokerage",normalBrokerage);
        result.put("sellerBroInfo",sellerBroInfo);
        result.put("platformBrokerage",svipBrokerage.multiply(new BigDecimal("1.1")));
        result.put("brokerage",sellerBrokerage);
        return result;
    }

    //字典值到计费项编号的映射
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
        return result;
    }

    /**
     * 根据id初始化第3个任务页面
     * @param par
     * @return
     */
    @Override
    public MtopResult initThridPage(Map<String, Object> par) {
        // Any exception thrown while building the page is printed and answered with the
        // SYS_SERVICE_EXCEPTION result rather than being propagated.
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
            List<SysDict> lst = SysCacheUtils.getDictList("goods_sort_type_" + platform);
            // Missing dictionaries become empty lists, so the client always receives an array for
            // these three keys.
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
                // The JD member list always starts with a free "0" entry. Unlike the other loops,
                // every jd_grade entry is priced here with no "0" skip, and a value missing from
                // jdMemberItem shows a price of zero.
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

            // Unlike the other fees on this page, the browse fee is not taken from ls but from a
            // separate lookup keyed by the task and agent.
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
            // enterTypeName is set only when the task has an enter type. It is an empty string
            // when that value has no dictionary entry on the task's platform.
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
        // This loop must stay between the item 36 lookup and the item 45 lookup, because every
        // priced sign label shows the value brokerage holds here, which is signFee.
        List<Map<String, Object>> receiveList = new ArrayList<>();
        List<SysDict> dictList = SysCacheUtils.getDictList("system_sign");
        for (SysDict dict: dictList) {
            String value = dict.getValue();
            // The "0" entry keeps its plain label, entries with an empty value are dropped, and
            // every other entry is shown as, for example, "X（2.00元/单）" when signFee is 2.00.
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



    /**
     * Keys are three codes joined by "_". Keys starting with "0_" and "2_" map to the same charge
     * items.
     */
    private Map<String, Object> getTaskTypeMap() {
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
        Integer pageSize = (Integer) par.get("pageSize");
        Integer pageNo = (Integer) par.get("pageNo");
        // PageHelper applies to the next query on this thread, so queryOrderList must be the very
        // next call. Passing true makes it run a count so page.getTotal() is filled. pageNo and
        // pageSize must be non-null Integers, because they are unboxed to int.
        Page page = PageHelper.startPage(pageNo, pageSize,true);
        List<Map<String, Object>> list = this.jlMtaskOrderDao.queryOrderList(par);
        result.put("list", list);
        result.put("total", page.getTotal());
        return MtopResult.of(result);
    }
}
