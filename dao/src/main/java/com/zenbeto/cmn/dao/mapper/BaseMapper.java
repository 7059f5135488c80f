package com.zenbeto.cmn.dao.mapper;

import java.util.List;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * The statements every table shares, built by BaseSqlProvider from the domain class T: table
 * jl_mtask for JlMtask, column task_no for taskNo, keyed by id.
 */
public interface BaseMapper<T> {

    @InsertProvider(type = BaseSqlProvider.class, method = "insert")
    int insert(T record);

    @InsertProvider(type = BaseSqlProvider.class, method = "insertSelective")
    int insertSelective(T record);

    /**
     * MyBatis returns null when no row has the id.
     */
    @SelectProvider(type = BaseSqlProvider.class, method = "selectById")
    T selectById(String id);

    /** Writes every column, so a null field clears its column. */
    @UpdateProvider(type = BaseSqlProvider.class, method = "updateById")
    int updateById(T record);

    /** Writes only the non-null fields. */
    @UpdateProvider(type = BaseSqlProvider.class, method = "updateByIdSelective")
    int updateByIdSelective(T record);

    /**
     * Returns the number of rows deleted, which is zero when the id is absent.
     */
    @DeleteProvider(type = BaseSqlProvider.class, method = "deleteById")
    int deleteById(String id);

    /**
     * The whole list goes in one call. The count is what the mapper reports.
     */
    @InsertProvider(type = BaseSqlProvider.class, method = "batchSave")
    int batchSave(List<T> list);
}
