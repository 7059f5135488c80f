/*
 * Generic statements on sys_pudt, plus queryTopList, which takes no parameter.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysPudt;

import java.util.List;

public interface SysPudtMapper extends BaseMapper<SysPudt> {

    List<SysPudt> queryTopList();
}
