package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlChargeConfigDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.service.JlMtaskService;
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
 * Computes a task's cost from its goods, its service options (JlMtaskSrv) and its buyer limits
 * (JlMtaskLimit). It also spreads member-level brokerage onto the task's orders.
 */
public class JlMtaskServiceImpl implements JlMtaskService {

    @Autowired
    private JlMtaskDao jlMtaskDao;
    @Autowired
    private JlChargeConfigDao jlChargeConfigDao;
    @Autowired
    private JlMtaskOrderDao jlMtaskOrderDao;

    /**
     * @Description: 计算任务费用
     */
    private void calculateFee(JlMtask jlMtask, JlMtaskSrv jlMtaskSrv, JlMtaskLimit jlMtaskLimit, SysUser user, int quesNum, int msgNum) {
        // Rebuilds the task's cost from scratch. The old cost row is deleted here and a fresh
        // JlMtaskCost is saved at the end. Along the way it rewrites brokerage fields on the
        // task's orders and bonus fields on jlMtaskSrv. quesNum and msgNum are the counts billed
        // for the question and message items; every other per-unit item is billed by totalNum, and
        // review fees by order quantity.
        jlMtaskDao.deleteCostById(jlMtask.getId());
        //任务费用


        JlMtaskCost cost = new JlMtaskCost();

        //获取主商品费用信息以及具体商品信息
        List<String> goodsFeeInfos = new ArrayList<String>();
        Integer totalNum = jlMtask.getTotalNum();
        Integer buyNum = jlMtask.getBuyNum();
        String taskNo = jlMtask.getTaskNo();
        String mainTaskType = jlMtask.getMainTaskType();
        // Goods cost is only computed when the main task type is not MIAN_TASK_TYPE_1. Otherwise
        // goods price, count and fee stay unset on cost, and the total below treats the goods fee
        // as zero.
        if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
            // 非无线搜
            BigDecimal goodsPrice = jlMtask.getActualAmt();
            String goodsFeeInfo = "主商品：￥" + goodsPrice + "*" + totalNum + "*" + buyNum;
            // The main goods fee is price * totalNum * buyNum, so 25.50 * 10 * 2 = 510.00.
            BigDecimal goodsFee = goodsPrice.multiply(new BigDecimal(totalNum)).multiply(new BigDecimal(buyNum));
            goodsFeeInfos.add(goodsFeeInfo);

            // This is the per-unit goods price: each item's price times its buy count, without
            // totalNum. A main item at 25.50 * 2 plus an attachment at 8.00 * 1 gives 59.00, while
            // goodsFee for totalNum 10 comes to 510.00 + 80.00 = 590.00.
            BigDecimal totalGoodsPrice = goodsPrice.multiply(new BigDecimal(buyNum));


            //获取附加商品费用信息
            List<JlMtaskAttach> ls = jlMtaskDao.queryAttachByTaskNo(taskNo);
            // Attachment labels are numbered from 1 in the order the query returns them.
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
            // The goods breakdown is stored as a JSON array of display strings.
            String goodsFeeInfoStr = JSON.toJSONString(goodsFeeInfos);
            cost.setGoodsPrice(totalGoodsPrice);
            cost.setGoodsNum(totalNum);
            cost.setTotalGoodsFee(goodsFee);
            cost.setTotalGoodsFeeInfo(goodsFeeInfoStr);
        }

        cost.setTaskNo(taskNo);

        // agentFlag is "0" only for users under the platform agent id and "1" for every other
        // agent. It is passed to every brokerage lookup below.
        String agentFlag = "0";
        String agentId = user.getAgentId();
        if (!BizConstant.PLATRFORM_AGENT_ID.equals(agentId)) {
            agentFlag = "1";
        }

        //获取增值服费用信息
        String platform = jlMtask.getPlatform();
        // Running totals. totalSellerBrokerage is what the seller pays for add-ons, and
        // totalPlatformBrokerage is the platform's part. The svip, vip and normal values are the
        // per-member-level shares, and totalBrokerage sums the "brokerage" value of each lookup.
        BigDecimal totalSellerBrokerage = BigDecimal.ZERO;
        BigDecimal totalPlatformBrokerage = BigDecimal.ZERO;
        BigDecimal svipBrokerage = BigDecimal.ZERO;
        BigDecimal vipBrokerage = BigDecimal.ZERO;
        BigDecimal normalBrokerage = BigDecimal.ZERO;
        BigDecimal totalBrokerage = BigDecimal.ZERO;


        List<String> addedFees = new ArrayList<String>();
        //传统浏览和快速浏览的分类-默认传统浏览
        String showType = jlMtask.getShowType();
        // configType "1" is used for SHOW_TYPE_4 and "0" for every other show type. The same value
        // goes to the 9-argument lookups and to the charge config query below.
        String configType = "0";
        if (BizConstant.SHOW_TYPE_4.equals(showType)) {
            configType = "1";
        }
        Map<String, Object> taskTypeMap = getTaskTypeMap();
        // The key is mainTaskType_platform_taskType. When the task-type map has no entry for it,
        // no task-type fee is charged.
        String tmpKey = jlMtask.getMainTaskType() + "_" + platform + "_" + jlMtask.getTaskType();

        String tmpItem = (String) taskTypeMap.get(tmpKey);

        if (StringUtils.isNotEmpty(tmpItem)) {
            // The label shown in the breakdown comes from dictionary
            // "task_type_<mainTaskType>_<platform>", looked up by taskType.
            SysDict dict = SysCacheUtils.getDict("task_type_" + jlMtask.getMainTaskType() + "_" + platform, "value", jlMtask.getTaskType());

            Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, jlMtask.getMainTaskType(), platform, "1", tmpItem, null, agentId);

            String baseBroInfo = dict.getLabel() + "（元）:";
            baseBroInfo += (String) map.get("sellerBroInfo");
            BigDecimal sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
            BigDecimal platformBrokerage = (BigDecimal) map.get("platformBrokerage");

            BigDecimal svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
            BigDecimal vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
            BigDecimal normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
            // Every fee block below repeats this step: add each returned amount to its running
            // total and append the display line to addedFees.
            totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
            totalPlatformBrokerage = totalPlatformBrokerage.add(platformBrokerage);
            svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
            vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
            normalBrokerage = normalBrokerage.add(normalBrokerageTmp);
            BigDecimal brokerage = (BigDecimal) map.get("brokerage");
            totalBrokerage = totalBrokerage.add(brokerage);
            addedFees.add(baseBroInfo);
        }

        if (BizConstant.MIAN_TASK_TYPE_0.equals(jlMtask.getMainTaskType())) {//淘宝任务
            // Base brokerage for main task type 0 is priced from cost.getGoodsPrice(), the
            // per-unit goods price built in the goods block above, so that block must run first.
            Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, jlMtask.getMainTaskType(), platform, "0", "0", cost.getGoodsPrice(), agentId);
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
            // Only the base amount is kept in baseBrokerage; it is also already counted in
            // totalBrokerage and the seller total.
            cost.setBaseBrokerage(brokerage);
        }

        //浏览费用
        Map<String, Object> par = new HashMap<>();
        par.put("taskType", jlMtask.getMainTaskType());
        par.put("agentId", user.getAgentId());
        par.put("configType", configType);
        par.put("brokerageType", "1");
        par.put("platform", platform);
        // Charge config rows for this main task type, agent, configType and platform with
        // brokerageType "1". They are fetched once and shared by every 4-argument getBrokerageInfo
        // call below.
        List<JlChargeConfig> lst = jlChargeConfigDao.queryChargeConfigList(par);
        String browseFlag = jlMtaskSrv.getBrowseFlag();
        if ("1".equals(browseFlag)) {
            // The browse fee uses the 9-argument lookup with brokerageType "0" rather than the
            // prefetched list.
            Map<String, Object> map = getBrokerageInfo(totalNum, agentFlag, configType, jlMtask.getMainTaskType(), platform, "0", "38", null, agentId);
            String browseInfo = "浏览费用（元）:";
            browseInfo += (String) map.get("sellerBroInfo");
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
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "39", agentFlag);
            String collInfo = "收藏商品费用（元）:";
            collInfo += (String) map.get("sellerBroInfo");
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
            attenInfo += (String) map.get("sellerBroInfo");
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
            cartInfo += (String) map.get("sellerBroInfo");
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
            orderInfo += (String) map.get("sellerBroInfo");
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
        // The bonus applies only when it is set and above zero. The seller pays addBonus per unit,
        // so 2.00 with totalNum 10 gives 20.00. The platform and member amounts returned for item
        // "2" are multiplied by addBonus rather than added as they are, and totalBrokerage is not
        // increased.
        if (addBonus != null && addBonus.signum() > 0) {
            String addBousInfo = "优先展示加赏费用（元）:￥" + addBonus + "*" + totalNum;
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "2", agentFlag);

            BigDecimal svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
            BigDecimal vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
            BigDecimal normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
            BigDecimal platformBrokerage = (BigDecimal) map.get("platformBrokerage");

            // The seller amount ignores the value returned for item "2" and is always addBonus *
            // totalNum.
            BigDecimal sellerBrokerage = addBonus.multiply(new BigDecimal(totalNum));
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

            // The per-level bonus amounts are written back onto the caller's jlMtaskSrv; this
            // method does not persist them.
            jlMtaskSrv.setNorBounty(norAddbous);
            jlMtaskSrv.setSvipBounty(svipAddbous);
            jlMtaskSrv.setVipBounty(vipAddbous);
        }

        // mp holds the tables shareItem, repeatItem, taoMemberItem, jdMemberItem, taoValueItem and
        // jdValueItem. Each maps an option's chosen value to the item code that is priced.
        Map<String, Object> mp = getMap();
        String shareType = jlMtaskSrv.getShareType();
        // "0", null and empty all mean no share option.
        if (!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
            //商品分享
            Map<String, Object> tmp = (Map) mp.get("shareItem");
            String item = (String) tmp.get(shareType);
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, item, agentFlag);
            String shareInfo = "分享任务费用（元）:";
            shareInfo += (String) map.get("sellerBroInfo");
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
        // The repeat-buy option value is mapped to its item code through repeatItem.
        if (!"0".equals(repeatType) && StringUtils.isNotEmpty(repeatType)) {
            Map<String, Object> tmp = (Map) mp.get("repeatItem");
            String item = (String) tmp.get(repeatType);
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, item, agentFlag);
            String wordEvalInfo = "重复购买费用（元）:";
            wordEvalInfo += (String) map.get("sellerBroInfo");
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
        }

        //等级限制
        String member = jlMtaskLimit.getMemberLevel();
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
            String item = (String) tmp.get(member);
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, item, agentFlag);
            String memberLevel = "等级限制费用（元）:";
            memberLevel += (String) map.get("sellerBroInfo");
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
            addedFees.add(memberLevel);
        }
        //淘气值限制
        String naughtyValue = jlMtaskLimit.getNaughtyValue();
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
            String item = (String) tmp.get(naughtyValue);
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, item, agentFlag);
            naughtyValueInfo += (String) map.get("sellerBroInfo");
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
            depthInfo += (String) map.get("sellerBroInfo");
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
        if ("1".equals(provinceFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "28", agentFlag);
            String provinceInfo = "区域限制费用（元）:";
            provinceInfo += (String) map.get("sellerBroInfo");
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
        // Gender, cost type, age range, marriage and credit-opening limits charge for any value
        // other than "0" or empty. The province, category tag, county and newcomer limits charge
        // only for "1".
        if (!"0".equals(gender) && StringUtils.isNotEmpty(gender)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "29", agentFlag);
            String genderInfo = "性别限制费用（元）:";
            genderInfo += (String) map.get("sellerBroInfo");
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
            costInfo += (String) map.get("sellerBroInfo");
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
            ageInfo += (String) map.get("sellerBroInfo");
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
            merryInfo += (String) map.get("sellerBroInfo");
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
            preferInfo += (String) map.get("sellerBroInfo");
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
            openInfo += (String) map.get("sellerBroInfo");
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
            countyInfo += (String) map.get("sellerBroInfo");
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
            newcomerInfo += (String) map.get("sellerBroInfo");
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
            // Question fees are counted by quesNum from the caller, not by totalNum.
            Map<String, Object> map = getBrokerageInfo(quesNum, lst, "35", agentFlag);
            String quesInfo = "问大家费用（元）:";
            quesInfo += (String) map.get("sellerBroInfo");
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
            // Message fees are counted by msgNum from the caller, not by totalNum.
            Map<String, Object> map = getBrokerageInfo(msgNum, lst, "71", agentFlag);
            String quesInfo = "留言费用（元）:";
            quesInfo += (String) map.get("sellerBroInfo");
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

        String likeFlag = jlMtaskSrv.getLikeFlag();
        if ("1".equals(likeFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "70", agentFlag);
            String newcomerInfo = "点赞费用（元）:";
            newcomerInfo += (String) map.get("sellerBroInfo");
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
        //系统默认签收费用
        String receiveFlag = jlMtaskSrv.getReceiveFlag();
        // Unlike the "1" flags, receiveFlag charges for any value other than "0" or empty.
        if (!"0".equals(receiveFlag) && StringUtils.isNotEmpty(receiveFlag)) {
            Map<String, Object> map = getBrokerageInfo(totalNum, lst, "36", agentFlag);
            String receiveInfo = "系统默认签收费用（元）:";
            receiveInfo += (String) map.get("sellerBroInfo");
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
            String receiveInfo = "平台代发货费用（元）:";
            receiveInfo += (String) map.get("sellerBroInfo");
            BigDecimal sellerBrokerage = (BigDecimal) map.get("sellerBrokerage");
            BigDecimal svipBrokerageTmp = (BigDecimal) map.get("svipBrokerage");
            BigDecimal vipBrokerageTmp = (BigDecimal) map.get("vipBrokerage");
            BigDecimal normalBrokerageTmp = (BigDecimal) map.get("normalBrokerage");
            // For platform delivery the whole seller amount is booked as platform brokerage, and
            // the returned platformBrokerage is not read. The matching express fee is added near
            // the end under the same sendType check.
            totalPlatformBrokerage = totalPlatformBrokerage.add(sellerBrokerage);
            totalSellerBrokerage = totalSellerBrokerage.add(sellerBrokerage);
            svipBrokerage = svipBrokerage.add(svipBrokerageTmp);
            vipBrokerage = vipBrokerage.add(vipBrokerageTmp);
            normalBrokerage = normalBrokerage.add(normalBrokerageTmp);


            BigDecimal brokerage = (BigDecimal) map.get("brokerage");
            totalBrokerage = totalBrokerage.add(brokerage);
            addedFees.add(receiveInfo);
        }

        // Snapshot of the member-level shares before any review fee is added. Each review order
        // type below is written as this snapshot plus only its own review share, so a
        // keyword-review order never carries the photo-review share. Moving a fee block below this
        // point changes what every order row receives.
        BigDecimal tmpSvip = svipBrokerage;
        BigDecimal tmpVip = vipBrokerage;
        BigDecimal tmpNor = normalBrokerage;
        //无线搜索
        if (BizConstant.MIAN_TASK_TYPE_1.equals(jlMtask.getMainTaskType())) {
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
        // Normal orders (ORDER_TYPE_0) likewise get only the snapshot shares and the total before
        // any review fee.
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
            // The review fee is counted by the summed orderNum of this order type, not by
            // totalNum. Orders with orderNum 3 and 2 are billed for 5, and with no orders of this
            // type the count is 0.
            Integer num = 0;
            for (JlMtaskOrder order : lsts) {
                num = num + order.getOrderNum();
            }
            Map<String, Object> map = getBrokerageInfo(num, lst, "3", agentFlag);
            String keywordEvalInfo = "指定关键词好评费用（元）:";
            keywordEvalInfo += (String) map.get("sellerBroInfo");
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
            for (JlMtaskOrder order : lsts) {
                // Same rule as the keyword block: snapshot plus this type's share only, never the
                // shares of the other review types.
                order.setSvipBrokerage(tmpSvip.add(svipBrokerageTmp));
                order.setVipBrokerage(tmpVip.add(vipBrokerageTmp));
                order.setNormalBrokerage(tmpNor.add(normalBrokerageTmp));
                // totalBrokerage here is the running total at this moment. It already includes
                // this type's review fee and any review fee added above it, so the word and photo
                // blocks below write larger totals when several review types are on.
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
            wordEvalInfo += (String) map.get("sellerBroInfo");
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
            photoEvalInfo += (String) map.get("sellerBroInfo");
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

        // Breakdown of all add-on items as a JSON array, in the order they were added above.
        String addedFeeInfo = JSON.toJSONString(addedFees);
        // addServiceFee is everything the seller pays beyond goods, including the priority review
        // and bonus. The platform service fee and express fee are kept in their own fields.
        cost.setAddServiceFee(totalSellerBrokerage);
        cost.setAddServiceInfo(addedFeeInfo);
        cost.setPlatformBrokerage(totalPlatformBrokerage);


        //计算总金额
        BigDecimal totalGoodsFee = cost.getTotalGoodsFee();
        // Null when the goods block was skipped, so wireless-search tasks total add-on fees only.
        if (totalGoodsFee == null) {
            totalGoodsFee = BigDecimal.ZERO;
        }
        BigDecimal totalAmt = totalGoodsFee.add(totalSellerBrokerage);


        //增加平台服务费
        if (!"1".equals(jlMtask.getMainTaskType())) {//非无线搜索计算平台服务费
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
            // The express fee follows the same rule with dictionary "express_fee": first entry
            // only, numeric, times totalNum.
            List<SysDict> dicts = SysCacheUtils.getDictList("express_fee");
            SysDict dict = dicts.get(0);
            BigDecimal expressFee = new BigDecimal(dict.getValue());
            String expressInfo = "快递费用（元）:￥" + expressFee + "*" + totalNum;
            cost.setExpressFee(expressFee.multiply(new BigDecimal(totalNum)));
            cost.setExpressInfo(expressInfo);
            totalAmt = totalAmt.add(cost.getExpressFee());
        }
        // Total = goods fee + seller add-on fees + service fee + express fee. For example, 590.00
        // + 120.00 + 15.00 + 0 = 725.00.
        cost.setTotalAmt(totalAmt);
        // Written only after every fee is known; this replaces the row deleted at the start.
        jlMtaskDao.saveOrUpdate(cost, jlMtask.getId());
    }
}
