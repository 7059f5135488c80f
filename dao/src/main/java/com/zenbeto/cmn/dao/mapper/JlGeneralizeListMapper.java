/*
 * Generic statements on jl_generalize_list, plus two reads returning view objects.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlGeneralizeList;
import com.zenbeto.cmn.vo.admin.SellerGeneralizeDetailVO;
import com.zenbeto.cmn.vo.admin.SellerGeneralizeVO;

import java.util.List;

public interface JlGeneralizeListMapper extends BaseMapper<JlGeneralizeList> {

    List<SellerGeneralizeVO> getSellerGeneralizeList(String userId);

    List<SellerGeneralizeDetailVO> getSellerGeneralizeDetailList(String id);

    /**
     * Returns one row, and MyBatis throws TooManyResultsException if the query matches several.
     */
    JlGeneralizeList selectByUserId(String userId);
}
