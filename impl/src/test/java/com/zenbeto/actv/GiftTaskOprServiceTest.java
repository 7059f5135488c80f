/*
 * Tests of the service a seller uses for gift orders: listing and reading them, shipping, paying
 * back, cancelling, blacklisting and remarking. giftTask turns an ordinary newTask into main task
 * type 2, and giftOrder gives a fresh seller, a one-place gift task and a buyer's order taken
 * through a chosen number of buyer steps. Batch calls take their ids through
 * JlMtaskOprServiceTest.ids, and a refusal partway through a batch must mark the transaction for
 * rollback.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbeto.phoenix.utils.UuidUtil;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** A seller handles the gift orders (main task type 2) buyers took. */
public class GiftTaskOprServiceTest extends ServiceTestBase {

    private static final String SRV = "GiftTaskOprService";

    String col(String oprId, String column) {
        // Reads any column of the order as a String; the column name is spliced into the SQL, so
        // only literal names are passed.
        return jdbc.queryForObject("SELECT " + column + " FROM jl_mtask_order_opr WHERE id = ?", String.class, oprId);
    }

    /** A gift task (newTask made main task type 2) of the seller. */
    String giftTask(String sellerId, int places) {
        String task = newTask(sellerId, "0", places);
        jdbc.update("UPDATE jl_mtask SET main_task_type = '2' WHERE id = ?", task);
        return task;
    }

    /** A buyer's order on a new seller's gift task, through steps buyer steps. */
    String giftOrder(int steps) throws Exception {
        // Each call makes a new seller with 1000 of balance, so orders from separate calls belong
        // to separate sellers.
        return acceptOrder(giftTask(newUser("1", new BigDecimal("1000")), 1), "tb_buyer01", steps);
    }

    @Test
    public void listsAndDetails() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String task = giftTask(seller, 2);
        String paid = acceptOrder(task, "tb_buyer01", 3);
        String taken = acceptOrder(task, "tb_g2", 0);
        // This order is on a task left at its default type, so the gift list's total of 2 shows
        // that such orders are filtered out.
        acceptOrder(newTask(seller, "0", 1), "tb_g3", 0);

        Map<String, Object> page = data(call(SRV, "queryTaskOprList", pairs("userId", seller, "source", "2",
                "pageNo", 1, "pageSize", 10)));
        assertEquals(2L, page.get("total"));
        for (Object row : (List<?>) page.get("list")) {
            assertEquals(task, ((Map<?, ?>) row).get("taskNo"));
        }

        Map<String, Object> dtl = data(call(SRV, "queryTaskOprDtl", pairs("id", paid)));
        assertEquals("2", ((Map<?, ?>) dtl.get("oprInfo")).get("mainTaskType"));
        assertEquals("[领取任务:完成, 搜索截图:完成, 浏览加购:完成, 浏览截图:完成, 下单支付:完成, 卖家发货:待发货, 好评截图:, 返款:, 完成:]",
                JlMtaskOprServiceTest.steps(dtl));

        // orderStatus "1" selects the screenshots from the early steps, five of them here.
        List<?> photos = (List<?>) data(call(SRV, "queryDetail", pairs("id", paid, "orderStatus", "1"))).get("photoList");
        assertEquals("目标商品顶部截图=h.jpg", ((Map<?, ?>) photos.get(0)).get("title") + "=" + ((Map<?, ?>) photos.get(0)).get("photo"));
        assertEquals(5, photos.size());

        // With the taken order's jl_browse_shop row deleted, the detail marks only the taking step
        // done.
        jdbc.update("DELETE FROM jl_browse_shop WHERE id = ?", taken);
        assertEquals("[领取任务:完成, 搜索截图:, 浏览加购:, 浏览截图:, 下单支付:, 卖家发货:, 好评截图:, 返款:, 完成:]",
                JlMtaskOprServiceTest.steps(data(call(SRV, "queryTaskOprDtl", pairs("id", taken)))));
    }

    /** The buyer's second finished order: the referrer gets the rate reward only, the buyer becomes a spokesman. */
    @Test
    public void sendGoodsAndReturnMoneyOnALaterOrder() throws Exception {
        String opr = giftOrder(3);
        String seller = col(opr, "seller_id");
        String buyer = col(opr, "buyer_id");
        // A status-5 order already held by the same buyer makes this order the buyer's later one.
        jdbc.update("INSERT INTO jl_mtask_order_opr (id, buyer_id, task_no, status) VALUES (?, ?, ?, '5')",
                UuidUtil.uuid(), buyer, col(opr, "task_no"));
        String ref = newUser("0", BigDecimal.ZERO);
        // The referral row makes ref the buyer's referrer until one day from now; ref's own id is
        // reused as the row id.
        jdbc.update("INSERT INTO jl_generalize_list (id, user_id, gener_user_id, valid_date) VALUES (?, ?, ?, NOW() + "
                + "INTERVAL 1 DAY)", ref, buyer, ref);
        jdbc.update("UPDATE jl_mtask_extr SET audit_date = NOW() WHERE task_no = ?", col(opr, "task_no"));

        // The order goes from shipping to status 3, then the buyer runs its fourth step
        // (BUYER_STEPS row 3) before the money is paid back.
        assertTrue(call(SRV, "sendGoods", JlMtaskOprServiceTest.ids(seller, opr)).isSuccess());
        assertEquals("3", col(opr, "status"));
        buyerStep(BUYER_STEPS[3][0], buyer, opr, BUYER_STEPS[3][1]);
        assertTrue(call(SRV, "returnMoney", JlMtaskOprServiceTest.ids(seller, opr)).isSuccess());

        assertEquals("5", col(opr, "status"));
        String assets = "SELECT CONCAT_WS('/', balance, freeze_amt, total_amt, brokerage) FROM sys_user_assets WHERE id = ?";
        // The buyer ends with 106.00 of balance including 6.00 of brokerage, the seller's 1000.00
        // is left untouched with nothing frozen, and ref earns 0.60, a tenth of that brokerage, as
        // reward type 3.
        assertEquals("106.00/0.00/106.00/6.00", jdbc.queryForObject(assets, String.class, buyer));
        assertEquals("1000.00/0.00/0.00/0.00", jdbc.queryForObject(assets, String.class, seller));
        assertEquals("0.60/0.00/0.60/0.60", jdbc.queryForObject(assets, String.class, ref));
        assertEquals("3:0.60", jdbc.queryForObject("SELECT GROUP_CONCAT(reward_type, ':', amount_reward_amt) FROM "
                + "jl_generalize_detail WHERE gener_user_id = ?", String.class, ref));
        assertEquals("1", jdbc.queryForObject("SELECT spokesman_type FROM sys_user WHERE id = ?", String.class, buyer));

        // a batch stopped by a later order that is not waiting to be shipped undoes the earlier ones
        assertFalse(markedForRollback());
        // The new order can be shipped but opr is already at 5, so the batch returns 1421 and the
        // first order's shipment is undone.
        assertEquals("1421", call(SRV, "sendGoods", JlMtaskOprServiceTest.ids(seller, giftOrder(3), opr)).getCode());
        assertTrue(markedForRollback());
    }

    /** A batch stopped by a later order that is not waiting to be paid back undoes the earlier ones. */
    @Test
    public void returnMoneyStoppedByALaterOrder() throws Exception {
        String evaluated = giftOrder(4);
        String taken = giftOrder(0);
        assertFalse(markedForRollback());
        // The evaluated order could be paid back but the order taken only could not, so 1420 comes
        // with a rollback.
        assertEquals("1420", call(SRV, "returnMoney", JlMtaskOprServiceTest.ids(col(evaluated, "seller_id"), evaluated,
                taken)).getCode());
        assertTrue(markedForRollback());
    }

    @Test
    public void cancelOprBlacklistAndRemark() throws Exception {
        String opr = giftOrder(0);
        String seller = col(opr, "seller_id");
        assertTrue(call(SRV, "cancelOpr", pairs("id", opr, "type", "0", "userId", seller)).isSuccess());
        // Cancel type 0 sets status 6 and does not give the one place back, so left_num stays 0.
        assertEquals("6", col(opr, "status"));
        assertEquals("0", jdbc.queryForObject("SELECT left_num FROM jl_mtask_order WHERE task_no = ?", String.class,
                col(opr, "task_no")));
        assertTrue(call(SRV, "addBlacklist", pairs("userId", seller, "id", opr)).isSuccess());
        // The blacklist row must run for more than 29 days from now.
        assertEquals(col(opr, "buyer_id"), jdbc.queryForObject("SELECT buyer_id FROM jl_blacklist WHERE busi_id = ? "
                + "AND seller_id = ? AND end_date > NOW() + INTERVAL 29 DAY", String.class, opr, seller));
        assertTrue(call(SRV, "addRemark", pairs("id", opr, "remark", "no gift")).isSuccess());
        assertEquals("no gift", col(opr, "send_remark"));
    }

    @Test
    public void cancelOprGivingThePlaceBackLetsAnotherBuyerTakeIt() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String task = giftTask(seller, 1);
        String opr = acceptOrder(task, "tb_buyer01", 0);
        assertTrue(call(SRV, "cancelOpr", pairs("id", opr, "type", "1", "userId", seller)).isSuccess());
        // Cancel type 1 frees the place, so a second buyer can take the same one-place task at
        // status 1.
        assertEquals("1", col(acceptOrder(task, "tb_g2", 0), "status"));
    }

    @Test
    public void eachActionRefusedInTheWrongStatus() throws Exception {
        String taken = giftOrder(0);
        String seller = col(taken, "seller_id");
        assertEquals("1421", call(SRV, "sendGoods", JlMtaskOprServiceTest.ids(seller, taken)).getCode());
        String paid = giftOrder(3);
        assertEquals("1419", call(SRV, "cancelOpr", pairs("id", paid, "type", "1")).getCode());
        assertTrue(call(SRV, "sendGoods", JlMtaskOprServiceTest.ids(col(paid, "seller_id"), paid)).isSuccess());
        assertEquals("1420", call(SRV, "returnMoney", JlMtaskOprServiceTest.ids(col(paid, "seller_id"), paid)).getCode());
        // A taken order received 11 minutes ago can no longer be cancelled with type 0, and the
        // call gives 1404.
        jdbc.update("UPDATE jl_mtask_order_opr SET receive_date = NOW() - INTERVAL 11 MINUTE WHERE id = ?", taken);
        assertEquals("1404", call(SRV, "cancelOpr", pairs("id", taken, "type", "0")).getCode());
        // None of the refused calls moved either order: taken stays at 1, and paid at the 3 that
        // sendGoods set.
        assertEquals("1/3", col(taken, "status") + "/" + col(paid, "status"));
    }
}
