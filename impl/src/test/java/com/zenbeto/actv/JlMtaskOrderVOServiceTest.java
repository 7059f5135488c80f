/*
 * Drives JlMtaskOrderVOService through ServiceTestBase's call, sending each request as a
 * one-element JSON array built by arg. Each test checks both the returned code and the database
 * rows the service changed. Fixtures come from newUser, newTask and newBuyer. The tests rely on a
 * task id naming its detail row with the suffix "-d" and its order row with "-o", and on a buyer
 * being the pair of user id and bind id. Rows are edited through jdbc before a call to put a task
 * or buyer into the case under test.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** A buyer's bindings, the task lists and accepting a task. */
public class JlMtaskOrderVOServiceTest extends ServiceTestBase {

    private static final String SRV = "JlMtaskOrderVOService";

    /** The gateway's argument array holding the one map. */
    private static String arg(Map<String, Object> par) {
        return "[" + json(par) + "]";
    }

    /**
     * buyer[0] is the user id and buyer[1] the bind id; detailId must be a detail row id, since
     * passing an order id is refused with 1407 in acceptRefusals.
     */
    private MtopResult accept(String[] buyer, String detailId) throws Exception {
        return call(SRV, "taskAccept", arg(Map.of("userId", buyer[0], "bindId", buyer[1], "orderId", detailId)));
    }

    /** The ids of the task list's rows. */
    @SuppressWarnings("unchecked")
    private List<String> taskList(String method, String[] buyer) throws Exception {
        // Page 1 with a size of 500 fetches one large page, so a task made in this test is found
        // even though other tests' tasks share the list; later pages are never read.
        MtopResult result = call(SRV, method,
                arg(Map.of("userId", buyer[0], "bindId", buyer[1], "pageNo", 1, "pageSize", 500)));
        List<String> ids = new ArrayList<>();
        // A result without a "list" entry makes the loop throw a NullPointerException instead of
        // yielding an empty list.
        for (Map<String, Object> row : (List<Map<String, Object>>) data(result).get("list")) {
            ids.add((String) row.get("id"));
        }
        return ids;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bindingsOfTheBuyer() throws Exception {
        // newBuyer returns the user id and the id of a binding for the given account name, as the
        // account check below shows.
        String[] buyer = newBuyer("tb_b1");
        List<Map<String, Object>> binds = (List<Map<String, Object>>) JSON.toJSON(call(SRV, "queryBindList",
                arg(Map.of("userId", buyer[0], "platform", "1"))).getData());
        // The new buyer has exactly one binding on platform 1 with 5 places left; an accept later
        // lowers this count to 4.
        assertEquals(1, binds.size());
        assertEquals(buyer[1], binds.get(0).get("id"));
        assertEquals(5, binds.get(0).get("leftNum"));
        // Platform 2 has no binding for this buyer and gives 1107, while an empty platform gives a
        // different code, 1001.
        assertEquals("1107", call(SRV, "queryBindList", arg(Map.of("userId", buyer[0], "platform", "2"))).getCode());
        assertEquals("1001", call(SRV, "queryBindList", arg(Map.of("userId", buyer[0], "platform", ""))).getCode());

        // The bind account and the user's vip list both report vip "1" for a new buyer.
        Map<String, Object> account = data(call(SRV, "queryBindAccount",
                arg(Map.of("userId", buyer[0], "bindId", buyer[1]))));
        assertEquals("tb_b1", ((List<Map<String, Object>>) account.get("listBind")).get(0).get("account"));
        assertEquals("1", ((List<Map<String, Object>>) account.get("listVip")).get(0).get("vip"));
        List<Map<String, Object>> vip = (List<Map<String, Object>>) call(SRV, "queryUserVip",
                arg(Map.of("userId", buyer[0]))).getData();
        assertEquals("1", vip.get(0).get("vip"));
        // The cached binding list is keyed by a string, here "0", and holds the same bind id.
        Map<String, Object> cache = data(call(SRV, "queryCacheBindList", arg(Map.of("userId", buyer[0]))));
        assertEquals(buyer[1], ((List<Map<String, Object>>) cache.get("0")).get(0).get("id"));
    }

    @Test
    public void taskListsKeepTheTasksWhoseLimitsTheBuyerMeets() throws Exception {
        // One seller owns all five tasks and the buyer has accepted nothing, so the seller-based
        // exclusion that follows an accept plays no part here.
        String seller = newUser("1", BigDecimal.TEN);
        String free = newTask(seller, "0", 2);
        String female = newTask(seller, "0", 2);
        String otherProvince = newTask(seller, "0", 2);
        String met = newTask(seller, "0", 2);
        String tooHigh = newTask(seller, "0", 2);
        // Each limit row shares its task's id; female, otherProvince and tooHigh each get a single
        // failing limit, so each exclusion below is tied to one column.
        jdbc.update("UPDATE jl_mtask_limit SET gender = '2' WHERE id = ?", female);
        jdbc.update("UPDATE jl_mtask_limit SET province_flag = '1', province_info = '[\"31\"]' WHERE id = ?", otherProvince);
        // met sets every limit column at once, so the new buyer must pass all of them together;
        // since ["11","31"] passes and ["31"] alone fails, the buyer's province has to be "11".
        jdbc.update("UPDATE jl_mtask_limit SET gender = '1', age_range = '2', member_level = '5', naughty_value = '2', "
                + "province_flag = '1', province_info = '[\"11\",\"31\"]', open_flag = '1', newcomer_flag = '1' "
                + "WHERE id = ?", met);
        // A naughty value of '2' passes in met while '3' on its own excludes tooHigh.
        jdbc.update("UPDATE jl_mtask_limit SET naughty_value = '3' WHERE id = ?", tooHigh);
        // Copies the free task's detail row under its id plus "x", with is_extr '1' and one place
        // left, giving a row that only the extra list should show.
        jdbc.update("INSERT INTO jl_mtask_order_detail (id, task_no, order_no, order_num, left_num, order_status, "
                + "start_time, end_time, is_extr) SELECT CONCAT(id, 'x'), task_no, order_no, 1, 1, '0', start_time, "
                + "end_time, '1' FROM jl_mtask_order_detail WHERE id = ?", free + "-d");
        String[] buyer = newBuyer("tb_b2");

        List<String> list = taskList("queryTaskList", buyer);
        assertTrue(list.contains(free + "-d") && list.contains(met + "-d"));
        assertFalse(list.contains(female + "-d") || list.contains(otherProvince + "-d") || list.contains(tooHigh + "-d"));
        // The extra list holds the copied row but not the original detail row, so the two lists
        // split on is_extr.
        List<String> extr = taskList("queryExtrTaskList", buyer);
        assertTrue(extr.contains(free + "-dx"));
        assertFalse(extr.contains(free + "-d"));
    }

    /** taskSumNum's places left on platform 0. */
    @SuppressWarnings("unchecked")
    private long taobaoPlaces(String userId) throws Exception {
        // Returns the count of the platform "0" row; when there is no such row it returns 0, so a
        // buyer with no tasks yet still gets a starting value.
        for (Map<String, Object> row : (List<Map<String, Object>>) call(SRV, "taskSumNum",
                arg(Map.of("userId", userId))).getData()) {
            if ("0".equals(row.get("platform"))) {
                return ((Number) row.get("orderNum")).longValue();
            }
        }
        return 0;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void taskDetailAndSums() throws Exception {
        String[] buyer = newBuyer("tb_b3");
        // The count is read before the task exists, because tasks from other tests also add to
        // this sum.
        long before = taobaoPlaces(buyer[0]);
        String task = newTask(newUser("1", BigDecimal.TEN), "0", 3);
        // The two goods positions come back joined into one name in row 1 of the detail.
        jdbc.update("UPDATE jl_mtask_extr SET goods_position = '[\"1\",\"2\"]' WHERE id = ?", task);
        // One attach row keyed by the task id gives the goods list its single entry.
        jdbc.update("INSERT INTO jl_mtask_attach (id, task_no, goods_name, idx) VALUES (?, ?, 'gift', 0)", task, task);

        // Row 0 of the detail holds the task fields and row 1 the goods fields.
        List<Map<String, Object>> detail = (List<Map<String, Object>>) call(SRV, "queryTaskDetail",
                arg(Map.of("userId", buyer[0], "id", task + "-d"))).getData();
        assertEquals(task, detail.get(0).get("taskNo"));
        assertEquals("kw", detail.get(0).get("searchKeyword"));
        assertEquals("第1页,第2页", detail.get(1).get("goodsPosName"));
        assertEquals(1, ((List<?>) detail.get(1).get("goodsList")).size());

        // A task with a count of 3 adds exactly 3 places to platform 0; for example, 10 before
        // gives 13 after.
        assertEquals(before + 3, taobaoPlaces(buyer[0]));
        assertEquals("1001", call(SRV, "taskSumNum", arg(Map.of("userId", ""))).getCode());
    }

    @Test
    public void acceptTakesAPlaceAndTheSellersTasksLeaveTheListForTheRepeatPeriod() throws Exception {
        String sellerA = newUser("1", BigDecimal.TEN);
        String taken = newTask(sellerA, "0", 2);
        String sameSeller = newTask(sellerA, "0", 2);
        String otherSeller = newTask(newUser("1", BigDecimal.TEN), "0", 2);
        String[] buyer = newBuyer("tb_buyer01");
        // Clears the account-status row of this account, so the status '1' read below must have
        // been written by this accept.
        jdbc.update("DELETE FROM sys_user_taobao WHERE account = 'tb_buyer01'");

        MtopResult result = accept(buyer, taken + "-d");
        assertTrue(result.getMsg(), result.isSuccess());
        // One accept lowers the detail's left_num to 1, raises the order's finish_num to 1, and
        // takes one of the binding's five places, leaving 4.
        assertEquals(1, (int) jdbc.queryForObject("SELECT left_num FROM jl_mtask_order_detail WHERE id = ?",
                Integer.class, taken + "-d"));
        assertEquals(1, (int) jdbc.queryForObject("SELECT finish_num FROM jl_mtask_order WHERE id = ?",
                Integer.class, taken + "-o"));
        assertEquals(4, (int) jdbc.queryForObject("SELECT left_num FROM sys_user_receive WHERE id = ?",
                Integer.class, buyer[1]));
        assertEquals("1", jdbc.queryForObject("SELECT status FROM sys_user_taobao WHERE user_id = ?",
                String.class, buyer[0]));
        // The operation row records status 1, step 1 and a brokerage of 6.00 for this buyer.
        assertEquals("1/1/6.00", jdbc.queryForObject("SELECT CONCAT(status, '/', step, '/', brokerage) "
                + "FROM jl_mtask_order_opr WHERE buyer_id = ?", String.class, buyer[0]));

        // After one accept, both of sellerA's tasks leave the list while the other seller's task
        // stays.
        List<String> list = taskList("queryTaskList", buyer);
        assertTrue(list.contains(otherSeller + "-d"));
        assertFalse(list.contains(taken + "-d") || list.contains(sameSeller + "-d"));
    }

    @Test
    public void acceptRefusals() throws Exception {
        String task = newTask(newUser("1", BigDecimal.TEN), "0", 2);
        String[] buyer = newBuyer("tb_someone");
        // Each refusal targets one cause: an unknown bind gives 1103, and an order id in place of
        // a detail id gives 1407.
        assertEquals("1103", accept(new String[] {buyer[0], "nobind"}, task + "-d").getCode());
        assertEquals("1407", accept(buyer, task + "-o").getCode());
        // With the binding's places row deleted the accept gives 1105; the row is then restored
        // with 5 places so the next accept can pass.
        jdbc.update("DELETE FROM sys_user_receive WHERE id = ?", buyer[1]);
        assertEquals("1105", accept(buyer, task + "-d").getCode());
        jdbc.update("INSERT INTO sys_user_receive (id, total_num, left_num, cancel_num) VALUES (?, 5, 5, 0)", buyer[1]);

        assertTrue(accept(buyer, task + "-d").isSuccess());
        // This buyer's account gets no account-status row from the accept, unlike the account in
        // the test above.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_user_taobao WHERE user_id = ?",
                Integer.class, buyer[0]));
        // Accepting the same detail again while the first operation is open gives 1403; once that
        // operation is at status '2', the code becomes 1402.
        assertEquals("1403", accept(buyer, task + "-d").getCode());
        jdbc.update("UPDATE jl_mtask_order_opr SET status = '2' WHERE buyer_id = ?", buyer[0]);
        assertEquals("1402", accept(buyer, task + "-d").getCode());

        String[] other = newBuyer("tb_other");
        jdbc.update("UPDATE jl_mtask_order SET left_num = 0 WHERE id = ?", task + "-o");
        // A different buyer facing an order with left_num 0 gets 1408.
        assertEquals("1408", accept(other, task + "-d").getCode());
    }

    @Test
    public void aPlatformWithTwoBrowseTitlesGivesBothAndRepeatsOne() throws Exception {
        // Removing values '2' and '3' of random_browse_0 leaves platform 0 with the two browse
        // titles expected below.
        jdbc.update("DELETE FROM sys_dict WHERE type = 'random_browse_0' AND value IN ('2', '3')");
        String task = newTask(newUser("1", BigDecimal.TEN), "0", 2);
        String show = newTask(newUser("1", BigDecimal.TEN), "0", 2);
        // main_task_type '4' makes show a task that is applied for with taskAcceptShow on its
        // order id, not accepted on its detail id.
        jdbc.update("UPDATE jl_mtask SET main_task_type = '4' WHERE id = ?", show);
        String[] buyer = newBuyer("tb_b5");
        assertTrue(accept(buyer, task + "-d").isSuccess());
        assertTrue(call(SRV, "taskAcceptShow", arg(Map.of("userId", buyer[0], "bindId", buyer[1],
                "orderId", show + "-o"))).isSuccess());
        // Browse-shop rows share the operation id, so the join yields one row per operation of the
        // buyer: two here, one from each kind of accept.
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT b.random_title1 t1, b.random_title2 t2, "
                + "b.random_title3 t3 FROM jl_browse_shop b JOIN jl_mtask_order_opr o ON o.id = b.id "
                + "WHERE o.buyer_id = ?", buyer[0]);
        assertEquals(2, rows.size());
        for (Map<String, Object> titles : rows) {
            // Titles 1 and 2 are the two titles in either order, and title 3 must repeat one of
            // them because only two exist.
            assertEquals(Set.of("逛首页", "看直播"), new HashSet<>(List.of(titles.get("t1"), titles.get("t2"))));
            assertTrue(titles.get("t3").equals(titles.get("t1")) || titles.get("t3").equals(titles.get("t2")));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buyerShowTasksAreAppliedForOnce() throws Exception {
        String task = newTask(newUser("1", BigDecimal.TEN), "0", 2);
        jdbc.update("UPDATE jl_mtask SET main_task_type = '4' WHERE id = ?", task);
        String[] buyer = newBuyer("tb_b4");
        // The show list carries order ids ("-o"), not detail ids.
        Map<String, Object> par = Map.of("userId", buyer[0], "pageNo", 1, "pageSize", 500);
        List<Map<String, Object>> shows = (List<Map<String, Object>>) data(call(SRV, "queryTaskListShow", arg(par)))
                .get("list");
        assertTrue(shows.stream().anyMatch(row -> (task + "-o").equals(row.get("id"))));

        Map<String, Object> apply = Map.of("userId", buyer[0], "bindId", buyer[1], "orderId", task + "-o");
        assertTrue(call(SRV, "taskAcceptShow", arg(apply)).isSuccess());
        // Applying raises the order's accept_num to 1; a second application by the same buyer
        // gives 1402, and the task drops out of that buyer's show list.
        assertEquals(1, (int) jdbc.queryForObject("SELECT accept_num FROM jl_mtask_order WHERE id = ?",
                Integer.class, task + "-o"));
        assertEquals("1402", call(SRV, "taskAcceptShow", arg(apply)).getCode());
        shows = (List<Map<String, Object>>) data(call(SRV, "queryTaskListShow", arg(par))).get("list");
        assertFalse(shows.stream().anyMatch(row -> (task + "-o").equals(row.get("id"))));
    }
}
