/*
 * Has only BaseMapper's generated statements, run against table jl_blacklist.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlBlacklist;

public interface JlBlacklistMapper extends BaseMapper<JlBlacklist> {
}
