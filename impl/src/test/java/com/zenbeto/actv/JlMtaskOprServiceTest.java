/*
 * Drives the seller side of the order-operation service against the test database. Base-class
 * helpers create tasks and orders taken by buyers at a given step, and the tests call list,
 * detail, export, shipping, paying back, rejecting, cancelling, blacklisting and remark methods.
 * Results are read back from the operation, asset, referral and funds tables with small SQL
 * helpers. Batch calls are also checked to leave the transaction marked for rollback when a later
 * order stops them.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenbeto.cmn.vo.actv.ExportOprVO;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** A seller handles the regular orders buyers took: lists, details, shipping, paying back, refusing, ending. */
public class JlMtaskOprServiceTest extends ServiceTestBase {

    private static final String SRV = "JlMtaskOprService";

    /** The argument of sendGoods/returnMoney for the orders: ids [{id, version}]. */
    static String ids(String userId, String... oprIds) {
        // Every order is sent with version 0, so these helpers suit only orders not changed since
        // they were taken.
        List<Map<String, Object>> list = java.util.Arrays.stream(oprIds)
                .map(id -> Map.<String, Object>of("id", id, "version", 0)).collect(Collectors.toList());
        return pairs("userId", userId, "ids", json(list));
    }

    String col(String oprId, String column) {
        // The column is pasted into the SQL, so callers may pass an expression such as
        // CONCAT_WS(...) as well as a plain column.
        return jdbc.queryForObject("SELECT " + column + " FROM jl_mtask_order_opr WHERE id = ?", String.class, oprId);
    }

    /** The user's "balance/freeze_amt/total_amt/brokerage". */
    String assets(String userId) {
        return jdbc.queryForObject("SELECT CONCAT_WS('/', balance, freeze_amt, total_amt, brokerage) FROM sys_user_assets "
                + "WHERE id = ?", String.class, userId);
    }

    /** A referrer of the order's buyer whose referral is valid until days from now; the task audited now. */
    String referrer(String oprId, int days) {
        String ref = newUser("0", BigDecimal.ZERO);
        // The referrer's own id is used as both the row id and gener_user_id, and the buyer is
        // user_id. A negative days gives a referral that has already expired.
        jdbc.update("INSERT INTO jl_generalize_list (id, user_id, gener_user_id, valid_date, generalize_date) "
                + "VALUES (?, ?, ?, NOW() + INTERVAL ? DAY, NOW())", ref, col(oprId, "buyer_id"), ref, days);
        // The task's audit date is set to now; the referrer tests depend on it.
        jdbc.update("UPDATE jl_mtask_extr SET audit_date = NOW() WHERE task_no = ?", col(oprId, "task_no"));
        return ref;
    }

    @Test
    public void listsDetailsAndExport() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String task = newTask(seller, "0", 2);
        // The third argument is the step the buyer has reached. At 3 the order is paid with order
        // number TB1, while at 0 it has only been taken.
        String paid = acceptOrder(task, "tb_buyer01", 3);
        String taken = acceptOrder(task, "tb_l2", 0);

        Map<String, Object> page = data(call(SRV, "queryOprList", pairs("userId", seller, "pageNo", 1, "pageSize", 10)));
        assertEquals(2L, page.get("total"));
        assertEquals(2, ((List<?>) page.get("list")).size());
        // Status 2 together with the keyword TB1 leaves only the paid order.
        List<?> one = (List<?>) data(call(SRV, "queryOprList", pairs("userId", seller, "pageNo", 1, "pageSize", 10,
                "status", "2", "keyWords", "TB1"))).get("list");
        assertEquals(paid, ((Map<?, ?>) one.get(0)).get("id"));
        assertEquals(1, one.size());

        Map<String, Object> dtl = data(call(SRV, "queryOprDtl", pairs("id", paid)));
        assertEquals(task, ((Map<?, ?>) dtl.get("oprInfo")).get("taskNo"));
        assertEquals(6, ((List<?>) dtl.get("statusList")).size());
        // Nine process steps are listed. The paid order has finished everything up to payment and
        // waits at shipping.
        assertEquals("[领取任务:完成, 搜索截图:完成, 浏览加购:完成, 浏览截图:完成, 下单支付:完成, 卖家发货:待发货, 好评截图:, 返款:, 完成:]",
                steps(dtl));
        assertEquals("[领取任务:完成, 搜索截图:, 浏览加购:, 浏览截图:, 下单支付:, 卖家发货:, 好评截图:, 返款:, 完成:]",
                steps(data(call(SRV, "queryOprDtl", pairs("id", taken)))));

        Map<String, Object> pay = data(call(SRV, "queryDetail", pairs("id", paid, "orderStatus", "5")));
        assertEquals("淘宝订单号：TB1/实付金额：100.00/2", pay.get("taoOrderNo") + "/" + pay.get("payMny") + "/" + pay.get("type"));

        Map<String, Object> export = data(call(SRV, "exportOprList", pairs("userId", seller)));
        assertEquals(17, ((String[]) export.get("headers")).length);
        List<?> rows = (List<?>) export.get("list");
        assertEquals(2, rows.size());
        // Row 1 is the paid order. Row 0 is the order just taken.
        ExportOprVO row = (ExportOprVO) rows.get(1);
        assertArrayEquals(new Object[] {task, "关键词搜索任务", "淘宝", "kw", "6.00", "100.00", "普通好评", "TB1", "待发货"},
                new Object[] {row.getTaskNo(), row.getTaskType(), row.getPlatform(), row.getKeyword(),
                    row.getBrokerage().toString(), row.getPayAmt().toString(), row.getOrderType(), row.getTaoOrderNo(),
                    row.getStatus()});
        assertNotNull(row.getPayDate());

        // Removing the browse rows, keyed by operation id, blanks only the two browse steps. The
        // other steps of the paid order stay complete.
        jdbc.update("DELETE FROM jl_browse_shop WHERE id IN (?, ?)", paid, taken);
        assertEquals("[领取任务:完成, 搜索截图:完成, 浏览加购:, 浏览截图:, 下单支付:完成, 卖家发货:待发货, 好评截图:, 返款:, 完成:]",
                steps(data(call(SRV, "queryOprDtl", pairs("id", paid)))));
        assertEquals("[领取任务:完成, 搜索截图:, 浏览加购:, 浏览截图:, 下单支付:, 卖家发货:, 好评截图:, 返款:, 完成:]",
                steps(data(call(SRV, "queryOprDtl", pairs("id", taken)))));
    }

    @SuppressWarnings("unchecked")
    static String steps(Map<String, Object> dtl) {
        // Each step becomes "process:status", with an empty status for steps not reached.
        return ((List<Map<String, Object>>) dtl.get("oprList")).stream().map(m -> m.get("process") + ":" + m.get("status"))
                .collect(Collectors.toList()).toString();
    }

    /** Shipped, evaluated and paid back: the buyer's money, the referrer's first-order and rate rewards. */
    @Test
    public void sendGoodsAndReturnMoneyRewardTheReferrer() throws Exception {
        // At step 3 the order is paid and awaits shipping.
        String opr = newAcceptedOrder(3);
        String seller = col(opr, "seller_id");
        String buyer = col(opr, "buyer_id");
        // Sets the seller's frozen amount to 100 before paying back; the seller's row reads 100.00
        // frozen afterwards.
        jdbc.update("UPDATE sys_user_assets SET freeze_amt = 100 WHERE id = ?", seller);
        String ref = referrer(opr, 1);

        assertTrue(call(SRV, "sendGoods", ids(seller, opr)).isSuccess());
        assertEquals("3", col(opr, "status"));
        assertNotNull(col(opr, "send_goods_date"));
        // Row 3 of BUYER_STEPS moves the shipped order on to the evaluated step, which returnMoney
        // requires.
        buyerStep(BUYER_STEPS[3][0], buyer, opr, BUYER_STEPS[3][1]);
        assertTrue(call(SRV, "returnMoney", ids(seller, opr)).isSuccess());

        assertEquals("5", col(opr, "status"));
        // The buyer gets 100.00 paid back plus 6.00 brokerage: balance 106.00, of which 6.00 is
        // brokerage.
        assertEquals("106.00/0.00/106.00/6.00", assets(buyer));
        assertEquals("1000.00/100.00/0.00/0.00", assets(seller));
        // The referrer earns 5.00 (reward type 1) plus 0.60 (type 3), so 5.60, recorded both in
        // the assets and on the referral row.
        assertEquals("5.60/0.00/5.60/5.60", assets(ref));
        assertEquals("5.60", jdbc.queryForObject("SELECT brokerage_fee FROM jl_generalize_list WHERE id = ?", String.class, ref));
        assertEquals("1:5.00,3:0.60", jdbc.queryForObject("SELECT GROUP_CONCAT(reward_type, ':', amount_reward_amt "
                + "ORDER BY reward_type) FROM jl_generalize_detail WHERE gener_user_id = ?", String.class, ref));
        // The buyer's funds rows, ordered by source, show each running balance: 100.00 and then
        // 106.00.
        assertEquals("8:100.00:100.00,9:6.00:106.00", jdbc.queryForObject("SELECT GROUP_CONCAT(funds_source, ':', amt, ':', "
                + "balance ORDER BY funds_source) FROM jl_funds_detail WHERE user_id = ?", String.class, buyer));
        assertEquals(null, jdbc.queryForObject("SELECT spokesman_type FROM sys_user WHERE id = ?", String.class, buyer));

        // a batch stopped by a later order that is not waiting to be shipped undoes the earlier ones
        assertFalse(markedForRollback());
        // The new paid order passes, but opr is already paid back and stops the batch with 1421.
        assertEquals("1421", call(SRV, "sendGoods", ids(seller, newAcceptedOrder(3), opr)).getCode());
        assertTrue(markedForRollback());
    }

    @Test
    public void returnMoneyPastTheReferralsValidDatePaysOnlyTheBuyer() throws Exception {
        String opr = newAcceptedOrder(4);
        // With days = -1 the referral has already expired, so paying back rewards only the buyer.
        String ref = referrer(opr, -1);
        assertTrue(call(SRV, "returnMoney", ids(col(opr, "seller_id"), opr)).isSuccess());
        assertEquals("106.00/0.00/106.00/6.00", assets(col(opr, "buyer_id")));
        assertEquals("0.00/0.00/0.00/0.00", assets(ref));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM jl_generalize_detail WHERE gener_user_id = ?",
                Integer.class, ref));

        // a batch stopped by a later order that is not waiting to be paid back undoes the earlier ones
        assertFalse(markedForRollback());
        // The new order at step 4 passes, but opr has already been paid back, so 1420.
        assertEquals("1420", call(SRV, "returnMoney", ids(col(opr, "seller_id"), newAcceptedOrder(4), opr)).getCode());
        assertTrue(markedForRollback());
    }

    /** reject sends an evaluated order back to the first step, within 6 hours of taking it and before midnight. */
    @Test
    public void reject() throws Exception {
        String opr = newAcceptedOrder(4);
        // LEAST keeps the taking time at or before now and no later than 18:00 today, so it is
        // within 6 hours and the window cannot pass midnight.
        jdbc.update("UPDATE jl_mtask_order_opr SET receive_date = LEAST(NOW(), CURDATE() + INTERVAL 18 HOUR) WHERE id = ?", opr);
        assertTrue(call(SRV, "reject", pairs("id", opr, "userId", col(opr, "seller_id"), "spReason", "blurred")).isSuccess());
        // The order goes back to status 1 and step 1, keeping the seller's reason.
        assertEquals("1/1/blurred", col(opr, "CONCAT_WS('/', status, step, sp_reason)"));

        String late = newAcceptedOrder(4);
        // Taken 7 hours ago, outside the 6-hour window, so it is refused with 1405.
        jdbc.update("UPDATE jl_mtask_order_opr SET receive_date = NOW() - INTERVAL 7 HOUR WHERE id = ?", late);
        assertEquals("1405", call(SRV, "reject", pairs("id", late, "spReason", "x")).getCode());
    }

    /** cancelOpr (type 1) ends a just taken order and gives its place back; not 10 minutes after taking it. */
    @Test
    public void cancelOpr() throws Exception {
        String opr = newAcceptedOrder(0);
        String task = col(opr, "task_no");
        // The user id given is recorded as cancel_by.
        assertTrue(call(SRV, "cancelOpr", pairs("id", opr, "type", "1", "userId", "h10")).isSuccess());
        assertEquals("6/h10", col(opr, "CONCAT_WS('/', status, cancel_by)"));
        // The order and its detail both show 1 unit left and none finished, meaning the cancelled
        // place is back.
        assertEquals("1/0/1", jdbc.queryForObject("SELECT CONCAT_WS('/', o.left_num, o.finish_num, d.left_num) FROM "
                + "jl_mtask_order o JOIN jl_mtask_order_detail d ON d.order_no = o.order_no WHERE o.task_no = ?",
                String.class, task));

        String old = newAcceptedOrder(0);
        // Taken 11 minutes ago, past the 10-minute limit, so it is refused with 1404.
        jdbc.update("UPDATE jl_mtask_order_opr SET receive_date = NOW() - INTERVAL 11 MINUTE WHERE id = ?", old);
        assertEquals("1404", call(SRV, "cancelOpr", pairs("id", old, "type", "0")).getCode());
    }

    @Test
    public void addBlacklistAndRemark() throws Exception {
        String opr = newAcceptedOrder(3);
        String seller = col(opr, "seller_id");
        assertTrue(call(SRV, "addBlacklist", pairs("userId", seller, "id", opr, "reason", "fake")).isSuccess());
        Map<String, Object> black = jdbc.queryForMap("SELECT * FROM jl_blacklist WHERE busi_id = ?", opr);
        // The blacklist row links buyer and seller for this operation, with the reason as remark
        // and a span of 30 days.
        assertEquals(col(opr, "buyer_id") + "/" + seller + "/fake/30", black.get("buyer_id") + "/" + black.get("seller_id")
                + "/" + black.get("remark") + "/" + jdbc.queryForObject("SELECT DATEDIFF(end_date, create_date) FROM "
                + "jl_blacklist WHERE busi_id = ?", Integer.class, opr));
        assertTrue(call(SRV, "addRemark", pairs("id", opr, "remark", "call him")).isSuccess());
        assertEquals("call him", col(opr, "send_remark"));
    }

    @Test
    public void eachActionRefusedInTheWrongStatus() throws Exception {
        String taken = newAcceptedOrder(0);
        String seller = col(taken, "seller_id");
        // At step 0 the order is only taken, so shipping, paying back and rejecting are each
        // refused with their own code.
        assertEquals("1421", call(SRV, "sendGoods", ids(seller, taken)).getCode());
        assertEquals("1420", call(SRV, "returnMoney", ids(seller, taken)).getCode());
        assertEquals("1405", call(SRV, "reject", pairs("id", taken)).getCode());
        String paid = newAcceptedOrder(3);
        assertEquals("1419", call(SRV, "cancelOpr", pairs("id", paid, "type", "1")).getCode());
        // The statuses are unchanged after the refusals: 1 for taken and 2 for paid.
        assertEquals("1/2", col(taken, "status") + "/" + col(paid, "status"));
    }
}
