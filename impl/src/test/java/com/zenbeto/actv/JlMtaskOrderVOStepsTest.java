/*
 * Takes orders that are already accepted through the buyer's steps of JlMtaskOrderVOService and
 * checks the operation row's "status/step" after each call. Orders come either from
 * newAcceptedOrder in ServiceTestBase or from accepted, which builds a task of a given type, edits
 * its rows and accepts it for a new buyer. step reads the buyer from the operation row, so a test
 * needs only the operation id. Step fields are JSON members without braces, many taken from
 * BUYER_STEPS. The tests check which missing field, amount or repeated step the service refuses.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** A buyer carries out an accepted task, sees the orders and revokes one. */
public class JlMtaskOrderVOStepsTest extends ServiceTestBase {

    private static final String SRV = "JlMtaskOrderVOService";

    private String buyerOf(String oprId) {
        // queryForObject needs exactly one operation row with this id and throws otherwise.
        return jdbc.queryForObject("SELECT buyer_id FROM jl_mtask_order_opr WHERE id = ?", String.class, oprId);
    }

    /** The order's "status/step". */
    private String state(String oprId) {
        // The query joins status and step with a slash; for example, status 1 at step 2 reads
        // "1/2".
        return jdbc.queryForObject("SELECT CONCAT(status, '/', step) FROM jl_mtask_order_opr WHERE id = ?",
                String.class, oprId);
    }

    private MtopResult step(String method, String oprId, String fields) throws Exception {
        return buyerStep(method, buyerOf(oprId), oprId, fields);
    }

    /** A new buyer's order on a new task of the type, accepted; the task's rows are changed by sql first. */
    private String accepted(String taskType, String... sql) throws Exception {
        // The seller starts with a balance of 10, and the task gets the given type and a count of
        // 2.
        String task = newTask(newUser("1", BigDecimal.TEN), taskType, 2);
        // Each statement receives the task id as its only parameter, so every statement must have
        // exactly one placeholder and refer to rows keyed by the task id.
        for (String statement : sql) {
            jdbc.update(statement, task);
        }
        // The buyer is new, so the operation query below finds exactly one row.
        String[] buyer = newBuyer("tb_b");
        MtopResult result = call(SRV, "taskAccept", "[" + json(Map.of("userId", buyer[0], "bindId", buyer[1],
                "orderId", task + "-d")) + "]");
        // The service's message is used as the assertion text, so a refused accept shows its
        // reason.
        assertTrue(result.getMsg(), result.isSuccess());
        return jdbc.queryForObject("SELECT id FROM jl_mtask_order_opr WHERE buyer_id = ?", String.class, buyer[0]);
    }

    @Test
    public void eachStepMovesTheOrderOn() throws Exception {
        // From newAcceptedOrder(0), each BUYER_STEPS entry must succeed and leave the matching
        // state.
        String opr = newAcceptedOrder(0);
        // The step moves forward first; the status changes only at step 4, first to 2 and then to
        // 4 on the last step.
        String[] states = {"1/2", "1/3", "2/4", "4/4"};
        for (int i = 0; i < BUYER_STEPS.length; i++) {
            assertTrue(step(BUYER_STEPS[i][0], opr, BUYER_STEPS[i][1]).isSuccess());
            // The step's method name is the assertion message, so a failure names the step.
            assertEquals(BUYER_STEPS[i][0], states[i], state(opr));
        }
        // Empty fields give 1001; with a photo, the extra evaluation sets status 13 and keeps the
        // order at step 4.
        assertEquals("1001", step("addEvalGoodsSave", opr, "").getCode());
        assertTrue(step("addEvalGoodsSave", opr, "\"addEvalPhoto\":\"a.jpg\"").isSuccess());
        assertEquals("13/4", state(opr));
        // The comparison, payment and evaluation rows all share the operation id, so one joined
        // query checks the values the earlier steps stored.
        assertEquals("r.jpg/TB1/100.00/a.jpg", jdbc.queryForObject("SELECT CONCAT(c.random_photo, '/', "
                + "y.tao_order_no, '/', y.actual_amt, '/', g.add_eval_photo) FROM jl_comp_goods c "
                + "JOIN jl_pay_order y ON y.id = c.id JOIN jl_goods_eval g ON g.id = c.id WHERE c.id = ?",
                String.class, opr));
    }

    @Test
    public void designStepThenAStepSavedTwiceIsRefused() throws Exception {
        // Task type '5' with order_flag '1' starts the order at status 1, step 0, the design step.
        String opr = accepted("5", "UPDATE jl_mtask_srv SET order_flag = '1' WHERE id = ?");
        assertEquals("1/0", state(opr));
        // The three collection photos and the cart photo alone give 1001; adding the three order
        // photos lets the design save pass.
        String photos = "\"collPhotoOne\":\"1\",\"collPhotoTwo\":\"2\",\"collPhotoThree\":\"3\",\"cartPhoto\":\"c\"";
        assertEquals("1001", step("designGoodsSave", opr, photos).getCode());
        photos += ",\"orderPhotoOne\":\"o1\",\"orderPhotoTwo\":\"o2\",\"orderPhotoThree\":\"o3\"";
        assertTrue(step("designGoodsSave", opr, photos).isSuccess());
        // The design save leaves status 7 at step 1; saving it again gives 1401, as does repeating
        // compGoodsSave after browseShopSave, so a step the order has moved past is refused.
        assertEquals("7/1", state(opr));
        assertEquals("1401", step("designGoodsSave", opr, photos).getCode());
        assertTrue(step("compGoodsSave", opr, BUYER_STEPS[0][1]).isSuccess());
        assertTrue(step("browseShopSave", opr, BUYER_STEPS[1][1]).isSuccess());
        assertEquals("1401", step("compGoodsSave", opr, BUYER_STEPS[0][1]).getCode());
    }

    @Test
    public void presaleOrderPaysItsTail() throws Exception {
        // With task type '8', share_type '1' and a buyer row with good_flag '1', the payment needs
        // a share photo and is followed by a payTailSave step.
        String opr = accepted("8", "UPDATE jl_mtask_srv SET share_type = '1' WHERE id = ?",
                "INSERT INTO jl_mtask_buyer (id, good_flag) VALUES (?, '1')");
        assertTrue(step("compGoodsSave", opr, BUYER_STEPS[0][1]).isSuccess());
        assertTrue(step("browseShopSave", opr, BUYER_STEPS[1][1]).isSuccess());
        assertEquals("1/3", state(opr));
        String pay = BUYER_STEPS[2][1] + ",\"sharePhoto\":\"sh.jpg\"";
        // Without sharePhoto the payment gives 1001.
        assertEquals("1001", step("payOrderSave", opr, BUYER_STEPS[2][1]).getCode());
        assertTrue(step("payOrderSave", opr, pay).isSuccess());
        // The payment sets status 7 and keeps step 3; a second payment gives 1412, and only
        // payTailSave moves the order on to 2/4.
        assertEquals("7/3", state(opr));
        assertEquals("1412", step("payOrderSave", opr, pay).getCode());
        String tail = "\"tailPhoto\":\"t.jpg\",\"tailAmt\":\"30\"";
        assertTrue(step("payTailSave", opr, tail).isSuccess());
        assertEquals("2/4", state(opr));
        // A second tail save gives 1401; the evaluation then leaves 10/4.
        assertEquals("1401", step("payTailSave", opr, tail).getCode());
        assertTrue(step("evalGoodsSave", opr, BUYER_STEPS[3][1]).isSuccess());
        assertEquals("10/4", state(opr));
    }

    @Test
    public void payOrderSaveRefusals() throws Exception {
        // ques_flag '1' and one question row whose task_no is the task id make quesPhoto a
        // required payment field.
        String opr = accepted("0", "UPDATE jl_mtask_srv SET ques_flag = '1' WHERE id = ?",
                "INSERT INTO jl_mtask_question (id, task_no, question, answer, type, status) "
                        + "VALUES (UUID(), ?, 'q', 'a', '1', '0')");
        // pay ends inside the actualAmt string, so each call appends the amount and the closing
        // quote.
        String pay = "\"payPhoto\":\"p.jpg\",\"taoOrderNo\":\"TB1\",\"actualAmt\":\"";
        // An empty amount gives 1001 and 301 gives 1411; 120 passes the amount check but still
        // gives 1001 until quesPhoto is added.
        assertEquals("1001", step("payOrderSave", opr, pay + "\"").getCode());
        assertEquals("1411", step("payOrderSave", opr, pay + "301\"").getCode());
        assertEquals("1001", step("payOrderSave", opr, pay + "120\"").getCode());
        assertTrue(step("payOrderSave", opr, pay + "120\",\"quesPhoto\":\"q.jpg\"").isSuccess());
        // A second payment gives 1412; once the status is '6', the value revoke sets, the payment
        // gives 1413 instead.
        assertEquals("1412", step("payOrderSave", opr, pay + "120\",\"quesPhoto\":\"q.jpg\"").getCode());
        jdbc.update("UPDATE jl_mtask_order_opr SET status = '6' WHERE id = ?", opr);
        assertEquals("1413", step("payOrderSave", opr, pay + "120\",\"quesPhoto\":\"q.jpg\"").getCode());
    }

    @Test
    public void passCodeOrderKeepsTheCodeBetweenItsMarkers() throws Exception {
        // pay ends at the taoPass key, so each call appends the quoted pass text.
        String pay = "\"payPhoto\":\"p.jpg\",\"taoOrderNo\":\"TB1\",\"actualAmt\":\"100\",\"taoPass\":";
        String opr = accepted("7");
        // When the code sits between two ￥ markers, only the markers and the code between them are
        // stored, dropping the text around them.
        assertTrue(step("payOrderSave", opr, pay + "\"复制￥AbCd1234￥打开\"").isSuccess());
        assertEquals("￥AbCd1234￥", jdbc.queryForObject("SELECT tao_pass FROM jl_pay_order WHERE id = ?",
                String.class, opr));
        opr = accepted("7");
        // With the closing marker missing, the whole text is stored as given and the order is at
        // status '2'.
        assertTrue(step("payOrderSave", opr, pay + "\"复制￥AbCd1234 打开\"").isSuccess());
        assertEquals("2/复制￥AbCd1234 打开", jdbc.queryForObject("SELECT CONCAT(o.status, '/', y.tao_pass) "
                + "FROM jl_pay_order y JOIN jl_mtask_order_opr o ON o.id = y.id WHERE y.id = ?", String.class, opr));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buyerShowUploadAndExpress() throws Exception {
        String task = newTask(newUser("1", BigDecimal.TEN), "0", 2);
        jdbc.update("UPDATE jl_mtask SET main_task_type = '4' WHERE id = ?", task);
        String[] buyer = newBuyer("tb_show");
        // The show task is applied for with its order id, and the operation id is then read back
        // by buyer.
        assertTrue(call(SRV, "taskAcceptShow", "[" + json(Map.of("userId", buyer[0], "bindId", buyer[1],
                "orderId", task + "-o")) + "]").isSuccess());
        String opr = jdbc.queryForObject("SELECT id FROM jl_mtask_order_opr WHERE buyer_id = ?", String.class, buyer[0]);
        assertTrue(step("compGoodsSave", opr, BUYER_STEPS[0][1]).isSuccess());
        assertTrue(step("browseShopSave", opr, BUYER_STEPS[1][1]).isSuccess());
        // After the same two steps, a show order is at 8/3, where the presale order in
        // presaleOrderPaysItsTail was at 1/3.
        assertEquals("8/3", state(opr));

        // The show evaluation moves the order to 9/3; the express save also needs the number and
        // the photo (1001 without them) and then sets 18/3.
        assertTrue(step("evalGoodsShowSave", opr, "\"fivePhotos\":\"[1]\",\"comment\":\"ok\"").isSuccess());
        assertEquals("9/3", state(opr));
        assertEquals("1001", step("expressShowSave", opr, "\"expressCompany\":\"SF\"").getCode());
        assertTrue(step("expressShowSave", opr,
                "\"expressCompany\":\"SF\",\"expressNumber\":\"SF1\",\"expressPhoto\":\"x.jpg\"").isSuccess());
        assertEquals("18/3", state(opr));
        // The buyer goods row holds status 0, the comment, the express number and an express fee
        // of 0.00.
        assertEquals("0/ok/SF1/0.00", jdbc.queryForObject("SELECT CONCAT(status, '/', comment, '/', express_number, "
                + "'/', express_fee) FROM jl_buyer_goods WHERE id = ?", String.class, opr));
        // Filtering the show list by status "18" returns this operation first.
        Map<String, Object> shows = data(call(SRV, "queryOrderOprListShow", "[" + json(Map.of("userId", buyer[0],
                "status", "18", "pageNo", 1, "pageSize", 10)) + "]"));
        assertEquals(opr, ((List<Map<String, Object>>) shows.get("list")).get(0).get("id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theBuyersOwnOrders() throws Exception {
        // newAcceptedOrder(3) yields status 2, the status eachStepMovesTheOrderOn reaches after
        // the third buyer step, with the payment's order number stored.
        String opr = newAcceptedOrder(3);
        String buyer = buyerOf(opr);
        List<Map<String, Object>> detail = (List<Map<String, Object>>) data(call(SRV, "queryOrderOprDetail",
                "[" + json(Map.of("userId", buyer, "oprId", opr)) + "]")).get("list");
        assertEquals("TB1", detail.get(0).get("taoOrderNo"));
        assertTrue(((String) detail.get(0).get("compTitle")).length() > 0);

        List<Map<String, Object>> stats = (List<Map<String, Object>>) call(SRV, "queryStatistics",
                "[" + json(Map.of("userId", buyer)) + "]").getData();
        // The buyer's first statistics row counts this one order at status 2.
        assertEquals("2", stats.get(0).get("status"));
        assertEquals(1L, stats.get(0).get("num"));

        // status takes a comma-separated list; "1,2" covers this order, while an empty status
        // gives 1001.
        Map<String, Object> list = data(call(SRV, "queryOrderOprList", "[" + json(Map.of("userId", buyer,
                "status", "1,2", "pageNo", 1, "pageSize", 10)) + "]"));
        assertEquals(1L, list.get("total"));
        assertEquals(opr, ((List<Map<String, Object>>) list.get("list")).get(0).get("id"));
        assertEquals("1001", call(SRV, "queryOrderOprList", "[" + json(Map.of("userId", buyer, "status", "",
                "pageNo", 1, "pageSize", 10)) + "]").getCode());
    }

    @Test
    public void revokeGivesThePlaceBackOnce() throws Exception {
        String opr = newAcceptedOrder(1);
        String task = jdbc.queryForObject("SELECT task_no FROM jl_mtask_order_opr WHERE id = ?", String.class, opr);
        String bind = jdbc.queryForObject("SELECT buyer_account_id FROM jl_mtask_order_opr WHERE id = ?",
                String.class, opr);
        // An empty operation id is refused with 1001.
        assertEquals("1001", buyerStep("oprRevokeSave", buyerOf(opr), "", "").getCode());
        assertTrue(step("oprRevokeSave", opr, "").isSuccess());
        // Revoke sets status 6 and returns the place at every level: the detail is back to
        // left_num 1 with order_status 0, and the order has left_num 1, finish_num 0 and show_flag
        // 1.
        assertEquals("6", jdbc.queryForObject("SELECT status FROM jl_mtask_order_opr WHERE id = ?", String.class, opr));
        assertEquals("1/0", jdbc.queryForObject("SELECT CONCAT(left_num, '/', order_status) FROM jl_mtask_order_detail "
                + "WHERE id = ?", String.class, task + "-d"));
        assertEquals("1/0/1", jdbc.queryForObject("SELECT CONCAT(left_num, '/', finish_num, '/', show_flag) "
                + "FROM jl_mtask_order WHERE id = ?", String.class, task + "-o"));
        // The binding gets its place back (5 left) and a cancel count of 1; a second revoke gives
        // 1409, so the place is returned only once.
        assertEquals("5/1", jdbc.queryForObject("SELECT CONCAT(left_num, '/', cancel_num) FROM sys_user_receive "
                + "WHERE id = ?", String.class, bind));
        assertEquals("1409", step("oprRevokeSave", opr, "").getCode());
    }
}
