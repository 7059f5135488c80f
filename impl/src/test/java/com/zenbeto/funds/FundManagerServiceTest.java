/*
 * Exercises FundManagerService's balance, freeze and funds-record operations through call with
 * JSON argument arrays. Each test creates its own user with newUser and a starting balance.
 * Payments and cancels act on the task row inserted by insertTask, and assertAssets reads balance
 * and freeze_amt straight from sys_user_assets.
 */
package com.zenbeto.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class FundManagerServiceTest extends ServiceTestBase {

    private String task;

    @Before
    public void insertTask() {
        // nanoTime makes each task id distinct between tests, while every task shares the task
        // number TD1.
        task = "ft" + System.nanoTime();
        jdbc.update("INSERT INTO jl_mtask (id, task_no, status) VALUES (?, 'TD1', '0')", task);
    }

    @Test
    public void rechargeCreditsTheBalanceAndRecordsIt() throws Exception {
        String userId = newUser("1", new BigDecimal("10.00"));
        // Arguments are user id, card, account, reference, amount and a flag; 10.00 + 25.50 =
        // 35.50.
        MtopResult result = call("FundManagerService", "memberRechargee",
                "[\"" + userId + "\", \"6222\", \"acc\", \"R001\", 25.50, 1]");
        assertTrue(result.isSuccess());
        assertEquals(new BigDecimal("35.50"), jdbc.queryForObject(
                "SELECT balance FROM sys_user_assets WHERE id = ?", BigDecimal.class, userId));
    }

    @Test
    public void balanceAndVipAreReadByUserId() throws Exception {
        String userId = newUser("1", new BigDecimal("12.50"));
        assertEquals(new BigDecimal("12.50"), data(call("FundManagerService", "userByBalance",
                "[\"" + userId + "\"]")).get("balance"));
        assertEquals("1", data(call("FundManagerService", "VIPByDetails", "[\"" + userId + "\"]")).get("vip"));
    }

    @Test
    public void payFreezesTheGoodsFeeAndCancelRefundsEverything() throws Exception {
        String userId = newUser("1", new BigDecimal("100.00"));
        // Arguments include a total of 60.00, a fee of 10.00 and a goods fee of 50.00. Balance
        // 100.00 - 60.00 = 40.00, and the 50.00 goods fee sits frozen.
        assertTrue(call("FundManagerService", "taskPay",
                "[\"" + userId + "\", \"pw\", 60.00, 10.00, 50.00, \"" + task + "\", \"TD1\"]").isSuccess());
        assertAssets(userId, "40.00", "50.00");
        // Cancel returns the balance to 100.00, clears the freeze, writes funds records (four with
        // the payment) and sets the task's status to 1.
        assertTrue(call("FundManagerService", "cancelTask",
                "[\"" + userId + "\", 60.00, 10.00, 50.00, \"" + task + "\", \"TD1\"]").isSuccess());
        assertAssets(userId, "100.00", "0.00");
        assertEquals(Integer.valueOf(4), jdbc.queryForObject(
                "SELECT COUNT(*) FROM jl_funds_detail WHERE user_id = ? AND bus_id = ?", Integer.class, userId, task));
        assertEquals("1", jdbc.queryForObject("SELECT status FROM jl_mtask WHERE id = ?", String.class, task));
    }

    @Test
    public void payPastTheBalanceIsRefusedAndChangesNothing() throws Exception {
        // 59.99 is one cent under the 60.00 total, so the payment fails with code 2002 and writes
        // no balance change or record.
        String userId = newUser("1", new BigDecimal("59.99"));
        MtopResult result = call("FundManagerService", "taskPay",
                "[\"" + userId + "\", \"pw\", 60.00, 10.00, 50.00, \"" + task + "\", \"TD1\"]");
        assertEquals("2002", result.getCode());
        assertAssets(userId, "59.99", "0.00");
        assertEquals(Integer.valueOf(0), jdbc.queryForObject(
                "SELECT COUNT(*) FROM jl_funds_detail WHERE user_id = ?", Integer.class, userId));
    }

    @Test
    public void fundsRecordsAreFilteredAndPaged() throws Exception {
        String userId = newUser("1", new BigDecimal("100.00"));
        String code = jdbc.queryForObject("SELECT user_code FROM sys_user WHERE id = ?", String.class, userId);
        String today = LocalDate.now().toString();
        call("FundManagerService", "memberRechargee", "[\"" + userId + "\", \"6222\", \"acc\", \"R001\", 20.00, 1]");
        call("FundManagerService", "taskPay",
                "[\"" + userId + "\", \"pw\", 60.00, 10.00, 50.00, \"" + task + "\", \"TD1\"]");

        // The recharge and the payment together leave three records under filter "1". Page 1 with
        // size 2 returns two of them while the total still counts all three.
        Map<String, Object> buyer = data(call("FundManagerService", "buyerFundsDetail",
                "[\"" + userId + "\", null, null, \"1\", 1, 2]"));
        assertEquals(3L, buyer.get("total"));
        assertEquals(2, ((List<?>) buyer.get("list")).size());
        // The seller query goes by user code, a date range of today and the task id.
        assertEquals(2L, data(call("FundManagerService", "sellerFundsDetail",
                "[\"" + code + "\", \"" + today + "\", \"" + today + "\", null, \"" + task + "\", 1, 10]")).get("total"));
        // A date range long past finds nothing.
        assertEquals(0L, data(call("FundManagerService", "extendUserFundsDetail",
                "[\"" + code + "\", \"2000-01-01\", \"2000-01-02\", null, 1, 10]")).get("total"));
        assertEquals(2, ((List<?>) call("FundManagerService", "findByTask", "[\"" + code + "\"]").getData()).size());
        // An empty user code or user id makes the query fail instead of answering an empty list.
        assertFalse(call("FundManagerService", "findByTask", "[\"\"]").isSuccess());
        assertFalse(call("FundManagerService", "buyerFundsDetail", "[\"\", null, null, null, 1, 10]").isSuccess());
    }

    /**
     * Compares as BigDecimal built from strings, so the scale must match too, e.g. "0.00" and not
     * "0".
     */
    private void assertAssets(String userId, String balance, String frozen) {
        Map<String, Object> assets = jdbc.queryForMap("SELECT balance, freeze_amt FROM sys_user_assets WHERE id = ?", userId);
        assertEquals(new BigDecimal(balance), assets.get("balance"));
        assertEquals(new BigDecimal(frozen), assets.get("freeze_amt"));
    }
}
