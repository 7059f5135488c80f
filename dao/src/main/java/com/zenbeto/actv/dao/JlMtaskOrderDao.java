/*
 * Gives callers one entry point for task orders (JlMtaskOrder) and their detail rows
 * (JlMtaskOrderDetail), passing each call straight to a mapper with no logic of its own. Lookups,
 * lists and counts go through the slave-named mapper fields, and every insert, update and delete
 * goes through the master-named ones. A read issued right after a write here is therefore served
 * by a different mapper instance than the one that did the write.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlMtaskOrderDetailMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskOrderMapper;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderDetail;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class JlMtaskOrderDao{
	@Resource
	private JlMtaskOrderMapper slaveJlMtaskOrderMapper;
	@Resource
	private JlMtaskOrderMapper masterJlMtaskOrderMapper;
	@Resource
	private JlMtaskOrderDetailMapper slaveJlMtaskOrderDetailMapper;
	@Resource
	private JlMtaskOrderDetailMapper masterJlMtaskOrderDetailMapper;
	
	/**
	 * Removes orders by task number only; detail rows of the same task are removed through
	 * deleteOrderDetailByTaskNo, so clearing a task fully needs both calls.
	 */
	public void deleteOrderByTaskNo(String taskNo) {
		this.masterJlMtaskOrderMapper.deleteByTaskNo(taskNo);
	}
	
	public  void batchSave(List<JlMtaskOrder> orderList){
	     this.masterJlMtaskOrderMapper.batchSave(orderList);	
	}
	
	/**
	 * save and insertSelective run the same selective insert, while insert uses the mapper's full
	 * insert.
	 */
	public void save(JlMtaskOrder record){
		this.masterJlMtaskOrderMapper.insertSelective(record);
	}
	
	public JlMtaskOrder queryTaskOrderById(String id) {
		return this.slaveJlMtaskOrderMapper.selectById(id);
	}
	
	public JlMtaskOrderDetail queryTaskDetailById(String id) {
		return this.slaveJlMtaskOrderDetailMapper.selectById(id);
	}
	
	/**
	 * Parameter maps reach the mapper unchanged; the keys each query needs are set by the mapper's
	 * statement, not checked here.
	 */
	public List<JlMtaskOrder> queryOrderByTaskNo(Map<String,Object> par){
 		return this.slaveJlMtaskOrderMapper.queryOrderByTaskNo(par);
	}

	public List<Map<String,Object>> queryTaskList(Map<String,Object> par){
		return this.slaveJlMtaskOrderMapper.queryTaskList(par);
	}
	
	public List<Map<String,Object>> queryExtrTaskList(Map<String,Object> par){
		return this.slaveJlMtaskOrderMapper.queryExtrTaskList(par);
	}
	
	public List<Map<String,Object>> queryTaskShowList(Map<String,Object> par){
		return this.slaveJlMtaskOrderMapper.queryTaskShowList(par);
	}
	
	public List<Map<String,Object>> queryTaskDetail(Map<String,Object> par){
		return this.slaveJlMtaskOrderMapper.queryTaskDetail(par);
	}

	public List<Map<String,Object>> queryOrderNum(Map<String,Object> par){
		return this.slaveJlMtaskOrderMapper.queryOrderNum(par);
	}

	/**
	 * updateOrder and updateOrderVer run the identical selective update by id and both hand back
	 * the mapper's int result unchanged.
	 */
	public int updateOrder(JlMtaskOrder order){
		return this.masterJlMtaskOrderMapper.updateByIdSelective(order);
	}
	
	public int updateOrderVer(JlMtaskOrder order){
		return this.masterJlMtaskOrderMapper.updateByIdSelective(order);
	}
	
	public  long queryLeftOrderByTaskNo(Map<String,Object> par){
		return this.slaveJlMtaskOrderMapper.queryLeftOrderByTaskNo(par);
	}
	
	/**
	 * The list goes to the detail mapper in one batchSave call; nothing here splits it or sets
	 * ids.
	 */
	public void batchSaveOrderDetail(List<JlMtaskOrderDetail> lst){
		this.masterJlMtaskOrderDetailMapper.batchSave(lst);
	}

    public JlMtaskOrder queryOrderByOrderNo(String orderNo){
        return this.slaveJlMtaskOrderMapper.queryOrderByOrderNo(orderNo);
    }
    
    public void insert(JlMtaskOrder order){
    	this.masterJlMtaskOrderMapper.insert(order);
    }
    
    public void insertSelective(JlMtaskOrder order){
    	this.masterJlMtaskOrderMapper.insertSelective(order);
    }
    
    public List<JlMtaskOrder> selBuyerShow(String taskNo){
    	return this.slaveJlMtaskOrderMapper.selBuyerShow(taskNo);
    }

    public List<Map<String, Object>> queryOrderDataList(Map<String, Object> par) {
		return slaveJlMtaskOrderMapper.queryOrderDataList(par);
	}

	/**
	 * The detail queries each return a single JlMtaskOrderDetail rather than a list, chosen by
	 * whatever keys the parameter map carries.
	 */
	public JlMtaskOrderDetail queryOrderDetail(Map<String, Object> par) {
		return this.slaveJlMtaskOrderDetailMapper.queryOrderDetail(par);
	}

	public JlMtaskOrderDetail queryOrderDetailNum(Map<String, Object> par) {
	    return this.slaveJlMtaskOrderDetailMapper.queryOrderDetailNum(par);
    }

	public JlMtaskOrderDetail queryOrderDetailLeft(Map<String, Object> par) {
	    return this.slaveJlMtaskOrderDetailMapper.queryOrderDetailLeft(par);
    }


	/**
	 * Discards the mapper's result, unlike updateOrderDetailVer, which runs the same call and
	 * returns it.
	 */
	public void updateOrderDetail(JlMtaskOrderDetail dtl){
		this.masterJlMtaskOrderDetailMapper.updateByIdSelective(dtl);
	}

	public int updateOrderDetailVer(JlMtaskOrderDetail dtl){
		return this.masterJlMtaskOrderDetailMapper.updateByIdSelective(dtl);
	}
	
	public  void deleteOrderDetailByTaskNo(String taskNo) {
		this.masterJlMtaskOrderDetailMapper.deleteByTaskNo(taskNo);
	}

	/**
	 * The params map goes to the master mapper's bounty update unchanged, so the keys it reads are
	 * defined there.
	 */
	public void updateOrderBounty(Map<String, Object> params) {
		this.masterJlMtaskOrderMapper.updateOrderBounty(params);
	}

	public List<Map<String, Object>> queryOrderList(Map<String, Object> param) {
		return slaveJlMtaskOrderMapper.queryOrderList(param);
	}
}
