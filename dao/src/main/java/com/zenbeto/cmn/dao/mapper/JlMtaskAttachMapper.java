/*
 * Generic statements on jl_mtask_attach, plus a delete and a list query, both keyed by taskNo.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskAttach;

import java.util.List;

public interface JlMtaskAttachMapper extends BaseMapper<JlMtaskAttach> {

    int deleteByTaskNo(String taskNo);

    List<JlMtaskAttach> queryAttachByTaskNo(String taskNo);
}
