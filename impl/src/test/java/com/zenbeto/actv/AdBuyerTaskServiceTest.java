/*
 * Tests of the buyer-show task's publishing service: saving and reading its pages, billing and
 * paying, copying, listing and deleting. Each test makes its own seller with newUser and its own
 * task with newBuyShowTask, and then checks both the service replies and the rows in the tables.
 * Arguments go to `call` as a JSON array of one object built by arg() or page(), or as a bare
 * positional array. The money figures all follow from the 139.00 bill of a two-place task, which
 * queryPayInfoBillsGoodsAddedServicesPlatformFeeAndExpress breaks down line by line.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Publishing, paying for, listing and deleting buyer-show tasks (newBuyShowTask bills 139.00). */
public class AdBuyerTaskServiceTest extends ServiceTestBase {

    private static final String SRV = "AdBuyerTaskService";

    private Map<String, Object> page(String method, String userId, String id) throws Exception {
        // Sends {userId, id} as the only argument and returns the reply's data map.
        return data(call(SRV, method, "[" + json(Map.of("userId", userId, "id", id)) + "]"));
    }

    /**
     * Builds one JSON object from alternating keys and values, each encoded by json(); the
     * arguments must come in pairs, because an odd count reads past the end of the array and
     * throws.
     */
    private String arg(Object... pairs) {
        StringBuilder sb = new StringBuilder("[{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(json(pairs[i])).append(':').append(json(pairs[i + 1]));
        }
        return sb.append("}]").toString();
    }

    private BigDecimal money(String column, String userId) {
        // The column name is spliced into the SQL, so callers pass only literal column names.
        return jdbc.queryForObject("SELECT " + column + " FROM sys_user_assets WHERE id = ?", BigDecimal.class, userId);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishingPagesSaveTheTaskAndReadItBack() throws Exception {
        String seller = newUser("1", BigDecimal.ZERO);
        assertEquals("1001", call(SRV, "firstSave", arg("userId", seller, "platform", "0", "mainTaskType", "4")).getCode());
        String id = newBuyShowTask(seller);

        // The page's 2.00 priority fee is the same 2.00 per time that appears on the bill's
        // priority-audit line.
        assertEquals(new BigDecimal("2.00"), page("initSecondPage", seller, id).get("priorityFee"));
        Map<String, Object> third = page("initThridPage", seller, id);
        assertEquals(new BigDecimal("0.50"), third.get("collFlagFee"));
        assertEquals(4, ((List<?>) third.get("goodsPositionList")).size());
        Map<String, Object> fourth = page("initFourthPage", seller, id);
        assertEquals(2, fourth.get("totalNum"));
        assertEquals("5", fourth.get("step"));
        assertEquals(5, ((List<?>) fourth.get("receiveList")).size());

        Map<String, Object> second = data(call(SRV, "getSecondTaskInfo", arg("orgId", id)));
        assertEquals("goods", second.get("goodsName"));
        assertEquals("dress", second.get("goodAbbr"));
        assertEquals("1", second.get("priorityFlag"));
        Map<String, Object> thrid = data(call(SRV, "getThridTaskInfo", arg("orgId", id)));
        assertEquals(List.of("1"), thrid.get("goodsPosition"));
        assertEquals("kw", thrid.get("keyword"));
        assertEquals("1", thrid.get("buyerShowMent"));
        assertEquals("1001", call(SRV, "getThridTaskInfo", arg("orgId", "")).getCode());

        // The order row made for a two-place task carries the place counts and the brokerage
        // totals.
        Map<String, Object> order = jdbc.queryForMap("SELECT o.order_num, o.left_num, o.svip_brokerage, "
                + "o.total_brokerage FROM jl_mtask_order o JOIN jl_mtask t ON t.task_no = o.task_no WHERE t.id = ?", id);
        assertEquals(2, order.get("order_num"));
        assertEquals(new BigDecimal("6.00"), order.get("svip_brokerage"));
        assertEquals(new BigDecimal("10.00"), order.get("total_brokerage"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryPayInfoBillsGoodsAddedServicesPlatformFeeAndExpress() throws Exception {
        String seller = newUser("1", BigDecimal.ZERO);
        Map<String, Object> bill = page("queryPayInfo", seller, newBuyShowTask(seller));
        List<Map<String, Object>> lines = (List<Map<String, Object>>) bill.get("list");
        // Four bill lines: goods 100.00 (50.00 x 2 places x 1), added services 22.00 (5.00 x 2 +
        // 2.00 + 5.00 x 2), platform 1.00, and express 16 (8.00 x 2), totalling 139.00.
        assertEquals(4, lines.size());
        assertEquals(new BigDecimal("100.00"), lines.get(0).get("total"));
        assertEquals("[\"￥50.00*2*1\"]", lines.get(0).get("dtl"));
        assertEquals(new BigDecimal("22.00"), lines.get(1).get("total"));
        assertEquals("[\"基础佣金（元）:￥5.00*2\",\"优先审核费用（元）:￥2.00元/次\",\"图片+寄回（元）:￥5.00*2\"]",
                lines.get(1).get("dtl"));
        assertEquals(new BigDecimal("1.00"), lines.get(2).get("total"));
        assertEquals("快递费用（元）:￥8.00*2", lines.get(3).get("dtl"));
        // compareTo is used instead of equals because the express total may not carry the
        // two-place scale, and BigDecimal.equals compares scale.
        assertEquals(0, new BigDecimal("16").compareTo((BigDecimal) lines.get(3).get("total")));
        assertEquals(new BigDecimal("139.00"), bill.get("total"));

        // an add-on item without a fee row for the agent and platform costs nothing
        jdbc.update("DELETE FROM jl_charge_config WHERE task_type = '4' AND brokerage_type = '1' AND item = '1'");
        // Removing that fee row turns the priority fee into 0, so the added-services line falls
        // from 22.00 to 20.00.
        lines = (List<Map<String, Object>>) page("queryPayInfo", seller, newBuyShowTask(seller)).get("list");
        assertEquals(new BigDecimal("20.00"), lines.get(1).get("total"));
        assertEquals("[\"基础佣金（元）:￥5.00*2\",\"优先审核费用（元）:￥0元/次\",\"图片+寄回（元）:￥5.00*2\"]",
                lines.get(1).get("dtl"));
    }

    @Test
    public void payFreezesTheGoodsFeeAndTakesTheFees() throws Exception {
        // With 300.00: an empty id gives 1001, and paying another user's task gives 1303; the
        // owner's payment succeeds.
        String seller = newUser("1", new BigDecimal("300.00"));
        String id = newBuyShowTask(seller);
        assertEquals("1001", call(SRV, "pay", arg("userId", seller, "id", "")).getCode());
        assertEquals("1303", call(SRV, "pay", arg("userId", newUser("1", new BigDecimal("300.00")), "id", id)).getCode());
        assertTrue(call(SRV, "pay", arg("userId", seller, "id", id, "password", "pw")).isSuccess());
        // 300.00 - 139.00 leaves 161.00 of balance, and the 100.00 goods line is held in
        // freeze_amt; the other 39.00 of fees are simply taken.
        assertEquals(new BigDecimal("161.00"), money("balance", seller));
        assertEquals(new BigDecimal("100.00"), money("freeze_amt", seller));
        // A second payment of the same task is refused with 1419 and changes neither amount.
        assertEquals("1419", call(SRV, "pay", arg("userId", seller, "id", id)).getCode());
        assertEquals(new BigDecimal("161.00"), money("balance", seller));
        assertEquals(new BigDecimal("100.00"), money("freeze_amt", seller));
    }

    @Test
    public void payPastTheBalanceIsRefused() throws Exception {
        // One cent short of the 139.00 bill: the payment fails and leaves balance and freeze_amt
        // as they were.
        String seller = newUser("1", new BigDecimal("138.99"));
        MtopResult result = call(SRV, "pay", arg("userId", seller, "id", newBuyShowTask(seller)));
        assertEquals(false, result.isSuccess());
        assertEquals(new BigDecimal("138.99"), money("balance", seller));
        assertEquals(new BigDecimal("0.00"), money("freeze_amt", seller));
    }

    @Test
    public void saveBuyerTaskCopiesTheTaskAsANewDraft() throws Exception {
        String seller = newUser("1", BigDecimal.ZERO);
        String id = newBuyShowTask(seller);
        // The source task is moved to status 3 before copying; the copy still starts as a draft
        // (status 0) at new_step 2.
        jdbc.update("UPDATE jl_mtask SET status = '3' WHERE id = ?", id);
        // This reply's data is read as a JlMtask object rather than a map.
        JlMtask copy = (JlMtask) call(SRV, "saveBuyerTask", arg("id", id)).getData();
        assertNotEquals(id, copy.getId());
        assertEquals("0", jdbc.queryForObject("SELECT status FROM jl_mtask WHERE id = ?", String.class, copy.getId()));
        assertEquals("2", jdbc.queryForObject("SELECT new_step FROM jl_mtask_extr WHERE id = ?", String.class, copy.getId()));
        assertEquals("dress", jdbc.queryForObject("SELECT good_abbr FROM jl_mtask_buyer WHERE id = ?", String.class,
                copy.getId()));
        assertEquals("1001", call(SRV, "saveBuyerTask", arg("id", "")).getCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void initAdminTitleCountsTheSellersTasksByStatus() throws Exception {
        String seller = newUser("1", BigDecimal.ZERO);
        newBuyShowTask(seller);
        jdbc.update("UPDATE jl_mtask SET status = '3' WHERE id = ?", newBuyShowTask(seller));
        // Arguments are positional: the seller id and the main task type "4".
        Map<String, Object> title = data(call(SRV, "initAdminTitle", "[\"" + seller + "\", \"4\"]"));
        List<Map<String, Object>> statuses = (List<Map<String, Object>>) title.get("statusList");
        // Of the two tasks, one left as made and one set to status 3, the labels count both in the
        // first entry and one each at indexes 1 and 4.
        assertEquals("所有活动(2)", statuses.get(0).get("label"));
        assertEquals("待付款(1)", statuses.get(1).get("label"));
        assertEquals("进行中(1)", statuses.get(4).get("label"));
        assertEquals(3, ((List<?>) title.get("platList")).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buyShowTaskListInfoAndOrderList() throws Exception {
        String seller = newUser("1", new BigDecimal("139.00"));
        // The first task is paid with two places; the second is only moved to status 3.
        String first = newPaidBuyShowTask(seller, 2);
        String second = newBuyShowTask(seller);
        jdbc.update("UPDATE jl_mtask SET status = '3' WHERE id = ?", second);
        Map<String, Object> all = data(call(SRV, "buyShowTaskList",
                arg("userId", seller, "status", "7", "pageNo", "1", "pageSize", "10", "beginDate", "")));
        // Status "7" lists both tasks, while status "3" lists only the second task.
        assertEquals(2L, all.get("total"));
        List<Map<String, Object>> online = (List<Map<String, Object>>) data(call(SRV, "buyShowTaskList",
                arg("userId", seller, "status", "3", "pageNo", "1", "pageSize", "10"))).get("list");
        assertEquals(List.of(second), online.stream().map(row -> row.get("id")).toList());

        Map<String, Object> info = data(call(SRV, "buyShowTaskInfo", "[\"" + seller + "\", \"" + first + "\"]"));
        // The info strings show the figures from the bill: a 2.00 priority fee, 8.00 express per
        // order, and a 139.00 total.
        assertEquals("是（2.00元/单）", info.get("prorityReview"));
        assertEquals("买家垫付（8.00元/单）", info.get("payment"));
        assertEquals("需回寄", info.get("goodFlagName"));
        assertEquals("第1页", info.get("goodsPosName"));
        assertEquals("15天不重复（免费）", info.get("repeatTypeName"));
        assertEquals(new BigDecimal("139.00"), info.get("totalAmt"));
        // With no goods position the name is empty, and with only a maximum height the range is
        // shown as "-175cm".
        jdbc.update("UPDATE jl_mtask_extr SET goods_position = NULL WHERE id = ?", first);
        jdbc.update("UPDATE jl_mtask_buyer SET buyer_age_min = '18', buyer_age_max = '30', buyer_height_max = '175' "
                + "WHERE id = ?", first);
        info = data(call(SRV, "buyShowTaskInfo", "[\"" + seller + "\", \"" + first + "\"]"));
        assertEquals("", info.get("goodsPosName"));
        assertEquals("18岁-30岁", info.get("buyerAge").toString());
        assertEquals("-175cm", info.get("buyerHeight").toString());
        // A beginDate or endDate written as day/month/year is refused with 1001 by both lists.
        assertEquals("1001", call(SRV, "buyShowTaskList", arg("userId", seller, "status", "7", "pageNo", "1",
                "pageSize", "10", "beginDate", "13/12/2026")).getCode());
        assertEquals("1001", call(SRV, "buyShowOrderList", arg("userId", seller, "pageNo", "1", "pageSize", "10",
                "endDate", "13/12/2026")).getCode());

        Map<String, Object> orders = data(call(SRV, "buyShowOrderList",
                arg("userId", seller, "pageNo", "1", "pageSize", "10", "endDate", "2999-01-01")));
        // Both of the first task's orders are listed under its id.
        assertEquals(2L, orders.get("total"));
        assertEquals(first, ((List<Map<String, Object>>) orders.get("list")).get(0).get("taskId"));
    }

    @Test
    public void deleteTaskRemovesADraftWithItsRows() throws Exception {
        String id = newBuyShowTask(newUser("1", BigDecimal.ZERO));
        String taskNo = jdbc.queryForObject("SELECT task_no FROM jl_mtask WHERE id = ?", String.class, id);
        assertTrue(call(SRV, "deleteTask", arg("id", id)).isSuccess());
        // The order row is looked up by task_no, while the other six task tables are keyed by the
        // task id.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM jl_mtask_order WHERE task_no = ?",
                Integer.class, taskNo));
        for (String table : new String[] {"jl_mtask", "jl_mtask_extr", "jl_mtask_srv", "jl_mtask_limit",
            "jl_mtask_buyer", "jl_mtask_cost"}) {
            assertEquals(table, 0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE id = ?",
                    Integer.class, id));
        }
    }

    @Test
    public void deleteTaskIsRefusedOnceTheTaskIsNoLongerADraft() throws Exception {
        String id = newBuyShowTask(newUser("1", BigDecimal.ZERO));
        // Once the task is at status 1, deletion is refused with 1419 and its cost row stays.
        jdbc.update("UPDATE jl_mtask SET status = '1' WHERE id = ?", id);
        assertEquals("1419", call(SRV, "deleteTask", arg("id", id)).getCode());
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM jl_mtask_cost WHERE id = ?", Integer.class, id));
    }
}
