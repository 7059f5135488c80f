/*
 * Runs the gift-task service end to end against the test database and checks both the service
 * answers and the rows left in the task, order, attachment and asset tables. newGiftTask inserts a
 * shop and builds a draft through firstSave, secondSave, thridSave and fourthSave in that order.
 * newPaidGiftTask then pays for that draft. Every request goes through job or secondSave, which
 * pass a method name and parameter pairs to the base class call. Most tests rely on the fixed
 * figures in newGiftTask, so changing its goods, gifts, units or services changes the expected
 * fees and balances in several tests.
 */
package com.zenbeto.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.UuidUtil;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The service answers come back as untyped maps and lists, and the tests cast them freely.
 */
@SuppressWarnings("unchecked")
public class GiftTaskServiceTest extends ServiceTestBase {

    /** Two gifts: a mug 18.00 x 1 and a pen 10.00 x 2 (random spec). */
    private static final String GIFTS = "[{\"goodsName\":\"mug\",\"goodsUrl\":\"https://a\",\"goodsPhoto\":\"a.jpg\","
            + "\"specDesc\":\"red\",\"goodsPrice\":20.00,\"actualAmt\":18.00,\"buyNum\":1,\"giftTitle\":\"mug\","
            + "\"giftPhoto\":\"mug.jpg\"},{\"goodsName\":\"pen\",\"goodsUrl\":\"https://b\",\"goodsPhoto\":\"b.jpg\","
            + "\"specFlag\":\"1\",\"goodsPrice\":10.00,\"actualAmt\":10.00,\"buyNum\":2,\"giftTitle\":\"pen\","
            + "\"giftPhoto\":\"pen.jpg\"}]";

    /**
     * The second question has no answer. getFourthTaskInfo still reports both questions.
     */
    private static final String QUESTIONS = "[{\"type\":\"0\",\"question\":\"q1\",\"answer\":\"a1\"},"
            + "{\"type\":\"0\",\"question\":\"q2\"}]";

    /**
     * Turns the alternating name/value arguments into the request for the named GiftTaskService
     * method.
     */
    private MtopResult job(String method, Object... pairs) throws Exception {
        return call("GiftTaskService", method, pairs(pairs));
    }

    /** secondSave of the seller's task: goods 50.00 x 1 with GIFTS, sent by the platform, then the overrides. */
    private MtopResult secondSave(String seller, String id, Object... overrides) throws Exception {
        // The base values come first so that the same keys in overrides replace them. The goods
        // fee line reads 50.00*4*1 because actualAmt, not goodsPrice, is billed.
        Object[] base = {"userId", seller, "id", id, "goodsName", "goods", "goodsUrl", "https://g", "goodsPhoto",
            "g.jpg", "specDesc", "blue", "goodsPrice", new BigDecimal("60.00"), "actualAmt", new BigDecimal("50.00"),
            "buyNum", 1, "taokePopFlag", "0", "priorityFlag", "1", "addBonus", new BigDecimal("1.50"), "shareType", "1",
            "giftTitle", "gift set", "giftPhoto", "set.jpg", "sendType", "1", "depositAmt", new BigDecimal("10.00"),
            "tailAmt", new BigDecimal("40.00"), "orderFlag", "0", "goodsList", GIFTS};
        // A LinkedHashMap keeps each key at its first position when an override replaces it. A
        // null override stays in the map as a null entry, which lets a test send a field
        // explicitly as null.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Object[] kv : new Object[][] {base, overrides}) {
            for (int i = 0; i < kv.length; i += 2) {
                map.put((String) kv[i], kv[i + 1]);
            }
        }
        // The map goes as the single element of the argument array, unlike job, which builds the
        // request from flat pairs.
        return call("GiftTaskService", "secondSave", json(new Object[] {map}));
    }

    private MtopResult fourthSave(String seller, String id) throws Exception {
        // This turns on questions, so the task carries the two QUESTIONS. Every other option on
        // the fourth page is off.
        return job("fourthSave", "userId", seller, "id", id, "openFlag", "0", "newcomerFlag", "0", "quesFlag", "1",
                "quesInfo", QUESTIONS, "receiveFlag", "0", "countyFlag", "0", "likeFlag", "0", "msgFlag", "0");
    }

    /**
     * A gift task (main type 2, Taobao, type 0) of the seller on a new shop, saved through the four pages:
     * goods 50.00 x 1 with GIFTS, priority review, bonus 1.50, shared with friends, platform delivery, deposit
     * 10.00 and tail 40.00; 4 units, 30-day repeat limit, normal orders of 2 and 1 and a keyword order of 1
     * open today; two questions. It bills 419.00: goods 352.00, added services 45.00, platform service 2.00,
     * express 20.00. Answers the task id (status 0).
     */
    private String newGiftTask(String seller) throws Exception {
        // Each task gets its own shop. Platform '0' matches the platform that firstSave is given.
        String shopId = UuidUtil.uuid();
        jdbc.update("INSERT INTO jl_shop (id, shop_name, category, sub_category, user_id, platform) "
                + "VALUES (?, 'gift shop', '1', '101', ?, '0')", shopId, seller);
        // Only the generated id of the returned JlMtask is kept. The later pages address the draft
        // by it.
        String id = ((JlMtask) job("firstSave", "userId", seller, "platform", "0", "shopId", shopId, "taskType", "0",
                "platformSrvFlag", "0", "mainTaskType", "2").getData()).getId();
        // Closes each order object, so an entry reads
        // {"keyword":"k1","num":2,"startTime":"00:00","endTime":"23:59"}.
        String open = "\"startTime\":\"00:00\",\"endTime\":\"23:59\"}";
        // An array initializer runs the three page calls left to right, so the pages are saved in
        // order. The order counts 2 + 1 (normal) and 1 (keyword) add up to totalNum 4. publishDate
        // is today so that the orders are open now.
        MtopResult[] pages = {secondSave(seller, id),
            job("thridSave", "userId", seller, "id", id, "searchType", "1", "publishType", "1", "publishDate",
                java.time.LocalDate.now().toString(), "sortType", "0", "chatFlag", "0", "totalNum", 4,
                "normalEvalFlag", "1", "normalEvalInfo", "[{\"keyword\":\"k1\",\"num\":2," + open
                    + ",{\"keyword\":\"k2\",\"num\":1," + open + "]",
                "keywordEvalFlag", "1", "keywordsInfo", "[\"nice\"]", "keywordEvalInfo",
                "[{\"keyword\":\"k3\",\"num\":1," + open + "]", "repeatType", "1", "memberLevel", "0",
                "naughtyValue", "0", "gender", "0", "goodsPosition", "[\"1\"]"),
            fourthSave(seller, id)};
        // The results are checked only after all three calls. A failed earlier page is therefore
        // reported after the later pages have already run.
        for (MtopResult page : pages) {
            if (!page.isSuccess()) {
                throw new IllegalStateException("gift task: " + page.getMsg());
            }
        }
        return id;
    }

    /** newGiftTask paid for by the seller (balance at least 419.00): 352.00 frozen, 67.00 spent; status 1. */
    private String newPaidGiftTask(String seller) throws Exception {
        String id = newGiftTask(seller);
        // Pay succeeds only on a draft owned by the seller and with enough balance. The other
        // cases are covered in payFreezesTheGoodsFeeOrIsRefusedOnTooSmallABalance.
        MtopResult result = job("pay", "userId", seller, "id", id);
        if (!result.isSuccess()) {
            throw new IllegalStateException("pay: " + result.getMsg());
        }
        return id;
    }

    private String taskNo(String id) {
        // Order, attachment and message rows refer to the task by task_no rather than by id, so
        // tests look it up here.
        return jdbc.queryForObject("SELECT task_no FROM jl_mtask WHERE id = ?", String.class, id);
    }

    private static List<Map<String, Object>> list(MtopResult result) {
        return (List<Map<String, Object>>) data(result).get("list");
    }

    @Test
    public void taskListAndPlatforms() throws Exception {
        // 1000 covers the 419.00 bill of the gift task.
        String seller = newUser("1", new BigDecimal("1000"));
        newGiftTask(seller);
        newTask(seller, "0", 1);
        jdbc.update("INSERT INTO jl_shop (id, shop_name, user_id, platform) VALUES (UUID(), 'jd', ?, '2')", seller);
        // Lists tasks without a mainTaskType. Only the gift task is expected in the total, and the
        // task from newTask is not counted.
        MtopResult tasks = job("queryTaskList", "userId", seller, "pageNo", 1, "pageSize", 10);
        assertEquals(1L, data(tasks).get("total"));
        // totalAmt is the whole bill: 352.00 + 45.00 + 2.00 + 20.00 = 419.00.
        assertEquals(new BigDecimal("419.00"), list(tasks).get(0).get("totalAmt"));
        // Leaving out pageNo is refused with 1001.
        assertEquals("1001", job("queryTaskList", "userId", seller, "pageSize", 10).getCode());
        List<Map<String, Object>> platforms = (List<Map<String, Object>>) job("queryPlatformList", "userId", seller,
                "mainTaskType", "2").getData();
        // The shop inserted with platform '2' is expected to show up as the second platform entry,
        // with five task types under it.
        assertEquals("2", platforms.get(1).get("value"));
        assertEquals(5, ((List<?>) platforms.get(1).get("children")).size());
    }

    @Test
    public void publishFormPages() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        // The third main task type is the gift task, matching the mainTaskType "2" used
        // throughout.
        assertEquals("礼品任务", ((List<SysDict>) job("queryMainTaskType").getData()).get(2).getLabel());
        assertEquals(4, ((List<?>) job("queryPlatform").getData()).size());
        assertEquals(9, ((List<?>) job("queryTaskType", "mainTaskType", "2", "platform", "0").getData()).size());
        // queryTaskType without a platform, and firstSave without a shopId, are both refused with
        // 1001.
        assertEquals("1001", job("queryTaskType", "mainTaskType", "2").getCode());
        assertEquals("1001", job("firstSave", "userId", seller, "platform", "0", "taskType", "0", "mainTaskType",
                "2").getCode());
        String id = newGiftTask(seller);
        assertEquals(1, ((List<?>) job("queryShopList", "userId", seller, "platform", "0").getData()).size());
        Map<String, Object> page = data(job("initTaskPage", "userId", seller, "mainTaskType", "2"));
        // Entry 1 of statusList counts the tasks awaiting payment. The one gift draft gives "(1)".
        assertEquals("待付款(1)", ((List<Map<String, Object>>) page.get("statusList")).get(1).get("label"));
        assertEquals(new BigDecimal("2.00"), data(job("initSecondPage", "userId", seller, "id", id)).get("sendFee"));
        assertEquals(new BigDecimal("2.00"), data(job("initThridPage", "userId", seller, "id", id)).get("keywordFee"));
        Map<String, Object> fourth = data(job("initFourthPage", "userId", seller, "id", id));
        assertEquals(4, fourth.get("totalNum"));
        // After all four pages are saved, the task reports step "5".
        assertEquals("5", fourth.get("step"));
        assertEquals("2", data(job("getFirstTaskInfo", "orgId", id)).get("mainTaskType"));
        Map<String, Object> second = data(job("getSecondTaskInfo", "orgId", id));
        assertEquals("gift set|set.jpg|1|10.00|40.00", second.get("giftTitle") + "|" + second.get("giftPhoto") + "|"
                + second.get("sendType") + "|" + second.get("depositAmt") + "|" + second.get("tailAmt"));
        assertEquals(2, ((List<?>) second.get("goodsList")).size());
        assertEquals(2, ((List<?>) data(job("getThridTaskInfo", "orgId", id)).get("normalEvalInfo")).size());
        assertEquals(2, ((List<?>) data(job("getFourthTaskInfo", "orgId", id)).get("quesInfo")).size());
        // An empty orgId is refused with 1001 rather than answered with an empty task.
        assertEquals("1001", job("getSecondTaskInfo", "orgId", "").getCode());
        // saving the fourth page again replaces the messages, as it does the questions
        for (int i = 0; i < 2; i++) {
            assertTrue(job("fourthSave", "userId", seller, "id", id, "quesFlag", "0", "msgFlag", "1", "msgInfo",
                    "[\"hi\",\"bye\"]").isSuccess());
        }
        // Two saves of two messages each leave exactly two rows, so fourthSave deletes the old
        // messages before inserting.
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM jl_mtask_msg WHERE task_no = ?", Integer.class,
                taskNo(id)));
        // a tao-password task: the orders of numList stay hidden, and so do their details
        String tao = ((JlMtask) job("firstSave", "userId", seller, "platform", "0", "shopId", jdbc.queryForObject(
                "SELECT shop_id FROM jl_mtask WHERE id = ?", String.class, id), "taskType", "7", "platformSrvFlag", "0",
                "mainTaskType", "2").getData()).getId();
        assertTrue(job("thridSave", "userId", seller, "id", tao, "searchType", "1", "publishType", "1", "publishDate",
                java.time.LocalDate.now().toString(), "sortType", "0", "chatFlag", "0", "totalNum", 3, "normalEvalFlag",
                "1", "taoPassInfo", "{\"orgTaoPass\":\"tp\",\"num\":1,\"startTime\":\"00:00\",\"endTime\":\"23:59\","
                + "\"numList\":[2]}").isSuccess());
        // Ordered by idx, the first order is shown with a detail status of 0, and the numList
        // order is hidden with a detail status of 1.
        assertEquals("1:0,0:1", jdbc.queryForObject("SELECT GROUP_CONCAT(o.show_flag, ':', d.order_status ORDER BY o.idx) "
                + "FROM jl_mtask_order o JOIN jl_mtask_order_detail d ON d.order_no = o.order_no WHERE o.task_no = ?",
                String.class, taskNo(tao)));
    }

    @Test
    public void secondSaveChecksTheGoodsUrlPricesAndBuyNumber() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String id = newGiftTask(seller);
        // A goods URL without a scheme is refused with 1205.
        assertEquals("1205", secondSave(seller, id, "goodsUrl", "www.g.com").getCode());
        // The price name is passed as the assertion message, so a failure shows which of the five
        // amounts was accepted below zero.
        for (String price : new String[] {"goodsPrice", "actualAmt", "addBonus", "depositAmt", "tailAmt"}) {
            assertEquals(price, "1203", secondSave(seller, id, price, new BigDecimal("-0.01")).getCode());
        }
        assertEquals("1204", secondSave(seller, id, "buyNum", 0).getCode());
        // An empty giftPhoto is refused with 1001.
        assertEquals("1001", secondSave(seller, id, "giftPhoto", "").getCode());
        // 1001 for the empty giftPhoto left deposit_amt unchanged at 10.00.
        assertEquals("10.00", jdbc.queryForObject("SELECT deposit_amt FROM jl_mtask WHERE id = ?", String.class, id));
        // Deposit and tail may be sent as null. A save with both null clears deposit_amt in the
        // task row.
        assertTrue(secondSave(seller, id, "depositAmt", null, "tailAmt", null).isSuccess());
        assertEquals(null, jdbc.queryForObject("SELECT deposit_amt FROM jl_mtask WHERE id = ?", String.class, id));
    }

    @Test
    public void secondSaveReplacesTheGiftsAsASet() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String id = newGiftTask(seller);
        String sql = "SELECT idx, gift_title, gift_photo, buy_num FROM jl_mtask_attach WHERE task_no = ? ORDER BY idx";
        assertEquals("[{idx=0, gift_title=mug, gift_photo=mug.jpg, buy_num=1}, "
                + "{idx=1, gift_title=pen, gift_photo=pen.jpg, buy_num=2}]", jdbc.queryForList(sql, taskNo(id)).toString());
        // A null goodsList is refused, and the two existing attachment rows survive.
        assertEquals("1001", secondSave(seller, id, "goodsList", null).getCode());
        assertEquals(2, jdbc.queryForList(sql, taskNo(id)).size());
        assertTrue(secondSave(seller, id, "giftTitle", "cup set", "goodsList", "[{\"goodsName\":\"cup\","
                + "\"goodsUrl\":\"https://c\",\"actualAmt\":5.00,\"buyNum\":3,\"giftTitle\":\"cup\",\"giftPhoto\":\"c.jpg\"}]")
                .isSuccess());
        // A successful save deletes the old attachments and re-numbers the new ones from idx 0.
        // The gift title of the task row is updated in the same save.
        assertEquals("[{idx=0, gift_title=cup, gift_photo=c.jpg, buy_num=3}]", jdbc.queryForList(sql, taskNo(id)).toString());
        assertEquals("cup set", jdbc.queryForObject("SELECT gift_title FROM jl_mtask WHERE id = ?", String.class, id));
        // An empty list succeeds and leaves the task with no attachments.
        assertTrue(secondSave(seller, id, "goodsList", "[]").isSuccess());
        assertTrue(jdbc.queryForList(sql, taskNo(id)).isEmpty());
    }

    @Test
    public void giftFeesAsQueryPayInfoReportsThem() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String id = newGiftTask(seller);
        Map<String, Object> pay = data(job("queryPayInfo", "userId", seller, "id", id));
        // 419.00 is the sum of the four line totals asserted next, in the order goods, added
        // services, platform service, express.
        assertEquals(new BigDecimal("419.00"), pay.get("total"));
        List<Map<String, Object>> lines = (List<Map<String, Object>>) pay.get("list");
        assertEquals("[352.00, 45.00, 2.00, 20.00]", lines.stream().map(l -> l.get("total")).toList().toString());
        // Each goods line is price * units * buyNum: 50.00*4*1 + 18.00*4*1 + 10.00*4*2 = 200 + 72
        // + 80 = 352.00.
        assertEquals("[\"主商品:￥50.00*4*1\",\"附加商品（1）:￥18.00*4*1\",\"附加商品（2）:￥10.00*4*2\"]",
                lines.get(0).get("dtl"));
        // base brokerage 5.00 (per-task goods value 88.00 is under 100), priority 2.00, bonus, share, repeat,
        // 2 questions, platform delivery 2.00, keyword order; express 5.00 a unit
        String added = (String) lines.get(1).get("dtl");
        // At 88.00 per task the base brokerage is 5.00*4 = 20.00, and platform delivery adds
        // 2.00*4 = 8.00 to the 45.00.
        assertTrue(added, added.startsWith("[\"基础佣金（元）:￥5.00*4\"") && added.contains("平台代发货费用（元）:￥2.00*4"));
        assertEquals("快递费用（元）:￥5.00*4", lines.get(3).get("dtl"));
        // self-delivered, one gift of 60.00: per-task value 110.00 takes the upper band, no delivery or express
        secondSave(seller, id, "sendType", "0", "goodsList", "[{\"goodsName\":\"lamp\",\"goodsUrl\":\"https://l\","
                + "\"actualAmt\":60.00,\"buyNum\":1,\"giftTitle\":\"lamp\",\"giftPhoto\":\"l.jpg\"}]");
        // fourthSave runs again after the goods change, and queryPayInfo is read only after it.
        fourthSave(seller, id);
        pay = data(job("queryPayInfo", "userId", seller, "id", id));
        lines = (List<Map<String, Object>>) pay.get("list");
        assertEquals("[440.00, 49.00, 2.00]", lines.stream().map(l -> l.get("total")).toList().toString());
        assertTrue(((String) lines.get(1).get("dtl")).startsWith("[\"基础佣金（元）:￥8.00*4\""));
        assertEquals(new BigDecimal("491.00"), pay.get("total"));
        // Pinduoduo has no member-level or naughty-value price table: those limits cost nothing
        jdbc.update("UPDATE jl_mtask SET platform = '3' WHERE id = ?", id);
        jdbc.update("UPDATE jl_mtask_limit SET member_level = '1', naughty_value = '1' WHERE id = ?", id);
        assertTrue(fourthSave(seller, id).isSuccess());
        added = (String) ((List<Map<String, Object>>) data(job("queryPayInfo", "userId", seller, "id", id)).get("list"))
                .get(1).get("dtl");
        // The line is still listed, at a zero unit price over the 4 units.
        assertTrue(added, added.contains("等级限制费用（元）:￥0*4"));
    }

    @Test
    public void payFreezesTheGoodsFeeOrIsRefusedOnTooSmallABalance() throws Exception {
        // One cent short of the 419.00 bill, so pay is refused with 2002.
        String poor = newUser("1", new BigDecimal("418.99"));
        String draft = newGiftTask(poor);
        assertEquals("2002", job("pay", "userId", poor, "id", draft).getCode());
        assertEquals("1001", job("pay", "userId", poor, "id", "").getCode());
        String seller = newUser("1", new BigDecimal("1000"));
        // A second user cannot pay the first user's draft and gets 1303.
        assertEquals("1303", job("pay", "userId", seller, "id", draft).getCode());
        String id = newPaidGiftTask(seller);
        // 1000.00 - 419.00 leaves 581.00. Only the 352.00 goods fee is frozen, and the other 67.00
        // is spent.
        assertEquals("{balance=581.00, freeze_amt=352.00}", jdbc.queryForMap(
                "SELECT balance, freeze_amt FROM sys_user_assets WHERE id = ?", seller).toString());
        assertEquals("1", jdbc.queryForObject("SELECT status FROM jl_mtask WHERE id = ?", String.class, id));
        // A successful pay must not mark the transaction for rollback, or its writes would be
        // lost.
        assertFalse(markedForRollback());
        // a second pay of the same task (a retry) charges nothing more
        assertEquals("1419", job("pay", "userId", seller, "id", id).getCode());
        assertEquals("{balance=581.00, freeze_amt=352.00}", jdbc.queryForMap(
                "SELECT balance, freeze_amt FROM sys_user_assets WHERE id = ?", seller).toString());
        // the shop row gone: the refused payment keeps none of its writes
        String noShop = newGiftTask(seller);
        // Deleting the shop makes pay fail with 2001 after it has begun writing. The rollback mark
        // shows those writes are undone.
        jdbc.update("DELETE FROM jl_shop WHERE id = (SELECT shop_id FROM jl_mtask WHERE id = ?)", noShop);
        assertEquals("2001", job("pay", "userId", seller, "id", noShop).getCode());
        assertTrue(markedForRollback());
    }

    @Test
    public void taskDetailShowsTheGifts() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        Map<String, Object> dtl = data(job("queryTaskDtl", "userId", seller, "id", newGiftTask(seller)));
        assertEquals("gift set", dtl.get("giftTitle"));
        // With sendType "1" the detail names platform delivery at 2.00 per order.
        assertEquals("平台代发货（2.00元/单）", dtl.get("sendTypeName"));
        assertEquals(new BigDecimal("40.00"), dtl.get("tailAmt"));
        String attach = json(dtl.get("attachList"));
        // The pen, sent with specFlag "1", comes back with a random spec description.
        assertTrue(attach, attach.contains("\"giftTitle\":\"mug\"") && attach.contains("\"specDesc\":\"随机\""));
        assertEquals(new BigDecimal("419.00"), dtl.get("totalAmt"));
    }

    @Test
    public void saveTaskCopiesTheGiftsAndDeleteTaskRemovesOnlyDrafts() throws Exception {
        String id = newPaidGiftTask(newUser("1", new BigDecimal("1000")));
        // The paid task is copied into a new draft with status 0, which keeps the gift title.
        JlMtask copy = (JlMtask) job("saveTask", "id", id).getData();
        assertEquals("0|gift set", copy.getStatus() + "|" + copy.getGiftTitle());
        String sql = "SELECT GROUP_CONCAT(gift_title ORDER BY idx) FROM jl_mtask_attach WHERE task_no = ?";
        // The copy gets its own task_no and its own attachment rows, in the original idx order.
        assertEquals("mug,pen", jdbc.queryForObject(sql, String.class, copy.getTaskNo()));
        assertEquals("1001", job("saveTask", "id", "").getCode());
        // A paid task cannot be deleted (1419). The draft copy can, together with its attachments.
        assertEquals("1419", job("deleteTask", "id", id).getCode());
        assertTrue(job("deleteTask", "id", copy.getId()).isSuccess());
        assertEquals(null, jdbc.queryForObject(sql, String.class, copy.getTaskNo()));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM jl_mtask WHERE id = ?", Integer.class,
                copy.getId()));
    }

    @Test
    public void addBonusChargesTheOpenOrders() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        String id = newPaidGiftTask(seller);
        Map<String, Object> page = data(job("initAddBonusPage", "taskNo", taskNo(id)));
        // leftNum counts the 4 open units.
        assertEquals(4L, page.get("leftNum"));
        // bounty 0.50 over 4 units gives a totalBounty of 2.00. Together with the task's own 1.50
        // bonus, the stored add_bonus becomes 2.00.
        MtopResult result = job("addBonus", "userId", seller, "id", id, "taskNo", taskNo(id),
                "bounty", new BigDecimal("0.50"), "leftNum", page.get("leftNum"), "version", 0);
        assertEquals(new BigDecimal("2.00"), data(result).get("totalBounty"));
        // 581.00 - 2.00 = 579.00, charged at once from the balance.
        assertEquals("{balance=579.00}", jdbc.queryForMap("SELECT balance FROM sys_user_assets WHERE id = ?", seller)
                .toString());
        // The three order rows (k1, k2, k3) are expected to sum to 1.50.
        assertEquals(new BigDecimal("1.50"), jdbc.queryForObject(
                "SELECT SUM(rewardr_amt) FROM jl_mtask_order WHERE task_no = ?", BigDecimal.class, taskNo(id)));
        assertEquals("{add_bonus=2.00, svip_bounty=1.60}", jdbc.queryForMap(
                "SELECT add_bonus, svip_bounty FROM jl_mtask_srv WHERE id = ?", id).toString());
        assertFalse(markedForRollback());
        // the seller's agent is a site without the balance for it: the bonus and the charge are undone
        jdbc.update("UPDATE sys_user SET agent_id = ? WHERE id = ?", newUser("3", new BigDecimal("1.00")), seller);
        assertEquals("1202", job("addBonus", "userId", seller, "id", id, "taskNo", taskNo(id), "bounty",
                new BigDecimal("0.50"), "leftNum", page.get("leftNum"), "version", 0).getCode());
        assertTrue(markedForRollback());
    }

    @Test
    public void taskOrdersAndBuyerOrders() throws Exception {
        String id = newPaidGiftTask(newUser("1", new BigDecimal("1000")));
        String taskNo = taskNo(id);
        List<Map<String, Object>> orders = list(job("queryOrderList", "id", id, "pageNo", 1, "pageSize", 10));
        // Three orders: normal k1 and k2, then keyword k3 at index 2.
        assertEquals(3, orders.size());
        assertEquals("关键词好评", orders.get(2).get("orderTypeName"));
        assertEquals(5, ((List<?>) job("queryOrderType").getData()).size());
        // The cancel carries version 0. Repeating it with version 1 on the cancelled order is
        // refused with 1418.
        assertTrue(job("cancelOrder", "userId", "s", "id", orders.get(2).get("id"), "version", 0).isSuccess());
        assertEquals("1418", job("cancelOrder", "userId", "s", "id", orders.get(2).get("id"), "version", 1).getCode());
        // Cancelling the keyword order takes its 1 unit out of the 4 left.
        assertEquals(3L, data(job("initAddBonusPage", "id", id)).get("leftNum"));
        for (String status : new String[] {"1", "2"}) {
            // Two buyer operations are inserted directly, with status 1 and status 2.
            jdbc.update("INSERT INTO jl_mtask_order_opr (id, opr_no, task_no, status, create_date) "
                    + "VALUES (UUID(), ?, ?, ?, NOW())", "G" + status, taskNo, status);
        }
        Map<String, Object> oprPage = data(job("initTaskOrderOprPage", "id", id));
        assertEquals(2L, ((Map<String, Object>) oprPage.get("taskInfo")).get("oprNum"));
        assertFalse(((List<?>) oprPage.get("status")).isEmpty());
        MtopResult oprs = job("queryTaskOrderOprList", "taskNo", taskNo, "status", "2", "pageNo", 1, "pageSize", 10);
        // Filtering on status 2 finds only the second row, which is named awaiting shipment.
        assertEquals("待发货", list(oprs).get(0).get("statusName"));
        assertEquals(1L, data(oprs).get("total"));
    }

    @Test
    public void cancelTaskRefundsOnlyATaskWaitingForAudit() throws Exception {
        String seller = newUser("1", new BigDecimal("1000"));
        // A draft has not been paid, so it cannot be cancelled (1302).
        assertEquals("1302", job("cancelTask", "userId", seller, "id", newGiftTask(seller)).getCode());
        String id = newPaidGiftTask(seller);
        assertTrue(job("cancelTask", "userId", seller, "id", id).isSuccess());
        // The full 1000.00 comes back, meaning both the 67.00 spent and the 352.00 frozen are
        // returned. The task then moves to status 5, and cancelling it again is refused.
        assertEquals("{balance=1000.00, freeze_amt=0.00}", jdbc.queryForMap(
                "SELECT balance, freeze_amt FROM sys_user_assets WHERE id = ?", seller).toString());
        assertEquals("5", jdbc.queryForObject("SELECT status FROM jl_mtask WHERE id = ?", String.class, id));
        assertEquals("1302", job("cancelTask", "userId", seller, "id", id).getCode());
    }
}
