/*
 * Generic statements on jl_mtask_order_opr, plus the largest set of reads among these mappers.
 * Most take a parameter map and return rows as maps. A few take a single id string, and
 * queryExportOprList maps its rows into ExportOprVO objects.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskOrderOpr;
import com.zenbeto.cmn.vo.actv.ExportOprVO;

import java.util.List;
import java.util.Map;

public interface JlMtaskOrderOprMapper extends BaseMapper<JlMtaskOrderOpr> {

    List<Map<String,Object>> queryOprList(Map<String,Object> par);

    List<Map<String,Object>> queryOprNum(Map<String,Object> par);

    List<Map<String,Object>> queryOrderOprDetail(Map<String,Object> par);

    List<Map<String,Object>> queryTaskOrderOpr(Map<String,Object> par);

    List<Map<String,Object>> queryStatistics(Map<String,Object> par);

    Map<String,Object> queryOprDtl(String buyerId);

    JlMtaskOrderOpr queryOprByOrderId(Map<String,Object> par);

    List<Map<String,Object>> queryTaskOrderOprList(Map<String,Object> par);

    List<Map<String,Object>> queryOrderOprList(Map<String,Object> par);

    List<Map<String,Object>> queryOrderOprListShow(Map<String,Object> par);

    List<Map<String,Object>> findOprList(Map<String,Object> parameters);

    List<Map<String,Object>> choiceBuyerPage(Map<String,Object> map);

    Map<String,Object> auditPhotoPage(String userId);

    List<Map<String,Object>> auditPhotoList(Map<String,Object> map);

    List<Map<String,Object>> selBSPhotoOprList(Map<String,Object> map);

    List<Map<String,Object>> oprList(Map<String,Object> par);

    /**
     * Returns one column of one row as a String. More than one matching row makes MyBatis throw.
     */
    String selGoodFlag(String orderId);

    Map<String,Object> selChoiceNum(String buyerId);

    Map<String,Object> queryBuyerOprDtl(String id);

    /**
     * The primitive int return means a null result makes MyBatis throw rather than give 0. Unlike
     * its neighbours, this method takes a String-valued map.
     */
    int queryOrderOprCount(Map<String,String> par);

    List<ExportOprVO> queryExportOprList(Map<String,Object> params);
}
