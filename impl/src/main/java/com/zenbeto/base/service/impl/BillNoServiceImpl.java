package com.zenbeto.base.service.impl;

import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.base.service.BillNoService;
import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Takes the next number from the database's bill number procedure, which counts per business
 * type, prefix and date.
 */
public class BillNoServiceImpl implements BillNoService {

    @Autowired
    private JlMtaskDao jlMtaskDao;

    @Override
    public MtopResult getBillNo(String dateStr, String busiType, int len, String prefix) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("dateStr", dateStr);
        param.put("busiType", busiType);
        param.put("prefix", prefix);
        param.put("len", len);
        param.put("billNo", "");
        jlMtaskDao.getBillNo(param);
        return MtopResult.of(param.get("billNo"));
    }
}
