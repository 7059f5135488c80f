package com.zenbeto.test;

import com.alibaba.fastjson.JSON;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.mtop.gateway.MtopGateway;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.math.BigDecimal;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Runs each test on the project's Spring context and the MariaDB of scripts/db.sh, inside a
 * transaction that is rolled back, and calls the services the way the gateway does.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public abstract class ServiceTestBase {

    @Resource
    protected ApplicationContext context;

    protected JdbcTemplate jdbc;

    private DataSource dataSource;

    /**
     * jdbc is built on the same DataSource the services use, so its reads and writes join the test
     * transaction and see uncommitted rows.
     */
    @Resource
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        jdbc = new JdbcTemplate(dataSource);
    }

    /**
     * Whether a service call in this test marked the transaction it joined for rollback: what a job's own
     * transaction would then undo, which the test's rolled-back transaction cannot show by its rows.
     */
    protected boolean markedForRollback() {
        // Valid only inside the test transaction. Without one, getResource answers null and this
        // throws a NullPointerException.
        return ((ConnectionHolder) TransactionSynchronizationManager.getResource(dataSource)).isRollbackOnly();
    }

    /** Calls Interface.method with a JSON array of arguments, as the gateway does. */
    protected MtopResult call(String service, String method, String json) throws Exception {
        return (MtopResult) MtopGateway.call(context, service, method, json);
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> data(MtopResult result) {
        // Throws ClassCastException when the call's data is not a Map.
        return (Map<String, Object>) result.getData();
    }

    protected static String json(Object value) {
        return JSON.toJSONString(value);
    }

    /** A user of the given type with an assets row holding balance; answers its id. */
    protected String newUser(String userType, BigDecimal balance) {
        // user_code is "u" plus the first 10 characters of the uuid, so it is unique per user.
        // Agent and mobile are fixed.
        String id = UuidUtil.uuid();
        jdbc.update("INSERT INTO sys_user (id, user_code, user_type, agent_id, mobile, create_date) "
                + "VALUES (?, ?, ?, '1', '13800000000', NOW())", id, "u" + id.substring(0, 10), userType);
        jdbc.update("INSERT INTO sys_user_assets (id, balance, freeze_amt, vip) VALUES (?, ?, 0, '1')", id, balance);
        return id;
    }

    /**
     * A buyer (age 28, ID card) with a Taobao binding of account (grade 5, naughty value 1200, province 11,
     * gender 1, opened) and its receive record of 5; answers {userId, bindId}.
     */
    protected String[] newBuyer(String account) {
        // A buyer is user type "0" with no balance.
        String userId = newUser("0", BigDecimal.ZERO);
        String bindId = UuidUtil.uuid();
        jdbc.update("INSERT INTO sys_user_attr (id, age) VALUES (?, 28)", userId);
        // The card, binding and receive rows all share bindId as their key.
        jdbc.update("INSERT INTO sys_user_card (id, user_id, bind_type, status) VALUES (?, ?, '0', '1')", bindId, userId);
        jdbc.update("INSERT INTO sys_user_bind (id, user_id, bind_type, grade, village_flag, open_flag, tao_value, "
                + "province, gender, account) VALUES (?, ?, '0', '5', '0', '1', 1200, '11', '1', ?)", bindId, userId, account);
        // Five receives in total and five left, none cancelled.
        jdbc.update("INSERT INTO sys_user_receive (id, total_num, left_num, cancel_num) VALUES (?, 5, 5, 0)", bindId);
        return new String[] {userId, bindId};
    }

    /**
     * An online (status 3) regular Taobao task of the seller, goods price 100, no limits, with one order of
     * places open from an hour ago for a day and its order detail. Answers the task id, which is also its
     * task_no; the order's id and order_no are id + "-o", the detail's (the id a buyer accepts) id + "-d".
     */
    protected String newTask(String sellerId, String taskType, int places) {
        String id = UuidUtil.uuid();
        // id doubles as task_no, so the satellite rows below are all keyed by the task id.
        jdbc.update("INSERT INTO jl_mtask (id, task_no, status, shop_id, shop_name, agent_id, main_task_type, platform, "
                + "task_type, user_id, goods_name, goods_photo, goods_url, goods_price, actual_amt, buy_num, create_date, "
                + "user_pay_date) VALUES (?, ?, '3', 's1', 'shop', '0', '0', '0', ?, ?, 'goods', 'g.jpg', 'https://g', "
                + "100, 100, 1, NOW(), NOW())", id, id, taskType, sellerId);
        jdbc.update("INSERT INTO jl_mtask_extr (id, task_no) VALUES (?, ?)", id, id);
        jdbc.update("INSERT INTO jl_mtask_srv (id, task_no, receive_flag, ques_flag, msg_flag, share_type, cart_flag) "
                + "VALUES (?, ?, '0', '0', '0', '0', '0')", id, id);
        // Every limit is '0', leaving the buyer's age, grade and province unchecked.
        jdbc.update("INSERT INTO jl_mtask_limit (id, task_no, gender, age_range, member_level, naughty_value, "
                + "province_flag, repeat_type, open_flag, newcomer_flag) VALUES (?, ?, '0', '0', '0', '0', '0', '0', '0', '0')",
                id, id);
        jdbc.update("INSERT INTO jl_mtask_cost (id, task_no, goods_price) VALUES (?, ?, 100)", id, id);
        // The window opens an hour back and closes a day ahead, so the order is open now.
        // Brokerages are 5, 6 and 7 with a total of 10, and version starts at 0.
        jdbc.update("INSERT INTO jl_mtask_order (id, task_no, order_no, order_type, order_num, left_num, finish_num, "
                + "accept_num, show_flag, start_time, end_time, search_keyword, normal_brokerage, vip_brokerage, "
                + "svip_brokerage, total_brokerage, version) VALUES (?, ?, ?, '0', ?, ?, 0, 0, '1', "
                + "NOW() - INTERVAL 1 HOUR, NOW() + INTERVAL 1 DAY, 'kw', 5, 6, 7, 10, 0)", id + "-o", id, id + "-o",
                places, places);
        jdbc.update("INSERT INTO jl_mtask_order_detail (id, task_no, order_no, order_num, left_num, order_status, "
                + "start_time, end_time, is_extr, version) VALUES (?, ?, ?, ?, ?, '0', NOW() - INTERVAL 1 HOUR, "
                + "NOW() + INTERVAL 1 DAY, '0', 0)", id + "-d", id, id + "-o", places, places);
        return id;
    }

    /** The buyer steps after taskAccept on a regular task, in order, with the fields each one asks for. */
    protected static final String[][] BUYER_STEPS = {
        {"compGoodsSave", "\"searchPhoto\":\"s.jpg\",\"collPhoto\":\"c.jpg\",\"randomPhoto\":\"r.jpg\""},
        {"browseShopSave", "\"headerPhoto\":\"h.jpg\",\"cartPhoto\":\"t.jpg\",\"randomPhoto1\":\"1.jpg\","
                + "\"randomPhoto2\":\"2.jpg\",\"randomPhoto3\":\"3.jpg\""},
        {"payOrderSave", "\"payPhoto\":\"p.jpg\",\"taoOrderNo\":\"TB1\",\"actualAmt\":\"100\""},
        {"evalGoodsSave", "\"expressPhoto\":\"e.jpg\",\"evalPhoto\":\"v.jpg\""}};

    /** Calls JlMtaskOrderVOService.method for the buyer with {userId, oprId, fields}. */
    protected MtopResult buyerStep(String method, String userId, String oprId, String fields) throws Exception {
        // fields must be JSON members without braces, already comma-separated. An empty string
        // adds nothing.
        return call("JlMtaskOrderVOService", method, "[{\"userId\":\"" + userId + "\",\"oprId\":\"" + oprId + "\""
                + (fields.isEmpty() ? "" : "," + fields) + "}]");
    }

    /**
     * A new buyer's order (jl_mtask_order_opr id) accepted through taskAccept on a new seller's regular task
     * (newTask type "0", 1 place) and carried through the first steps of BUYER_STEPS: 0 accepted (status 1,
     * step 1), 1 compared (step 2), 2 browsed (step 3), 3 paid (status 2, step 4), 4 evaluated (status 4).
     */
    protected String newAcceptedOrder(int steps) throws Exception {
        // The seller holds 1000, which covers the 3.00 charge of a later review.
        return acceptOrder(newTask(newUser("1", new BigDecimal("1000")), "0", 1), "tb_buyer01", steps);
    }

    /** As newAcceptedOrder, on a place of the task (newTask) taken by a new buyer (newBuyer account). */
    protected String acceptOrder(String taskId, String account, int steps) throws Exception {
        String[] buyer = newBuyer(account);
        MtopResult result = call("JlMtaskOrderVOService", "taskAccept",
                "[" + json(Map.of("userId", buyer[0], "bindId", buyer[1], "orderId", taskId + "-d")) + "]");
        // A failed setup throws with the service's message, so the test does not go on with a
        // half-built order.
        if (!result.isSuccess()) {
            throw new IllegalStateException("taskAccept: " + result.getMsg());
        }
        // This fails unless the new buyer has exactly one order.
        String oprId = jdbc.queryForObject("SELECT id FROM jl_mtask_order_opr WHERE buyer_id = ?", String.class, buyer[0]);
        // Steps run in BUYER_STEPS order. A steps value above 4 runs off the array.
        for (int i = 0; i < steps; i++) {
            result = buyerStep(BUYER_STEPS[i][0], buyer[0], oprId, BUYER_STEPS[i][1]);
            if (!result.isSuccess()) {
                throw new IllegalStateException(BUYER_STEPS[i][0] + ": " + result.getMsg());
            }
        }
        return oprId;
    }

    /**
     * A buyer-show draft of the seller saved through the four publishing pages (AdBuyerTaskService): a new
     * shop, Taobao, 2 photo shows of goods bought at 50.00, sent back with the buyer paying the express,
     * priority review, one order of 2 open today 00:00-23:59. It bills 139.00: goods 100.00, added
     * services 22.00, platform service 1.00, express 16. Answers the task id.
     */
    protected String newBuyShowTask(String sellerId) throws Exception {
        String shopId = UuidUtil.uuid();
        jdbc.update("INSERT INTO jl_shop (id, shop_name, category, sub_category) VALUES (?, 'shop', '1', '101')", shopId);
        // data of firstSave is the saved JlMtask.
        String id = ((JlMtask) call("AdBuyerTaskService", "firstSave", "[{\"userId\":\"" + sellerId + "\",\"platform\":\"0\","
                + "\"shopId\":\"" + shopId + "\",\"platformSrvFlag\":\"0\",\"mainTaskType\":\"4\",\"taskType\":\"0\"}]")
                .getData()).getId();
        // Page method names are used exactly as the service spells them.
        String[][] pages = {{"secondSave", "\"goodAbbr\":\"dress\",\"goodsName\":\"goods\",\"goodsUrl\":\"https://g\","
                + "\"goodsPhoto\":\"g.jpg\",\"specDesc\":\"red\",\"goodsPrice\":60.00,\"actualAmt\":50.00,\"buyNum\":1,"
                + "\"priorityFlag\":\"1\",\"addBonus\":0.00"},
            {"thridSave", "\"searchType\":\"1\",\"keyword\":\"kw\",\"num\":\"2\",\"totalNum\":\"2\",\"publishDate\":\""
                + java.time.LocalDate.now() + "\",\"startTime\":\"00:00\",\"endTime\":\"23:59\",\"goodFlag\":\"1\","
                + "\"payment\":\"1\",\"receiverName\":\"r\",\"receiverPhone\":\"139\",\"receiverAddr\":\"a\","
                + "\"buyerShowMent\":\"1\",\"sortType\":\"0\",\"goodsPosition\":\"[\\\"1\\\"]\",\"repeatType\":\"0\","
                + "\"memberLevel\":\"0\",\"provinceFlag\":\"0\",\"preferFlag\":\"0\",\"merryFlag\":\"0\""},
            {"fourthSave", "\"openFlag\":\"0\",\"quesFlag\":\"0\",\"receiveFlag\":\"0\""}};
        for (String[] page : pages) {
            MtopResult result = call("AdBuyerTaskService", page[0],
                    "[{\"userId\":\"" + sellerId + "\",\"id\":\"" + id + "\"," + page[1] + "}]");
            if (!result.isSuccess()) {
                throw new IllegalStateException(page[0] + ": " + result.getMsg());
            }
        }
        return id;
    }

    /**
     * newBuyShowTask paid for by the seller (balance at least 139.00), then applied for through
     * JlMtaskOrderVOService.taskAcceptShow by new buyers (newBuyer "tb_show1", "tb_show2" ...), one per
     * applicant. Answers the task id; the task waits for audit (status 1), as pay leaves it.
     */
    protected String newPaidBuyShowTask(String sellerId, int applicants) throws Exception {
        String id = newBuyShowTask(sellerId);
        // A failed pay skips the loop, and its message is thrown below.
        MtopResult result = call("AdBuyerTaskService", "pay", "[{\"userId\":\"" + sellerId + "\",\"id\":\"" + id + "\"}]");
        String orderId = jdbc.queryForObject("SELECT o.id FROM jl_mtask_order o JOIN jl_mtask t ON t.task_no = o.task_no "
                + "WHERE t.id = ?", String.class, id);
        // Each applicant is a new buyer, tb_show1, tb_show2 and so on, so no account applies
        // twice.
        for (int i = 1; result.isSuccess() && i <= applicants; i++) {
            String[] buyer = newBuyer("tb_show" + i);
            result = call("JlMtaskOrderVOService", "taskAcceptShow", json(new Object[] {
                Map.of("userId", buyer[0], "bindId", buyer[1], "orderId", orderId)}));
        }
        if (!result.isSuccess()) {
            throw new IllegalStateException("buy-show task: " + result.getMsg());
        }
        return id;
    }

    /** A JSON array of one object holding the key/value pairs: the Map argument of a job, for call(). */
    protected static String pairs(Object... pairs) {
        // LinkedHashMap keeps the keys in the order given. Keys must be Strings, and an odd count
        // runs off the array.
        Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return json(new Object[] {map});
    }

    /**
     * A regular task (main type 0, Taobao, type 0) of the seller on a new shop of the seller, saved through
     * JlMtaskService's four publishing steps: goods 25.50 x 2 plus an attachment 8.00 x 1, 3 units, priority
     * review, bonus 2.00, shared with friends, member level 1, platform delivery; two orders open today
     * 00:00-23:59, each with one order detail: a normal order (type 0) of 2 and a keyword order (type 1) of 1.
     * It bills 229.00: goods 177.00, added services 35.50, platform service 1.50, express 15.00. Answers the
     * task id (status 0, not paid).
     */
    protected String newRegularTask(String sellerId) throws Exception {
        String shopId = UuidUtil.uuid();
        jdbc.update("INSERT INTO jl_shop (id, shop_name, category, sub_category, user_id, platform) "
                + "VALUES (?, 'shop', '1', '101', ?, '0')", shopId, sellerId);
        String id = ((JlMtask) call("JlMtaskService", "firstSave", pairs("userId", sellerId, "platform", "0",
                "shopId", shopId, "taskType", "0", "platformSrvFlag", "0", "mainTaskType", "0")).getData()).getId();
        // Closes the object and the array opened in each order-info string that this is appended
        // to.
        String open = "\"startTime\":\"00:00\",\"endTime\":\"23:59\"}]";
        Object[][] pages = {
            {"secondSave", "goodsName", "goods", "goodsUrl", "https://g", "goodsPhoto", "g.jpg", "specFlag", "0",
                "specDesc", "red", "goodsPrice", new BigDecimal("30.00"), "actualAmt", new BigDecimal("25.50"),
                "buyNum", 2, "priorityFlag", "1", "addBonus", new BigDecimal("2.00"), "shareType", "1",
                "orderFlag", "0", "goodsList", "[{\"goodsName\":\"socks\",\"goodsUrl\":\"https://s\","
                + "\"goodsPhoto\":\"s.jpg\",\"specFlag\":\"1\",\"goodsPrice\":9.00,\"actualAmt\":8.00,\"buyNum\":1}]"},
            {"thridSave", "searchType", "0", "publishType", "1", "publishDate", java.time.LocalDate.now().toString(),
                "sortType", "0", "totalNum", 3, "normalEvalFlag", "1", "normalEvalInfo",
                "[{\"keyword\":\"kw\",\"num\":2," + open, "keywordEvalFlag", "1", "keywordsInfo", "[\"good\"]",
                "keywordEvalInfo", "[{\"keyword\":\"kw2\",\"num\":1," + open, "memberLevel", "1", "repeatType", "0",
                "gender", "0", "goodsPosition", "[\"1\"]", "province", "33", "city", "3301"},
            {"fourthSave", "openFlag", "0", "quesFlag", "0", "receiveFlag", "0", "sendType", "1", "msgFlag", "0"}};
        for (Object[] page : pages) {
            // Four leading entries plus page.length - 1 values after the method name. For
            // fourthSave that is 11 - 1 + 4 = 14.
            Object[] kv = new Object[page.length + 3];
            System.arraycopy(new Object[] {"userId", sellerId, "id", id}, 0, kv, 0, 4);
            System.arraycopy(page, 1, kv, 4, page.length - 1);
            MtopResult result = call("JlMtaskService", (String) page[0], pairs(kv));
            if (!result.isSuccess()) {
                throw new IllegalStateException(page[0] + ": " + result.getMsg());
            }
        }
        return id;
    }

    /**
     * newRegularTask paid for through JlMtaskService.pay by the seller (balance at least 229.00; 177.00 of it
     * frozen, 52.00 spent). Answers the task id; the task waits for audit (status 1).
     */
    protected String newPaidTask(String sellerId) throws Exception {
        String id = newRegularTask(sellerId);
        // pay answers a failed result rather than throwing, so the result is checked here.
        MtopResult result = call("JlMtaskService", "pay", pairs("userId", sellerId, "id", id));
        if (!result.isSuccess()) {
            throw new IllegalStateException("pay: " + result.getMsg());
        }
        return id;
    }
}
