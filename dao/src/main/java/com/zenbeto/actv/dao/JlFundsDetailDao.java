/*
 * Writes funds movement rows and reads them back. addFundsDtl builds a JlFundsDetail from its
 * arguments and inserts it through the master mapper. queryFundsDetail runs the filtered read
 * against the slave mapper.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlFundsDetailMapper;
import com.zenbeto.cmn.domain.JlFundsDetail;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class JlFundsDetailDao {
    
    @Resource
    private JlFundsDetailMapper slaveJlFundsDetailMapper;
    @Resource
    private JlFundsDetailMapper masterJlFundsDetailMapper;

    
    /**
     * All twelve parameters are positional and ten are Strings, so swapped arguments compile
     * silently. For example, passing status where fundsSource belongs stores each in the other's
     * column. Returns the insert count.
     */
    public int addFundsDtl(String userId,String userType,BigDecimal amt,BigDecimal balance,String content,String fundsDirect,String fundsSource,String status,String remark,String busId,String agentId,String createBy){
        JlFundsDetail dtl = new JlFundsDetail();
        // Each call gets a new UUID, so a retried call writes a second row rather than overwriting
        // the first.
        dtl.setId(UuidUtil.uuid());
        dtl.setAgentId(agentId);
        dtl.setAmt(amt);
        dtl.setBalance(balance);
        dtl.setBusId(busId);
        dtl.setContent(content);
        dtl.setFundsDirect(fundsDirect);
        dtl.setFundsSource(fundsSource);
        dtl.setRemark(remark);
        dtl.setStatus(status);
        dtl.setUserId(userId);
        dtl.setUserType(userType);
        dtl.setCreateBy(createBy);
        // The create date is the server clock at insert time, not a value the caller supplies.
        dtl.setCreateDate(new Date());
        return masterJlFundsDetailMapper.insertSelective(dtl);
    }

    /**
     * The funds rows matching the filters in par (userId or userCode, startTime, endTime, status,
     * busId, taskOnly), newest first.
     */
    public List<Map<String, Object>> queryFundsDetail(Map<String, Object> par) {
        return slaveJlFundsDetailMapper.queryFundsDetail(par);
    }
}
