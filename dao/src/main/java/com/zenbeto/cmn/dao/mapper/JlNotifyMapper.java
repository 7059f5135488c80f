/*
 * Generic statements on jl_notify, plus a list query on a map and updateByDelete keyed by id.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlNotify;

import java.util.List;
import java.util.Map;

public interface JlNotifyMapper extends BaseMapper<JlNotify> {

    List<Map<String,Object>> queryNotityList(Map<String,Object> map);

    int updateByDelete(String id);
}
