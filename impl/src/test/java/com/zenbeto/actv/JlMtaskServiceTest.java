/*
 * Calls JlMtaskService for the seller's side: publishing form pages and saves, fee calculation,
 * payment, bonuses, cancellation, order lists and reports. Tasks come from newRegularTask and
 * newPaidTask in ServiceTestBase. The amounts checked throughout follow from a regular task's
 * total of 229.00, which payment takes from the seller's balance while freezing the 177.00 goods
 * line. job takes its arguments as alternating names and values, and markedForRollback tells
 * whether a failed call left the transaction set to roll back.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

@SuppressWarnings("unchecked")
public class JlMtaskServiceTest extends ServiceTestBase {

    private MtopResult job(String method, Object... pairs) throws Exception {
        // pairs turns alternating names and values, such as "userId", seller, "pageNo", 1, into
        // the call's argument text.
        return call("JlMtaskService", method, pairs(pairs));
    }

    private BigDecimal money(String sql, Object... args) {
        // Values are read as BigDecimal, whose equals compares scale, so 766.50 and 766.5 are not
        // equal.
        return jdbc.queryForObject(sql, BigDecimal.class, args);
    }

    private static List<Map<String, Object>> list(MtopResult result) {
        return (List<Map<String, Object>>) data(result).get("list");
    }

    @Test
    public void taskListAndPlatforms() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String id = newPaidTask(seller);
        // saveTask copies the paid task, so the seller now has two tasks and the list total is 2.
        job("saveTask", "id", id);
        // A shop on platform '2' puts that platform in the platform list after '0', with a
        // non-empty list of children.
        jdbc.update("INSERT INTO jl_shop (id, shop_name, user_id, platform) VALUES (UUID(), 'jd', ?, '2')", seller);
        MtopResult tasks = job("queryTaskList", "userId", seller, "pageNo", 1, "pageSize", 10);
        assertEquals(2L, data(tasks).get("total"));
        // Row 1 carries a regular task's 229.00 total.
        assertEquals(new BigDecimal("229.00"), list(tasks).get(1).get("totalAmt"));
        // Without pageSize the list is refused with 1001.
        assertEquals("1001", job("queryTaskList", "userId", seller, "pageNo", 1).getCode());
        List<Map<String, Object>> platforms = (List<Map<String, Object>>) job("queryPlatformList", "userId", seller,
                "mainTaskType", "0").getData();
        assertEquals("0", platforms.get(0).get("value"));
        assertEquals("2", platforms.get(1).get("value"));
        assertFalse(((List<?>) platforms.get(1).get("children")).isEmpty());
    }

    @Test
    public void publishFormPages() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        // There are 4 main task types, 4 platforms and 9 task types; task type 3 has a non-empty
        // enterTypeList.
        assertEquals(4, ((List<?>) job("queryMainTaskType").getData()).size());
        assertEquals(4, ((List<?>) job("queryPlatform").getData()).size());
        List<Map<String, Object>> types = (List<Map<String, Object>>) job("queryTaskType", "userId", seller,
                "agentId", "1", "mainTaskType", "0", "platform", "0").getData();
        assertEquals(9, types.size());
        assertFalse(((List<?>) types.get(3).get("enterTypeList")).isEmpty());
        // Leaving out agentId and platform gives 1001.
        assertEquals("1001", job("queryTaskType", "userId", seller, "mainTaskType", "0").getCode());
        Map<String, Object> flow = data(job("queryTaskTypeFlow", "userId", seller, "agentId", "1", "platform", "0"));
        assertEquals(new BigDecimal("1.00"), ((List<Map<String, Object>>) flow.get("ls")).get(0).get("brokerageAmt"));
        String id = newRegularTask(seller);
        assertEquals(1, ((List<?>) job("queryShopList", "userId", seller, "platform", "0").getData()).size());
        Map<String, Object> page = data(job("initTaskPage", "userId", seller, "mainTaskType", "0"));
        // The status labels carry their counts in parentheses: 1 under all tasks and 1 under the
        // first status, both from this one new task.
        assertEquals("所有活动(1)", ((List<Map<String, Object>>) page.get("statusList")).get(0).get("label"));
        assertEquals("待付款(1)", ((List<Map<String, Object>>) page.get("statusList")).get(1).get("label"));
        // The later form pages report 2.00 for the priority and keyword fees and, on the fourth
        // page, a total of 3 with step "5".
        assertEquals(new BigDecimal("2.00"), data(job("initSecondPage", "userId", seller, "id", id)).get("priorityFee"));
        assertEquals(new BigDecimal("2.00"), data(job("initThridPage", "userId", seller, "id", id)).get("keywordFee"));
        Map<String, Object> fourth = data(job("initFourthPage", "userId", seller, "id", id));
        assertEquals(3, fourth.get("totalNum"));
        assertEquals("5", fourth.get("step"));
        // The task-info calls look the task up by orgId, which is the task id here.
        assertEquals("0", data(job("getFirstTaskInfo", "orgId", id)).get("taskType"));
        List<Map<String, Object>> goods = (List<Map<String, Object>>) data(job("getSecondTaskInfo", "orgId", id))
                .get("goodsList");
        assertEquals(1, goods.size());
        assertEquals("socks", goods.get(0).get("goodsName"));
        // The single goods entry, the extra goods named "socks", has 8 keys.
        assertEquals(8, goods.get(0).size());
        Map<String, Object> third = data(job("getThridTaskInfo", "orgId", id));
        assertEquals(2, ((List<Map<String, Object>>) third.get("normalEvalInfo")).get(0).get("num"));
        assertEquals("1", data(job("getFourthTaskInfo", "orgId", id)).get("sendType"));
        // An empty orgId gives 1001.
        assertEquals("1001", job("getFourthTaskInfo", "orgId", "").getCode());
        assertEquals("1001", job("secondSave", "userId", seller, "id", id, "goodsName", "").getCode());
        // A shop id that matches no shop gives 1206.
        assertEquals("1206", job("firstSave", "userId", seller, "platform", "0", "shopId", "gone", "taskType", "0",
                "platformSrvFlag", "0", "mainTaskType", "0").getCode());
        // A third-page save with only these fields gives 1001.
        assertEquals("1001", job("thridSave", "userId", seller, "id", id, "publishType", "1", "sortType", "0",
                "publishDate", java.time.LocalDate.now().toString()).getCode());
        // Another seller can't save a step of this task.
        assertEquals("1303", job("secondSave", "userId", newUser("1", BigDecimal.ZERO), "id", id, "goodsName", "goods",
                "goodsUrl", "https://g", "goodsPhoto", "g.jpg", "specFlag", "0", "goodsPrice", new BigDecimal("30.00"),
                "actualAmt", new BigDecimal("25.50"), "buyNum", 2, "priorityFlag", "1", "shareType", "1").getCode());
        // A second step without extra goods keeps the main goods only.
        assertTrue(job("secondSave", "userId", seller, "id", id, "goodsName", "goods", "goodsUrl", "https://g",
                "goodsPhoto", "g.jpg", "specFlag", "0", "goodsPrice", new BigDecimal("30.00"), "actualAmt",
                new BigDecimal("25.50"), "buyNum", 2, "priorityFlag", "1", "shareType", "1").isSuccess());
        assertTrue(((List<?>) data(job("getSecondTaskInfo", "orgId", id)).get("goodsList")).isEmpty());
    }

    @Test
    public void fourthSaveWritesTheFeesQueryPayInfoReports() throws Exception {
        String id = newRegularTask(newUser("1", new BigDecimal("1000")));
        Map<String, Object> pay = data(job("queryPayInfo", "id", id));
        // 229.00 is the sum of the four lines: 177.00 + 35.50 + 1.50 + 15.00.
        assertEquals(new BigDecimal("229.00"), pay.get("total"));
        String[] totals = {"177.00", "35.50", "1.50", "15.00"};
        List<Map<String, Object>> lines = (List<Map<String, Object>>) pay.get("list");
        for (int i = 0; i < totals.length; i++) {
            assertEquals(new BigDecimal(totals[i]), lines.get(i).get("total"));
        }
        // The goods line is 25.50 × 3 × 2 for the main goods plus 8.00 × 3 × 1 for the extra
        // goods: 153.00 + 24.00 = 177.00.
        assertEquals("[\"主商品：￥25.50*3*2\",\"附加商品（1）：￥8.00*3*1\"]", lines.get(0).get("dtl"));
        // Per member level: base 3.00/2.50/2.00, bonus share x 2.00, share, member level, delivery;
        // the keyword order adds its review share.
        List<Map<String, Object>> orders = jdbc.queryForList("SELECT o.svip_brokerage, o.vip_brokerage, "
                + "o.normal_brokerage, o.total_brokerage FROM jl_mtask_order o JOIN jl_mtask t ON t.task_no = o.task_no "
                + "WHERE t.id = ? ORDER BY o.order_type", id);
        // The keyword order (row 1) differs from row 0 by 1.20 for svip, 1.00 for vip, 0.80 for
        // normal and 2.00 on the total.
        assertEquals("{svip_brokerage=6.70, vip_brokerage=5.65, normal_brokerage=4.60, total_brokerage=8.50}",
                orders.get(0).toString());
        assertEquals("{svip_brokerage=7.90, vip_brokerage=6.65, normal_brokerage=5.40, total_brokerage=10.50}",
                orders.get(1).toString());
        // The bounties are 0.8, 0.7 and 0.6 of the task's 2.00 add bonus: 1.60, 1.40 and 1.20.
        assertEquals("{svip_bounty=1.60, vip_bounty=1.40, nor_bounty=1.20}", jdbc.queryForMap(
                "SELECT svip_bounty, vip_bounty, nor_bounty FROM jl_mtask_srv WHERE id = ?", id).toString());
        // A platform without a member-level or naughty-value price table charges nothing for those limits.
        jdbc.update("UPDATE jl_mtask SET platform = '3' WHERE id = ?", id);
        jdbc.update("UPDATE jl_mtask_limit SET naughty_value = '1' WHERE id = ?", id);
        // Only success is checked; the seller's id is read from the task row so that the owner
        // saves.
        assertTrue(job("fourthSave", "userId", jdbc.queryForObject("SELECT user_id FROM jl_mtask WHERE id = ?",
                String.class, id), "id", id, "openFlag", "0", "quesFlag", "0", "receiveFlag", "0", "sendType", "1",
                "msgFlag", "0").isSuccess());
    }

    @Test
    public void payFreezesTheGoodsFeeOrIsRefusedOnTooSmallABalance() throws Exception {
        // 228.99 is one cent short of the 229.00 total, so payment gives 2002 and the task stays
        // at status '0'.
        String poor = newUser("1", new BigDecimal("228.99"));
        String draft = newRegularTask(poor);
        assertEquals("2002", job("pay", "userId", poor, "id", draft).getCode());
        assertEquals("0", jdbc.queryForObject("SELECT status FROM jl_mtask WHERE id = ?", String.class, draft));
        // An empty id gives 1001.
        assertEquals("1001", job("pay", "userId", poor, "id", "").getCode());
        String seller = newUser("1", new BigDecimal("1000"));
        String id = newPaidTask(seller);
        // Paying takes 229.00 from 1000 to leave 771.00 and freezes the 177.00 goods line.
        assertEquals("{balance=771.00, freeze_amt=177.00}", jdbc.queryForMap(
                "SELECT balance, freeze_amt FROM sys_user_assets WHERE id = ?", seller).toString());
        assertEquals("1", jdbc.queryForObject("SELECT status FROM jl_mtask WHERE id = ?", String.class, id));
        // Neither the refused payment nor the successful one leaves a rollback mark.
        assertFalse(markedForRollback());
        // Paying the same task again charges nothing more.
        assertEquals("1419", job("pay", "userId", seller, "id", id).getCode());
        assertEquals("{balance=771.00, freeze_amt=177.00}", jdbc.queryForMap(
                "SELECT balance, freeze_amt FROM sys_user_assets WHERE id = ?", seller).toString());
        // A failure after the first funds rows (the shop is gone) undoes the payment.
        String noShop = newRegularTask(seller);
        // The shop is found through the task's shop_id, so deleting it breaks only this task's
        // payment.
        jdbc.update("DELETE FROM jl_shop WHERE id = (SELECT shop_id FROM jl_mtask WHERE id = ?)", noShop);
        assertEquals("2001", job("pay", "userId", seller, "id", noShop).getCode());
        assertTrue(markedForRollback());
    }

    @Test
    public void taskDetailLabelsTheOptions() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String id = newRegularTask(seller);
        // Each label joins the chosen option with its per-order price, and the total matches the
        // 229.00 fee sum.
        Map<String, Object> dtl = data(job("queryTaskDtl", "userId", seller, "id", id));
        assertEquals("浙江省、杭州市", dtl.get("location"));
        assertEquals("是（2.00元/单）", dtl.get("prorityReview"));
        assertEquals("三心以上（1.00元/单）", dtl.get("memberLevelName"));
        assertEquals("平台代发货（2.00元/单）", dtl.get("sendTypeName"));
        assertEquals(new BigDecimal("229.00"), dtl.get("totalAmt"));
    }

    @Test
    public void saveTaskCopiesAndDeleteTaskRemovesOnlyDrafts() throws Exception {
        String id = newPaidTask(newUser("1", new BigDecimal("1000")));
        // The copy comes back as a JlMtask at status '0', with its attach row copied under the
        // copy's task number.
        JlMtask copy = (JlMtask) job("saveTask", "id", id).getData();
        assertEquals("0", copy.getStatus());
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM jl_mtask_attach WHERE task_no = ?",
                Integer.class, copy.getTaskNo()));
        // The paid task can't be deleted (1419); the draft copy can, and its attach rows are
        // deleted with it.
        assertEquals("1419", job("deleteTask", "id", id).getCode());
        assertTrue(job("deleteTask", "id", copy.getId()).isSuccess());
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM jl_mtask_attach WHERE task_no = ?",
                Integer.class, copy.getTaskNo()));
    }

    @Test
    public void addBonusChargesTheOpenOrders() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String id = newPaidTask(seller);
        String taskNo = jdbc.queryForObject("SELECT task_no FROM jl_mtask WHERE id = ?", String.class, id);
        Map<String, Object> page = data(job("initAddBonusPage", "taskNo", taskNo));
        // The paid task has 3 open places, and that count is passed straight to addBonus.
        assertEquals(3L, page.get("leftNum"));
        MtopResult result = job("addBonus", "userId", seller, "id", id, "taskNo", taskNo,
                "bounty", new BigDecimal("1.50"), "leftNum", page.get("leftNum"), "version", 0);
        // 1.50 × 3 places = 4.50, taken from the 771.00 left after payment, leaving 766.50.
        assertEquals(new BigDecimal("4.50"), data(result).get("totalBounty"));
        assertEquals(new BigDecimal("766.50"), money("SELECT balance FROM sys_user_assets WHERE id = ?", seller));
        assertEquals(new BigDecimal("3.00"), money("SELECT SUM(rewardr_amt) FROM jl_mtask_order WHERE task_no = ?",
                taskNo));
        // add_bonus grows from 2.00 to 3.50 by the 1.50 added per order.
        assertEquals(new BigDecimal("3.50"), money("SELECT add_bonus FROM jl_mtask_srv WHERE id = ?", id));
        // The member-level bounties follow the whole bonus, 3.50, as the fee calculation sets them.
        assertEquals("{svip_bounty=2.80, vip_bounty=2.45, nor_bounty=2.10}", jdbc.queryForMap(
                "SELECT svip_bounty, vip_bounty, nor_bounty FROM jl_mtask_srv WHERE id = ?", id).toString());
    }

    @Test
    public void addBonusPastTheBalanceIsRefusedAndAddsNoBonus() throws Exception {
        // A balance of 229.00 pays the task exactly and leaves 0.00, so the 1.50 × 3 = 4.50 bonus
        // is refused with 1201.
        String seller = newUser("1", new BigDecimal("229.00"));
        String id = newPaidTask(seller);
        String taskNo = jdbc.queryForObject("SELECT task_no FROM jl_mtask WHERE id = ?", String.class, id);
        assertEquals("1201", job("addBonus", "userId", seller, "id", id, "taskNo", taskNo,
                "bounty", new BigDecimal("1.50"), "leftNum", 3, "version", 0).getCode());
        // The refusal leaves add_bonus and the bounties at their values after payment.
        assertEquals("{add_bonus=2.00, svip_bounty=1.60, vip_bounty=1.40, nor_bounty=1.20}", jdbc.queryForMap(
                "SELECT add_bonus, svip_bounty, vip_bounty, nor_bounty FROM jl_mtask_srv WHERE id = ?", id).toString());
        assertFalse(markedForRollback());
        // The seller can pay, but the seller's site cannot: the bonus and the seller's charge are undone.
        String site = newUser("3", new BigDecimal("1.00"));
        jdbc.update("UPDATE sys_user SET agent_id = ? WHERE id = ?", site, seller);
        jdbc.update("UPDATE sys_user_assets SET balance = 100 WHERE id = ?", seller);
        // The seller's 100 covers the 4.50 but the site's 1.00 does not, so the call gives 1202.
        assertEquals("1202", job("addBonus", "userId", seller, "id", id, "taskNo", taskNo,
                "bounty", new BigDecimal("1.50"), "leftNum", 3, "version", 0).getCode());
        assertTrue(markedForRollback());
    }

    @Test
    public void taskOrdersAndBuyerOrders() throws Exception {
        String id = newPaidTask(newUser("1", new BigDecimal("1000")));
        String taskNo = jdbc.queryForObject("SELECT task_no FROM jl_mtask WHERE id = ?", String.class, id);
        List<Map<String, Object>> orders = list(job("queryOrderList", "taskNo", taskNo, "pageNo", 1, "pageSize", 10));
        // Row 1 of the order list is the keyword order, one of the 4 order types.
        assertEquals("关键词好评", orders.get(1).get("orderTypeName"));
        assertEquals(4, ((List<?>) job("queryOrderType").getData()).size());
        // Cancelling with version 0 succeeds; cancelling the same order with version 1 gives 1418,
        // and the open places drop from 3 to 2.
        assertTrue(job("cancelOrder", "userId", "s", "id", orders.get(1).get("id"), "version", 0).isSuccess());
        assertEquals("1418", job("cancelOrder", "userId", "s", "id", orders.get(1).get("id"), "version", 1).getCode());
        assertEquals(2L, data(job("initAddBonusPage", "id", id)).get("leftNum"));
        // Two operation rows at statuses 1 and 2 for the task number; the page counts both, and
        // the list filtered by status 2 returns one row with its status name.
        for (String status : new String[] {"1", "2"}) {
            jdbc.update("INSERT INTO jl_mtask_order_opr (id, opr_no, task_no, status, create_date) "
                    + "VALUES (UUID(), ?, ?, ?, NOW())", "D" + status, taskNo, status);
        }
        Map<String, Object> oprPage = data(job("initTaskOrderOprPage", "taskNo", taskNo));
        assertEquals(2L, ((Map<String, Object>) oprPage.get("taskInfo")).get("oprNum"));
        MtopResult oprs = job("queryTaskOrderOprList", "taskNo", taskNo, "status", "2", "pageNo", 1, "pageSize", 10);
        assertEquals("待发货", list(oprs).get(0).get("statusName"));
        assertEquals(1L, data(oprs).get("total"));
    }

    @Test
    public void cancelTaskRefundsOnlyATaskWaitingForAudit() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String draft = newRegularTask(seller);
        // A draft can't be cancelled (1302), and another user cancelling the paid task gets 1303.
        assertEquals("1302", job("cancelTask", "userId", seller, "id", draft).getCode());
        String id = newPaidTask(seller);
        assertEquals("1303", job("cancelTask", "userId", newUser("1", BigDecimal.ZERO), "id", id).getCode());
        assertTrue(job("cancelTask", "userId", seller, "id", id).isSuccess());
        // The cancel refunds all 229.00, bringing the balance back to 1000.00 with nothing frozen;
        // the task goes to status '5', and a second cancel gives 1302.
        assertEquals("{balance=1000.00, freeze_amt=0.00}", jdbc.queryForMap(
                "SELECT balance, freeze_amt FROM sys_user_assets WHERE id = ?", seller).toString());
        assertEquals("5", jdbc.queryForObject("SELECT status FROM jl_mtask WHERE id = ?", String.class, id));
        assertEquals("1302", job("cancelTask", "userId", seller, "id", id).getCode());
    }

    @Test
    public void reports() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        newPaidTask(seller);
        newPaidTask(seller);
        Map<String, Object> rep = data(job("queryTaskRep", "userId", seller, "shopName", "sho", "near", "1",
                "pageNo", 1, "pageSize", 10));
        // Two paid tasks give 2 × 229.00 = 458.00 in the paid-task block, and the browse block is
        // empty.
        assertEquals(2L, ((Map<String, Object>) rep.get("adPayTaskData")).get("taskNum"));
        assertEquals(new BigDecimal("458.00"), ((Map<String, Object>) rep.get("adPayTaskData")).get("totalAmt"));
        assertEquals(0L, ((Map<String, Object>) rep.get("browseTaskData")).get("taskNum"));
        // Without filters the report lists both tasks, and the order report counts 4 order rows
        // across them.
        assertEquals(2, list(job("queryTaskRep", "userId", seller, "pageNo", 1, "pageSize", 10)).size());
        assertEquals(4L, data(job("queryOrderRep", "userId", seller, "pageNo", 1, "pageSize", 10)).get("total"));
    }
}
