/*
 * Does not extend BaseMapper, so getBillNo is its only statement.
 */
package com.zenbeto.cmn.dao.mapper;

import java.util.Map;

public interface SysBillNoMapper {

    Map<String,Object> getBillNo(Map<String,Object> par);
}
