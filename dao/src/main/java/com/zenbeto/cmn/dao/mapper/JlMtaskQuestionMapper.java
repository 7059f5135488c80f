/*
 * Generic statements on jl_mtask_question, plus a delete and a list query, both by taskNo.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskQuestion;

import java.util.List;

public interface JlMtaskQuestionMapper extends BaseMapper<JlMtaskQuestion> {

    int deleteQuestionByTaskNo(String taskNo);

    List<JlMtaskQuestion> queryQueByTaskNo(String taskNo);
}
