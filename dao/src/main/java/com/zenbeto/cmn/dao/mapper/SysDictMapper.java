/*
 * Generic statements on sys_dict, plus two list queries: one by a type string, one taking a
 * SysDict.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysDict;

import java.util.List;

public interface SysDictMapper extends BaseMapper<SysDict> {

    List<SysDict> queryDictByType(String type);

    List<SysDict> querySysDictListNow(SysDict sysDict);
}
