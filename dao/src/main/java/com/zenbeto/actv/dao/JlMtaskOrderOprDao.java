/*
 * Collects reads and writes for an order operation (JlMtaskOrderOpr) and the records attached to
 * it, JlCompGoods, JlBrowseShop, JlPayOrder, JlGoodsEval, JlDesignGoods and JlBuyerGoods, plus
 * SysDict lookups. Each method forwards to one mapper: queries to the slave-named field of that
 * type, writes to the master-named field. The saveOrUpdate overloads share one rule: an object
 * whose id is null or "" is inserted, any other id is updated in place. They differ in where a new
 * id comes from: the JlMtaskOrderOpr overload generates one with UuidUtil, while every other
 * overload takes it from its caller.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlBrowseShopMapper;
import com.zenbeto.cmn.dao.mapper.JlBuyerGoodsMapper;
import com.zenbeto.cmn.dao.mapper.JlCompGoodsMapper;
import com.zenbeto.cmn.dao.mapper.JlDesignGoodsMapper;
import com.zenbeto.cmn.dao.mapper.JlGoodsEvalMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskOrderOprMapper;
import com.zenbeto.cmn.dao.mapper.JlPayOrderMapper;
import com.zenbeto.cmn.dao.mapper.SysDictMapper;
import com.zenbeto.cmn.domain.JlBrowseShop;
import com.zenbeto.cmn.domain.JlBuyerGoods;
import com.zenbeto.cmn.domain.JlCompGoods;
import com.zenbeto.cmn.domain.JlDesignGoods;
import com.zenbeto.cmn.domain.JlGoodsEval;
import com.zenbeto.cmn.domain.JlMtaskOrderOpr;
import com.zenbeto.cmn.domain.JlPayOrder;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.vo.actv.ExportOprVO;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class JlMtaskOrderOprDao {
	@Resource
	private JlMtaskOrderOprMapper slaveJlMtaskOrderOprMapper;
	@Resource
	private JlMtaskOrderOprMapper masterJlMtaskOrderOprMapper;
	@Resource
	private JlCompGoodsMapper slaveJlCompGoodsMapper;
	@Resource
	private JlCompGoodsMapper masterJlCompGoodsMapper;
	@Resource
	private JlBrowseShopMapper slaveJlBrowseShopMapper;
	@Resource
	private JlBrowseShopMapper masterJlBrowseShopMapper;
	@Resource
	private JlDesignGoodsMapper slaveJlDesignGoodsMapper;
	@Resource
	private JlDesignGoodsMapper masterJlDesignGoodsMapper;
	@Resource
	private JlPayOrderMapper slaveJlPayOrderMapper;
	@Resource
	private JlPayOrderMapper masterJlPayOrderMapper;
	@Resource
	private JlGoodsEvalMapper slaveJlGoodsEvalMapper;
	@Resource
	private JlGoodsEvalMapper masterJlGoodsEvalMapper;
	@Resource
	private JlBuyerGoodsMapper slaveJlBuyerGoodsMapper;
	@Resource
	private JlBuyerGoodsMapper masterJlBuyerGoodsMapper;
	/**
	 * SysDict has only a slave-named mapper here, so this class reads SysDict entries but writes
	 * none.
	 */
	@Resource
	private SysDictMapper slaveSysDictMapper;
	

	/**
	 * Parameter maps reach the mapper unchanged; which keys each query reads is defined by the
	 * mapper's statement.
	 */
	public List<Map<String,Object>> queryOprList(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryOprList(par);
	}

	public List<Map<String,Object>> queryOprNum(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryOprNum(par);
	}
	
	public List<Map<String,Object>> queryOrderOprDetail(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryOrderOprDetail(par);
	}

	public List<Map<String,Object>> queryTaskOrderOpr(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryTaskOrderOpr(par);
	}

	public List<Map<String,Object>> queryStatistics(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryStatistics(par);
	}

	/**
	 * Takes a buyer id alone and returns one map instead of a list, unlike the map-driven list
	 * queries around it.
	 */
	public Map<String,Object> queryOprDtl(String buyerId){
		return this.slaveJlMtaskOrderOprMapper.queryOprDtl(buyerId);
	}

	public JlMtaskOrderOpr queryOprById(String id){
		return this.slaveJlMtaskOrderOprMapper.selectById(id);
	}
	
	public JlMtaskOrderOpr queryOprByOrderId(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryOprByOrderId(par);
	}
	
	public JlCompGoods queryCompGoodsById(String id){
		return this.slaveJlCompGoodsMapper.selectById(id);
	}

	public JlBrowseShop queryBrowseById(String id){
		return this.slaveJlBrowseShopMapper.selectById(id);
	}

	public JlPayOrder queryPayOrderById(String id){
		return this.slaveJlPayOrderMapper.selectById(id);
	}

	public JlGoodsEval queryGoodsEvalById(String id){
		return this.slaveJlGoodsEvalMapper.selectById(id);
	}
	
	public JlDesignGoods queryDesignGoodsById(String id){
		return this.slaveJlDesignGoodsMapper.selectById(id);
	}
	
	/**
	 * An id that is null or "" marks a new row: a fresh UuidUtil.uuid() is set on opr itself
	 * before the insert, so the caller's object carries the generated id afterwards. Any other id
	 * goes to the selective update by that id; nothing here checks whether the update matched a
	 * row, and it never falls back to an insert.
	 */
	public void saveOrUpdate(JlMtaskOrderOpr opr){
	    if(StringUtils.isEmpty(opr.getId())){
	    	opr.setId(UuidUtil.uuid());
	        this.masterJlMtaskOrderOprMapper.insertSelective(opr);
	    }else{
	        this.masterJlMtaskOrderOprMapper.updateByIdSelective(opr);
	    }
	}

	/**
	 * Unlike saveOrUpdate, this runs the mapper's full insert and leaves opr's id exactly as the
	 * caller set it.
	 */
	public void save(JlMtaskOrderOpr opr){
		this.masterJlMtaskOrderOprMapper.insert(opr);
	}
	
	/**
	 * The id comes from the caller instead of being generated, and applies only when comp has no
	 * id. Example: comp.getId() is "" and id is "X", so a row with id "X" is inserted;
	 * comp.getId() is "A", so row A is updated and "X" is ignored.
	 */
	public void saveOrUpdate(JlCompGoods comp,String id){
	    if(StringUtils.isEmpty(comp.getId())){
	    	comp.setId(id);
	        this.masterJlCompGoodsMapper.insertSelective(comp);
	    }else{
	        this.masterJlCompGoodsMapper.updateByIdSelective(comp);
	    }
	}

	/**
	 * Unlike save(JlMtaskOrderOpr), this and the other sub-record save methods use insertSelective
	 * and touch no id.
	 */
	public void save(JlCompGoods comp){
		this.masterJlCompGoodsMapper.insertSelective(comp);
	}
	
	/**
	 * Same null-or-empty rule as the JlCompGoods overload, again using the caller's id only for a
	 * new row.
	 */
	public void saveOrUpdate(JlBrowseShop browse,String id){
	    if(StringUtils.isEmpty(browse.getId())){
	    	browse.setId(id);
	        this.masterJlBrowseShopMapper.insertSelective(browse);
	    }else{
	        this.masterJlBrowseShopMapper.updateByIdSelective(browse);
	    }
	}

	public void save(JlBrowseShop browse){
		this.masterJlBrowseShopMapper.insertSelective(browse);
	}
	
	public void saveOrUpdate(JlPayOrder pay,String id){
	    if(StringUtils.isEmpty(pay.getId())){
	    	pay.setId(id);
	        this.masterJlPayOrderMapper.insertSelective(pay);
	    }else{
	        this.masterJlPayOrderMapper.updateByIdSelective(pay);
	    }
	}
	
	public void save(JlPayOrder pay){
		this.masterJlPayOrderMapper.insertSelective(pay);
	}
	
	public void saveOrUpdate(JlGoodsEval eval,String id){
	    if(StringUtils.isEmpty(eval.getId())){
	    	eval.setId(id);
	        this.masterJlGoodsEvalMapper.insertSelective(eval);
	    }else{
	        this.masterJlGoodsEvalMapper.updateByIdSelective(eval);
	    }
	}
	
	public void save(JlGoodsEval eval){
		this.masterJlGoodsEvalMapper.insertSelective(eval);
	}
	
	public void saveOrUpdate(JlDesignGoods design,String id){
	    if(StringUtils.isEmpty(design.getId())){
	    	design.setId(id);
	        this.masterJlDesignGoodsMapper.insertSelective(design);
	    }else{
	        this.masterJlDesignGoodsMapper.updateByIdSelective(design);
	    }
	}
	
	public void save(JlDesignGoods design){
		this.masterJlDesignGoodsMapper.insertSelective(design);
	}	

	public List<Map<String,Object>> queryTaskOrderOprList(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryTaskOrderOprList(par);
	}
	
	public List<Map<String,Object>> queryOrderOprList(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryOrderOprList(par);
	}
	
	public List<Map<String,Object>> queryOrderOprListShow(Map<String,Object> par){
		return this.slaveJlMtaskOrderOprMapper.queryOrderOprListShow(par);
	}

	/**
	 * The SysDict argument is passed whole to the mapper, so which of its fields narrow the result
	 * is set by the mapper's query.
	 */
	public List<SysDict> querySysDictListNow(SysDict sysDict){
		return this.slaveSysDictMapper.querySysDictListNow(sysDict);
	}
	
	public List<Map<String, Object>> findOprList(Map<String, Object> parameters) {
		return this.slaveJlMtaskOrderOprMapper.findOprList(parameters);
	}
	public List<Map<String, Object>> choiceBuyerPage(Map<String, Object> map) {
		return this.slaveJlMtaskOrderOprMapper.choiceBuyerPage(map);
	}

	/**
	 * Returns one map for a single user id, while auditPhotoList below takes a parameter map and
	 * returns a list.
	 */
	public Map<String,Object> auditPhotoPage(String userId) {
		return this.slaveJlMtaskOrderOprMapper.auditPhotoPage(userId);
	}

	public List<Map<String,Object>> auditPhotoList(Map<String,Object> map) {
		return this.slaveJlMtaskOrderOprMapper.auditPhotoList(map);
	}
	
	public List<Map<String,Object>> selBSPhotoOprList(Map<String,Object> map){
		return this.slaveJlMtaskOrderOprMapper.selBSPhotoOprList(map);
	}

	public JlBuyerGoods selJlBuyerById(String id) {
		return this.slaveJlBuyerGoodsMapper.selectById(id);
	}

	/**
	 * Same rule as the other overloads: the id argument applies only when goods' id is null or "".
	 */
	public void saveOrUpdate(JlBuyerGoods goods, String id) {
		if (StringUtils.isEmpty(goods.getId())) {
			goods.setId(id);
			this.masterJlBuyerGoodsMapper.insertSelective(goods);
		} else {
			this.masterJlBuyerGoodsMapper.updateByIdSelective(goods);
		}
	}

	public List<Map<String, Object>> oprList(Map<String, Object> par) {
		return this.slaveJlMtaskOrderOprMapper.oprList(par);
	}

	/**
	 * Returns a bare String looked up by order id, passed back from the mapper unchanged.
	 */
	public String selGoodFlag(String orderId) {
		return this.slaveJlMtaskOrderOprMapper.selGoodFlag(orderId);
	}

	public Map<String,Object> selChoiceNum(String buyerId) {
		return this.slaveJlMtaskOrderOprMapper.selChoiceNum(buyerId);
	}

	public Map<String,Object> queryBuyerOprDtl(String id) {
		return this.slaveJlMtaskOrderOprMapper.queryBuyerOprDtl(id);
	}

	/**
	 * The only query here typed Map<String,String>, so callers can put no numbers, dates or other
	 * non-string values into its parameters.
	 */
	public int queryOrderOprCount(Map<String,String> par ){
		return this.slaveJlMtaskOrderOprMapper.queryOrderOprCount(par);
	};
	
	/**
	 * Returns the mapper's int result unchanged, whereas saveOrUpdate discards it.
	 */
	public int updateOpr(JlMtaskOrderOpr opr){
	    return this.masterJlMtaskOrderOprMapper.updateByIdSelective(opr);
	}
	
	/**
	 * Rows come back typed as ExportOprVO rather than as maps.
	 */
	public List<ExportOprVO> queryExportOprList(Map<String, Object> params) {
		return slaveJlMtaskOrderOprMapper.queryExportOprList(params);
	}
}
