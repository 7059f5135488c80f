/*
 * Generic statements on jl_notify_record, plus a lookup taking a JlNotifyRecord.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlNotifyRecord;

public interface JlNotifyRecordMapper extends BaseMapper<JlNotifyRecord> {

    JlNotifyRecord selectRecordByNotifyId(JlNotifyRecord notify);
}
