/*
 * Tests of the seller's side of a buyer-show task, run through `call` against the service named in
 * SRV. applicants() builds each fixture: a new seller, a paid task and its applicant orders, with
 * some orders run through the first two buyer steps. It also sets the seller and taskNo fields
 * that choose() and the assertions read, so every test calls it first. Later order states are
 * reached by writing rows directly (uploadShow, setStatus) rather than by buyer calls. Refused
 * batches are checked both by their result code and by markedForRollback(), so that a failure late
 * in a batch undoes the earlier rows.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A seller choosing buyers for a buyer-show task (newPaidBuyShowTask: 2 places, goods sent back) and auditing,
 * reading and confirming their shows. Applicants wait to be chosen (status 8) once through their comparing and
 * browsing steps; the show and express rows the buyer's later steps write are inserted here.
 */
public class AdBuyShowOprServiceTest extends ServiceTestBase {

    private static final String SRV = "AdBuyShowOprService";

    /**
     * Set by each applicants() call and overwritten by the next one; choose() sends both fields,
     * so it only works after applicants().
     */
    private String seller;
    private String taskNo;

    /** The applicants' orders of a new paid task (tb_show1 first), the first `waiting` of them through their steps. */
    private List<String> applicants(int count, int waiting) throws Exception {
        seller = newUser("1", new BigDecimal("1000"));
        String id = newPaidBuyShowTask(seller, count);
        taskNo = jdbc.queryForObject("SELECT task_no FROM jl_mtask WHERE id = ?", String.class, id);
        // Ordering by buyer_account makes the list order stable, so index 0 is the same applicant
        // in every test and the `waiting` prefix is predictable.
        List<String> ids = jdbc.queryForList("SELECT id FROM jl_mtask_order_opr WHERE task_no = ? ORDER BY buyer_account",
                String.class, taskNo);
        // Only the first `waiting` orders are moved on; for example, applicants(3, 2) runs two
        // buyer steps on orders 0 and 1 and leaves order 2 as it was taken.
        for (int i = 0; i < waiting; i++) {
            String buyer = jdbc.queryForObject("SELECT buyer_id FROM jl_mtask_order_opr WHERE id = ?", String.class, ids.get(i));
            // Each order runs BUYER_STEPS rows 0 and 1 in order, and each step must return code
            // "0" before the next one runs.
            for (int s = 0; s < 2; s++) {
                assertEquals("0", buyerStep(BUYER_STEPS[s][0], buyer, ids.get(i), BUYER_STEPS[s][1]).getCode());
            }
        }
        return ids;
    }

    /** The order as the buyer's show upload leaves it (evalGoodsShowSave: show status 0, order status 9). */
    private void uploadShow(String oprId) {
        // The show row shares the order's id, and its two photo names are what the detail pages
        // later return as fivePhotos and photoList.
        jdbc.update("INSERT INTO jl_buyer_goods (id, status, five_photos, video, comment, upload_date, version) "
                + "VALUES (?, '0', '[\"1.jpg\",\"2.jpg\"]', 'v.mp4', 'nice', NOW(), 0)", oprId);
        setStatus(oprId, "9");
    }

    private void setStatus(String oprId, String status) {
        jdbc.update("UPDATE jl_mtask_order_opr SET status = ? WHERE id = ?", status, oprId);
    }

    private String status(String oprId) {
        return jdbc.queryForObject("SELECT status FROM jl_mtask_order_opr WHERE id = ?", String.class, oprId);
    }

    private MtopResult choose(String... ids) throws Exception {
        // The ids are JSON-encoded into a string first, and that string is placed inside the
        // argument map, so the service receives ids as a JSON text field and not as an array.
        return call(SRV, "choiceBuyerList", "[" + json(Map.of("taskNo", taskNo, "userId", seller, "ids", json(ids))) + "]");
    }

    private Map<String, Object> page(String method, Map<String, Object> args) throws Exception {
        // Wraps the single argument object in a JSON array, the positional form call() sends, and
        // returns only the result's data.
        return data(call(SRV, method, "[" + json(args) + "]"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sellerChoosesWaitingApplicants() throws Exception {
        List<String> ids = applicants(3, 2);
        // The first applicant's buyer gets preference codes 1 and 3 and account grade 2, which the
        // page must turn into the labels asserted below.
        jdbc.update("UPDATE sys_user_attr a JOIN jl_mtask_order_opr p ON p.buyer_id = a.id SET a.prefer = '[\"1\",\"3\"]' "
                + "WHERE p.id = ?", ids.get(0));
        jdbc.update("UPDATE sys_user_bind b JOIN jl_mtask_order_opr p ON p.buyer_account_id = b.id SET b.grade = '2' "
                + "WHERE p.id = ?", ids.get(0));
        // The title call takes the task number as its one positional argument and is expected to
        // return nine entries.
        assertEquals(9, ((List<?>) call(SRV, "buyShowOrderTitle", json(new Object[] {taskNo})).getData()).size());

        Map<String, Object> args = Map.of("taskNo", taskNo, "pageNo", "1", "pageSize", "10",
                "beginDate", java.time.LocalDate.now().toString());
        Map<String, Object> page = page("choiceBuyerPage", args);
        List<Map<String, Object>> list = (List<Map<String, Object>>) page.get("list");
        // Only the two applicants through their steps are listed; the third, still at its first
        // status, is left out.
        assertEquals(List.of(ids.get(0), ids.get(1)), list.stream().map(m -> m.get("id")).toList());
        assertEquals("一钻以上", list.get(0).get("grade"));
        assertEquals("女装,美妆", list.get(0).get("preferName").toString());
        // orderNum counts the two waiting applicants, and choiceNum counts those already chosen,
        // none so far.
        assertEquals(2L, page.get("orderNum"));
        assertEquals(0L, page.get("choiceNum"));

        // Choosing both fills the task's two places: each order moves to status 7, choice_num
        // becomes 2 and left_num becomes 0.
        assertEquals("0", choose(ids.get(0), ids.get(1)).getCode());
        assertEquals("7", status(ids.get(0)));
        assertEquals("7", status(ids.get(1)));
        assertEquals(Map.of("choice_num", 2, "left_num", 0), jdbc.queryForMap(
                "SELECT choice_num, left_num FROM jl_mtask_order WHERE task_no = ?", taskNo));
        page = page("choiceBuyerPage", args);
        // Chosen orders drop out of the page, so total falls to 0 while choiceNum reports the 2
        // choices.
        assertEquals(0L, page.get("total"));
        assertEquals(2L, page.get("choiceNum"));
    }

    @Test
    public void choosingPastTheTasksNumberIsRefused() throws Exception {
        List<String> ids = applicants(3, 3);
        // Three waiting applicants for two places gives code 1414, and the first order still at 8
        // shows that no choice was applied.
        assertEquals("1414", choose(ids.toArray(new String[0])).getCode());
        assertEquals("8", status(ids.get(0)));
    }

    @Test
    public void choosingAnOrderNotWaitingIsRefusedAndTakesNoPlace() throws Exception {
        List<String> ids = applicants(2, 1);
        String counts = "SELECT choice_num, finish_num, left_num FROM jl_mtask_order WHERE task_no = ?";
        Map<String, Object> before = jdbc.queryForMap(counts, taskNo);
        // The second order never ran its steps, so the batch is refused with 1416; both statuses
        // and all three counters match their values from before the call.
        assertEquals("1416", choose(ids.get(0), ids.get(1)).getCode());
        assertEquals(List.of("8", "1"), List.of(status(ids.get(0)), status(ids.get(1))));
        assertEquals(before, jdbc.queryForMap(counts, taskNo));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theBuyersApplicationListsWithTheShopAndPlatform() throws Exception {
        // One applicant through its steps, then read from the buyer's side through a different
        // service, filtered to status 8.
        String id = applicants(1, 1).get(0);
        String buyer = jdbc.queryForObject("SELECT buyer_id FROM jl_mtask_order_opr WHERE id = ?", String.class, id);
        Map<String, Object> row = ((List<Map<String, Object>>) data(call("JlMtaskOrderVOService", "queryOrderOprListShow",
                "[" + json(Map.of("userId", buyer, "status", "8", "pageNo", 1, "pageSize", 10)) + "]")).get("list")).get(0);
        assertEquals(List.of(id, "shop", "0"), Arrays.asList(row.get("id"), row.get("shopName"), row.get("platform")));
        Map<String, Object> detail = ((List<Map<String, Object>>) data(call("JlMtaskOrderVOService", "queryOrderOprDetail",
                "[" + json(Map.of("userId", buyer, "oprId", id)) + "]")).get("list")).get(0);
        assertEquals("0", detail.get("platform"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sellerAuditsUploadedShows() throws Exception {
        // No buyer steps are run; uploadShow puts both orders straight into show status 0 and
        // order status 9.
        List<String> ids = applicants(2, 0);
        uploadShow(ids.get(0));
        uploadShow(ids.get(1));
        Map<String, Object> counts = page("auditPhotoPage", Map.of("userId", seller));
        // ingNum and finishNum come back as Long while totalNum is an Integer, so the expected
        // list mixes 2L and 2.
        assertEquals(List.of(2L, 0L, 2, 3), List.of(counts.get("ingNum"), counts.get("finishNum"), counts.get("totalNum"),
                ((List<?>) counts.get("platList")).size()));
        Map<String, Object> args = Map.of("userId", seller, "status", "0", "pageNo", "1", "pageSize", "10");
        List<Map<String, Object>> tasks = (List<Map<String, Object>>) page("auditPhotoList", args).get("list");
        assertEquals(1, tasks.size());
        assertEquals(List.of(taskNo, 2L, 2L), List.of(tasks.get(0).get("taskNo"), tasks.get(0).get("showNum"),
                tasks.get(0).get("ingNum")));
        List<Map<String, Object>> shows = (List<Map<String, Object>>) page("selBSPhotoOprList",
                Map.of("userId", seller, "taskNo", taskNo, "pageNo", "1", "pageSize", "10")).get("list");
        assertEquals(List.of(ids.get(0), ids.get(1)), shows.stream().map(m -> m.get("id")).toList());
        assertEquals(List.of("1.jpg", "2.jpg"), shows.get(0).get("fivePhotos"));

        // auditBuyerShow1 takes a JSON list of ids, while auditBuyerShow2 takes a single id
        // together with a reason.
        assertEquals("0", call(SRV, "auditBuyerShow1", "[" + json(Map.of("userId", seller,
                "ids", json(List.of(ids.get(0))))) + "]").getCode());
        assertEquals("0", call(SRV, "auditBuyerShow2", "[" + json(Map.of("userId", seller, "id", ids.get(1),
                "spReason", "blurry")) + "]").getCode());
        // After the two calls the orders are at 17 and 3, and their show rows at statuses 1 and 2,
        // read in sorted order.
        assertEquals(List.of("17", "3"), List.of(status(ids.get(0)), status(ids.get(1))));
        assertFalse(markedForRollback());
        assertEquals(List.of("1", "2"), jdbc.queryForList("SELECT status FROM jl_buyer_goods WHERE id IN (?, ?) "
                + "ORDER BY status", String.class, ids.get(0), ids.get(1)));
        counts = page("auditPhotoPage", Map.of("userId", seller));
        assertEquals(List.of(0L, 1L), List.of(counts.get("ingNum"), counts.get("finishNum")));
        // Once neither show is at status 0, the task no longer appears in the status-0 audit list.
        assertEquals(0, ((List<?>) page("auditPhotoList", args).get("list")).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sellerReadsTheShowAndItsExpressThenConfirmsTheGoods() throws Exception {
        String id = applicants(1, 0).get(0);
        uploadShow(id);
        // This fakes the state after the buyer's later steps: the show audited with express
        // details, the evaluation photos written, and the order at status 18.
        jdbc.update("UPDATE jl_buyer_goods SET status = '1', audit_date = NOW(), express_company = 'SF', "
                + "express_number = 'SF001', express_fee = 12.50, express_photo = 'x.jpg', express_date = NOW() WHERE id = ?", id);
        jdbc.update("UPDATE jl_goods_eval SET express_photo = 'e.jpg', eval_photo = 'v.jpg', eval_date = NOW() WHERE id = ?", id);
        setStatus(id, "18");

        Map<String, Object> dtl = data(call(SRV, "selBuyShowOprDtl", json(new Object[] {id})));
        // The detail reports order status 18 as oprInfo status "6", with the send-back step (index
        // 8) done and receipt (index 9) waiting.
        assertEquals("6", ((Map<String, Object>) dtl.get("oprInfo")).get("status"));
        List<Map<String, Object>> steps = (List<Map<String, Object>>) dtl.get("oprList");
        assertEquals(List.of("回寄产品", "完成"), List.of(steps.get(8).get("process"), steps.get(8).get("status")));
        assertEquals(List.of("确认收货", "待确认"), List.of(steps.get(9).get("process"), steps.get(9).get("status")));

        // orderStatus selects what selBuyerShowDetail returns: 10 gives the video, 11 the
        // formatted express number and fee, 7 the photos.
        Map<String, Object> show = page("selBuyerShowDetail", Map.of("id", id, "orderStatus", "10"));
        assertEquals("v.mp4", ((List<Map<String, Object>>) show.get("videoList")).get(0).get("video"));
        show = page("selBuyerShowDetail", Map.of("id", id, "orderStatus", "11"));
        assertEquals(List.of("快递单号：SF001", "快递金额：￥12.50"), List.of(show.get("expressNo"), show.get("expressFee")));
        show = page("selBuyerShowDetail", Map.of("id", id, "orderStatus", "7"));
        assertEquals(2, ((List<?>) show.get("photoList")).size());
        String oprNo = jdbc.queryForObject("SELECT opr_no FROM jl_mtask_order_opr WHERE id = ?", String.class, id);
        // The express lookup is keyed by opr_no and not by id; the receiver name and address come
        // from the shared fixture.
        Map<String, Object> express = data(call(SRV, "selBuyerExpreeDtl", json(new Object[] {oprNo})));
        assertEquals(List.of("SF001", "r", "a"), List.of(express.get("expressNumber"), express.get("receiverName"),
                express.get("receiverAddr")));

        // confirmGoods takes a JSON string of a list of {id} maps, which is wrapped again as the
        // single positional argument.
        assertEquals("0", call(SRV, "confirmGoods", json(new Object[] {json(List.of(Map.of("id", id)))})).getCode());
        // Confirming moves the order from 18 to 4, which the detail then reports as oprInfo status
        // "7".
        assertEquals("4", status(id));
        assertFalse(markedForRollback());
        dtl = data(call(SRV, "selBuyShowOprDtl", json(new Object[] {id})));
        assertEquals("7", ((Map<String, Object>) dtl.get("oprInfo")).get("status"));
    }

    @Test
    public void auditingAndConfirmingInTheWrongStatusAreRefused() throws Exception {
        String id = applicants(1, 0).get(0);
        // Status 17 is neither the audit status (9) nor the confirm status (18), so both calls are
        // refused and the status stays 17.
        setStatus(id, "17");
        assertEquals("1415", call(SRV, "auditBuyerShow1", "[" + json(Map.of("userId", seller, "ids", json(List.of(id))))
                + "]").getCode());
        assertEquals("1417", call(SRV, "confirmGoods", json(new Object[] {json(List.of(Map.of("id", id)))})).getCode());
        assertEquals("17", status(id));
    }

    @Test
    public void aBatchAuditWithAShowNotWaitingIsUndone() throws Exception {
        List<String> ids = applicants(2, 0);
        uploadShow(ids.get(0));
        setStatus(ids.get(1), "17");
        assertEquals("1415", call(SRV, "auditBuyerShow1", "[" + json(Map.of("userId", seller, "ids", json(ids))) + "]")
                .getCode());
        // The first id was valid and the second was not, so code 1415 comes with the transaction
        // marked for rollback, which undoes the first id's change.
        assertTrue(markedForRollback());
    }

    @Test
    public void aBatchConfirmWithAnOrderNotSentBackIsUndone() throws Exception {
        List<String> ids = applicants(2, 0);
        // Order 0 can be confirmed and order 1 cannot; the refused batch must be marked for
        // rollback in the same way as the audit batch.
        setStatus(ids.get(0), "18");
        setStatus(ids.get(1), "17");
        assertEquals("1417", call(SRV, "confirmGoods", json(new Object[] {json(List.of(Map.of("id", ids.get(0)),
                Map.of("id", ids.get(1))))})).getCode());
        assertTrue(markedForRollback());
    }
}
