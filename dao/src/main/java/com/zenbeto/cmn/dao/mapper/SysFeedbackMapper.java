/*
 * Generic statements on sys_feedback, plus queryFeedbackList, which returns rows as maps.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysFeedback;

import java.util.List;
import java.util.Map;

public interface SysFeedbackMapper extends BaseMapper<SysFeedback> {

    List<Map<String,Object>> queryFeedbackList(Map<String,Object> map);
}
