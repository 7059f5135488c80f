package com.zenbeto.test;

import com.alibaba.fastjson.JSON;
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
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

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

    @Resource
    public void setDataSource(DataSource dataSource) {
        jdbc = new JdbcTemplate(dataSource);
    }

    /** Calls Interface.method with a JSON array of arguments, as the gateway does. */
    protected MtopResult call(String service, String method, String json) throws Exception {
        return (MtopResult) MtopGateway.call(context, service, method, json);
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> data(MtopResult result) {
        return (Map<String, Object>) result.getData();
    }

    protected static String json(Object value) {
        return JSON.toJSONString(value);
    }

    /** A user of the given type with an assets row holding balance; answers its id. */
    protected String newUser(String userType, BigDecimal balance) {
        String id = UuidUtil.uuid();
        jdbc.update("INSERT INTO sys_user (id, user_code, user_type, agent_id, mobile, create_date) "
                + "VALUES (?, ?, ?, '0', '13800000000', NOW())", id, "u" + id.substring(0, 10), userType);
        jdbc.update("INSERT INTO sys_user_assets (id, balance, freeze_amt, vip) VALUES (?, ?, 0, '1')", id, balance);
        return id;
    }
}
