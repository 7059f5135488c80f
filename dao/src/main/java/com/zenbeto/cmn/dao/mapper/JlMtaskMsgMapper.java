/*
 * Generic statements on jl_mtask_msg, plus two list queries and one delete, each keyed by taskNo.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskMsg;

import java.util.List;

public interface JlMtaskMsgMapper extends BaseMapper<JlMtaskMsg> {

    List<JlMtaskMsg> queryMsgByTaskNo(String taskNo);

    List<JlMtaskMsg> queryMsgByTaskNoNew(String taskNo);

    int deleteByTaskNo(String taskNo);
}
