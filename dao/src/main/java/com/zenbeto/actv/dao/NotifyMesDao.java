/*
 * Reads and writes notifications (JlNotify), their records (JlNotifyRecord) and feedback entries
 * (SysFeedback), passing each call to one mapper: queries through slave-named fields, changes
 * through master-named ones. Both saveOrUpdate overloads insert with a generated id when the given
 * object's id is null or "" and otherwise update by that id.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlNotifyMapper;
import com.zenbeto.cmn.dao.mapper.JlNotifyRecordMapper;
import com.zenbeto.cmn.dao.mapper.SysFeedbackMapper;
import com.zenbeto.cmn.domain.JlNotify;
import com.zenbeto.cmn.domain.JlNotifyRecord;
import com.zenbeto.cmn.domain.SysFeedback;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class NotifyMesDao {

	@Resource
	private JlNotifyMapper masterJlNotifyMapper;
	@Resource
	private JlNotifyMapper slaveJlNotifyMapper;
	@Resource
	private JlNotifyRecordMapper masterJlNotifyRecordMapper;
	@Resource
	private JlNotifyRecordMapper slaveJlNotifyRecordMapper;
	@Resource
	private SysFeedbackMapper masterSysFeedbackMapper;
	@Resource
	private SysFeedbackMapper slaveSysFeedbackMapper;
	
	/**
	 * The UuidUtil id is set on opr before the insert, so the caller can read the new id from the
	 * same object afterwards; a non-empty id is never replaced.
	 */
	public void saveOrUpdate(JlNotify opr){
	    if(StringUtils.isEmpty(opr.getId())){
	    	opr.setId(UuidUtil.uuid());
	        this.masterJlNotifyMapper.insertSelective(opr);
	    }else{
	        this.masterJlNotifyMapper.updateByIdSelective(opr);
	    }
	}
	
	/**
	 * Same id rule as the JlNotify overload, applied to the record mapper pair.
	 */
	public void saveOrUpdate(JlNotifyRecord opr){
	    if(StringUtils.isEmpty(opr.getId())){
	    	opr.setId(UuidUtil.uuid());
	        this.masterJlNotifyRecordMapper.insertSelective(opr);
	    }else{
	        this.masterJlNotifyRecordMapper.updateByIdSelective(opr);
	    }
	}
	
	public List<Map<String,Object>> queryNotityList(Map<String, Object> map) {
		return this.slaveJlNotifyMapper.queryNotityList(map);
	}

	public List<Map<String, Object>> queryFeedbackList(Map<String, Object> map) {
		return this.slaveSysFeedbackMapper.queryFeedbackList(map);
	}

	public SysFeedback FeedbackById(String id) {
		return this.slaveSysFeedbackMapper.selectById(id);
	}
	
	public void updateSysFeedback(SysFeedback sysFeedback) {
		this.masterSysFeedbackMapper.updateByIdSelective(sysFeedback);
	}

	public JlNotify selectById(String id) {
		return this.slaveJlNotifyMapper.selectById(id);
	}

	/**
	 * Looks up by a whole JlNotifyRecord object rather than an id string; which of its fields are
	 * matched is set by the mapper's query.
	 */
	public JlNotifyRecord selectRecordByNotifyId(JlNotifyRecord notify) {
		return this.slaveJlNotifyRecordMapper.selectRecordByNotifyId(notify);
	}

	/**
	 * deleteNotity calls deleteById, while updateByDelete passes the same kind of id to a separate
	 * mapper statement; the two are not interchangeable.
	 */
	public void deleteNotity(String id) {
		this.masterJlNotifyMapper.deleteById(id);
	}

	public void updateByDelete(String id) {
		this.masterJlNotifyMapper.updateByDelete(id);
	}

}
