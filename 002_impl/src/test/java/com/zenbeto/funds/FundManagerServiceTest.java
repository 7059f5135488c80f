package com.zenbeto.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.test.ServiceTestBase;

import java.math.BigDecimal;

import org.junit.Test;

public class FundManagerServiceTest extends ServiceTestBase {

    @Test
    public void rechargeCreditsTheBalanceAndRecordsIt() throws Exception {
        String userId = newUser("1", new BigDecimal("10.00"));
        MtopResult result = call("FundManagerService", "memberRechargee",
                "[\"" + userId + "\", \"6222\", \"acc\", \"R001\", 25.50, 1]");
        assertTrue(result.isSuccess());
        assertEquals(new BigDecimal("35.50"), jdbc.queryForObject(
                "SELECT balance FROM sys_user_assets WHERE id = ?", BigDecimal.class, userId));
    }
}
