/*
 * Drives follow-up ("zp") reviews end to end against the database: an order is finished, the
 * seller sets a paid or free follow-up review on it, the buyer uploads a photo, and an auditor
 * refuses or passes it. The private helpers build each stage on top of the one before (finished,
 * then review, then buyerReviews), and each test checks the rows ReviewTaskService writes and what
 * ReviewTaskOprService lists. Results are read back with plain SQL through col, so amounts and
 * statuses are compared as text.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Follow-up reviews set on finished orders (ReviewTaskService), audited, and listed (ReviewTaskOprService). */
public class ReviewTaskServiceTest extends ServiceTestBase {

    private static final String S = "ReviewTaskService";

    /**
     * Reads one column of one row as text, so a CONCAT of several columns, e.g. "1.80/1.80", can
     * be checked in a single assertion.
     */
    private String col(String sql, Object... args) {
        return jdbc.queryForObject(sql, String.class, args);
    }

    /** newAcceptedOrder(4) finished (status 5) as the seller's returnMoney leaves it; its task asks a text review. */
    private String finished() throws Exception {
        String opr = newAcceptedOrder(4);
        // Puts the accepted order into the finished state, status 5 with a finish date, before any
        // follow-up is set on it.
        jdbc.update("UPDATE jl_mtask_order_opr SET status = '5', finish_date = NOW() WHERE id = ?", opr);
        // These are the task's follow-up settings, type "1" with word "w", that zPTaskDetail
        // answers in initZpPageAndTaskDetail.
        jdbc.update("UPDATE jl_mtask_srv s JOIN jl_mtask_order_opr p ON p.task_no = s.task_no "
                + "SET s.add_eval_type = '1', s.add_eval_word = 'w' WHERE p.id = ?", opr);
        return opr;
    }

    private String seller(String opr) {
        return col("SELECT seller_id FROM jl_mtask_order_opr WHERE id = ?", opr);
    }

    /** A picture review set on the finished order by its seller; answers the review order's id. */
    private String review(String opr) throws Exception {
        assertTrue(call(S, "saveAddEval", pairs("userId", seller(opr), "orgOrderOprId", opr, "addEvalType", "0",
                "addEvalPhoto", "z.jpg", "addEvalWord", "w")).isSuccess());
        // The review order is found through org_opr_id, which points back at the finished order;
        // other queries join p.id = g.id, so this id is also the review order's opr id.
        return col("SELECT id FROM jl_goods_eval WHERE org_opr_id = ?", opr);
    }

    private String status(String opr) {
        return col("SELECT status FROM jl_mtask_order_opr WHERE id = ?", opr);
    }

    /**
     * The review order's buyer uploads a.jpg, which moves the review order to status 13 (see
     * auditRefusesThenPasses).
     */
    private void buyerReviews(String zp) throws Exception {
        String buyer = col("SELECT buyer_id FROM jl_mtask_order_opr WHERE id = ?", zp);
        assertTrue(buyerStep("addEvalGoodsSave", buyer, zp, "\"addEvalPhoto\":\"a.jpg\"").isSuccess());
    }

    @Test
    public void initZpPageAndTaskDetail() throws Exception {
        // Per-type review price: picture "0" costs 3.00, text "1" costs 2.00, and type "2" costs
        // "0". The 3.00 is what saveAddEval charges below.
        assertEquals(Map.of("0", "3.00", "1", "2.00", "2", "0"), data(call(S, "initZpPage", "[]")));
        assertEquals(Map.of("addEvalType", "1", "addEvalWord", "w", "addEvalPhoto", ""),
                data(call(S, "zPTaskDetail", pairs("id", finished()))));
    }

    @Test
    public void saveAddEvalChargesTheSellerAndNotifiesTheBuyer() throws Exception {
        String opr = finished();
        // The seller is set to vip_flag 0 and the buyer to 2, so the review order's brokerage
        // comes out at 1.80 of the 3.00 paid.
        jdbc.update("UPDATE sys_user_assets SET vip_flag = '0' WHERE id = ?", seller(opr));
        jdbc.update("UPDATE sys_user_assets a JOIN jl_mtask_order_opr p ON p.buyer_id = a.id SET a.vip_flag = '2' "
                + "WHERE p.id = ?", opr);
        String zp = review(opr);
        assertEquals("1.80/1.80", col("SELECT CONCAT(p.brokerage, '/', t.brokerage) FROM jl_mtask_order_opr p "
                + "JOIN jl_mtask t ON t.task_no = p.task_no WHERE p.id = ?", zp));
        // The review order is status 12, main task type 3, order type 4, and carries the 3.00
        // review price as its goods price.
        assertEquals("12/3/4/3.00", col("SELECT CONCAT(p.status, '/', t.main_task_type, '/', o.order_type, '/', t.goods_price) "
                + "FROM jl_mtask_order_opr p JOIN jl_mtask t ON t.task_no = p.task_no JOIN jl_mtask_order o "
                + "ON o.order_no = p.order_no WHERE p.id = ?", zp));
        String task = col("SELECT t.id FROM jl_mtask t JOIN jl_mtask_order_opr p ON p.task_no = t.task_no WHERE p.id = ?", zp);
        // The seller is charged the 3.00 picture price: 1000.00 - 3.00 = 997.00, where 1000.00 is
        // the balance batchSaveAddEvalSetsFreeReviews leaves untouched.
        assertEquals("997.00", col("SELECT balance FROM sys_user_assets WHERE id = ?", seller(opr)));
        assertEquals("3.00/997.00/1/3", col("SELECT CONCAT(amt, '/', balance, '/', funds_direct, '/', funds_source) "
                + "FROM jl_funds_detail WHERE user_id = ? AND bus_id = ?", seller(opr), task));
        assertEquals("3.00/1", col("SELECT CONCAT(total_amt, '/', goods_num) FROM jl_mtask_cost WHERE id = ?", task));
        // The finished order's own eval row, keyed by the order id, is flagged as reviewed.
        // reviewListsAndDetails relies on this when it filters by reviewFlag "0".
        assertEquals("1", col("SELECT review_flag FROM jl_goods_eval WHERE id = ?", opr));
        assertEquals("您当前有隐藏任务触发", col("SELECT n.title FROM jl_notify n JOIN jl_notify_record r ON r.notify_id = n.id "
                + "JOIN jl_mtask_order_opr p ON p.buyer_id = r.user_id WHERE p.id = ?", opr));
    }

    @Test
    public void saveAddEvalRefusedBelowTheReviewAmount() throws Exception {
        String opr = finished();
        // The balance is one cent under the 3.00 picture price, so saveAddEval throws and review
        // never returns.
        jdbc.update("UPDATE sys_user_assets SET balance = 2.99 WHERE id = ?", seller(opr));
        try {
            review(opr);
            fail();
        } catch (RuntimeException e) {
            assertEquals("余额不足！", e.getMessage());
        }
    }

    @Test
    public void batchSaveAddEvalSetsFreeReviews() throws Exception {
        String a = finished();
        String b = finished();
        // Each id travels with its own version, and the review order built for b keeps 8.
        MtopResult result = call(S, "batchSaveAddEval", pairs("userId", seller(a), "orderOprIds",
                json(List.of(Map.of("id", a, "version", 7), Map.of("id", b, "version", 8)))));
        assertTrue(result.isSuccess());
        for (String opr : new String[] {a, b}) {
            assertEquals("12/7", col("SELECT CONCAT(p.status, '/', g.order_type) FROM jl_goods_eval g "
                    + "JOIN jl_mtask_order_opr p ON p.id = g.id WHERE g.org_opr_id = ?", opr));
        }
        assertEquals("8", col("SELECT p.version FROM jl_goods_eval g JOIN jl_mtask_order_opr p ON p.id = g.id "
                + "WHERE g.org_opr_id = ?", b));
        // Free reviews leave the seller's balance at 1000.00 but still write one zero-amount funds
        // record per order, two here.
        assertEquals("1000.00/2", col("SELECT CONCAT(MAX(a.balance), '/', COUNT(*)) FROM sys_user_assets a "
                + "JOIN jl_funds_detail f ON f.user_id = a.id AND f.amt = 0 WHERE a.id = ?", seller(a)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reviewDetailOfAnOrderWithoutCompareAndBrowseRows() throws Exception {
        String opr = finished();
        // Task type 5 with a design-goods row and no compare or browse rows. The detail must still
        // list every step, each with an empty status.
        jdbc.update("UPDATE jl_mtask_order_opr SET task_type = '5' WHERE id = ?", opr);
        jdbc.update("INSERT INTO jl_design_goods (id, create_date) VALUES (?, NOW())", opr);
        jdbc.update("DELETE FROM jl_comp_goods WHERE id = ?", opr);
        jdbc.update("DELETE FROM jl_browse_shop WHERE id = ?", opr);
        String zp = review(opr);
        for (String mainTaskType : new String[] {"0", "2"}) {
            jdbc.update("UPDATE jl_mtask t JOIN jl_mtask_order_opr p ON p.task_no = t.task_no SET t.main_task_type = ? "
                    + "WHERE p.id = ?", mainTaskType, opr);
            List<Map<String, Object>> steps = (List<Map<String, Object>>) data(call("ReviewTaskOprService",
                    "queryZpOprDtl", pairs("id", zp))).get("oprList");
            // Step 0 is not checked; step 1 reads "完成" and steps 2 to 4 name their process with an
            // empty status.
            assertEquals(List.of("完成", "搜索商品/", "浏览任务/", "目标商品/"), List.of(steps.get(1).get("status"),
                    steps.get(2).get("process") + "/" + steps.get(2).get("status"),
                    steps.get(3).get("process") + "/" + steps.get(3).get("status"),
                    steps.get(4).get("process") + "/" + steps.get(4).get("status")));
        }
    }

    @Test
    public void auditRefusesThenPasses() throws Exception {
        String opr = finished();
        String zp = review(opr);
        buyerReviews(zp);
        assertEquals("13", status(zp));
        // An empty audit result answers null rather than a failed result, and the status stays 13.
        assertNull(call(S, "audit", json(List.of(zp, "", ""))));
        // Result "2" refuses: the review order goes back to 12, the remark and audit time are
        // stored, and the buyer gets a second notification, the first coming from saveAddEval.
        assertTrue(call(S, "audit", json(List.of(zp, "2", "blurred"))).isSuccess());
        assertEquals("12", status(zp));
        assertEquals("blurred", col("SELECT remark FROM jl_goods_eval WHERE id = ? AND audit_review_time IS NOT NULL", zp));
        assertEquals("2", col("SELECT COUNT(*) FROM jl_notify_record r JOIN jl_mtask_order_opr p ON p.buyer_id = r.user_id "
                + "WHERE p.id = ?", zp));
        buyerReviews(zp);
        // After the buyer uploads again, result "1" passes and moves the review order to 14.
        assertTrue(call(S, "audit", json(List.of(zp, "1", ""))).isSuccess());
        assertEquals("14", status(zp));
    }

    @Test
    public void batchAuditPassesEach() throws Exception {
        String a = review(finished());
        String b = review(finished());
        // The single argument is a JSON string holding the id list. Both pass to 14 even though no
        // buyer photo was uploaded.
        assertTrue(call(S, "batchAudit", json(List.of(json(List.of(a, b))))).isSuccess());
        assertEquals("14/14", status(a) + "/" + status(b));
        assertEquals("2", col("SELECT COUNT(*) FROM jl_goods_eval WHERE id IN (?, ?) AND audit_review_time IS NOT NULL", a, b));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reviewListsAndDetails() throws Exception {
        String a = finished();
        String b = finished();
        String seller = seller(a);
        // Order b is moved to a's seller so that one seller's lists hold both orders.
        jdbc.update("UPDATE jl_mtask_order_opr SET seller_id = ? WHERE id = ?", seller, b);
        String page = "\"userId\":\"" + seller + "\",\"pageNo\":\"1\",\"pageSize\":\"10\"";
        // Before any review is set, reviewList counts both finished orders.
        assertEquals(2L, data(call("ReviewTaskOprService", "reviewList", "[{" + page + "}]")).get("total"));
        String zp = review(a);
        review(b);
        List<Map<String, Object>> todo = (List<Map<String, Object>>) data(call("ReviewTaskOprService", "reviewList",
                "[{" + page + ",\"reviewFlag\":\"0\"}]")).get("list");
        assertEquals(0, todo.size());
        buyerReviews(zp);
        // Only zp has the buyer's photo, so the status 13 filter yields exactly one row.
        Map<String, Object> zpList = data(call("ReviewTaskOprService", "reviewZPList", "[{" + page + ",\"status\":\"13\"}]"));
        assertEquals(1L, zpList.get("total"));
        Map<String, Object> row = ((List<Map<String, Object>>) zpList.get("list")).get(0);
        assertEquals(List.of(zp, a, "0", "a.jpg"), List.of(row.get("id"), row.get("orgOprId"), row.get("addEvalType"),
                row.get("reviewPhoto")));
        Map<String, Object> dtl = data(call("ReviewTaskOprService", "queryZpOprDtl", pairs("id", zp)));
        assertEquals("13", ((Map<String, Object>) dtl.get("oprInfo")).get("status"));
        assertTrue(((List<Map<String, Object>>) dtl.get("oprList")).stream().anyMatch(
                m -> "追评".equals(m.get("process")) && "完成".equals(m.get("status"))));
        // orderStatus 13 answers the buyer's screenshot; orderStatus 5 answers the order-number
        // text instead.
        assertEquals(List.of(Map.of("title", "追评截图", "photo", "a.jpg")),
                data(call("ReviewTaskOprService", "queryZpDetail", pairs("id", zp, "orderStatus", "13"))).get("photoList"));
        assertEquals("淘宝订单号：TB1",
                data(call("ReviewTaskOprService", "queryZpDetail", pairs("id", zp, "orderStatus", "5"))).get("taoOrderNo"));
    }
}
