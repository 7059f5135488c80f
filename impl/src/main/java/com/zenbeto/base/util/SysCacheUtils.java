/*
 * Gives static lookups over the dictionary, province, city, category and spread-config tables and
 * over a user's bound accounts. Spring calls the instance setters, which copy the injected beans
 * into static fields, and every lookup reads those fields. Calling a lookup before the context has
 * built this bean therefore throws a NullPointerException. Each call goes straight to its mapper
 * or DAO.
 */
package com.zenbeto.base.util;

import com.zenbeto.actv.dao.SysUserBindDao;
import com.zenbeto.cmn.dao.mapper.JlSpreadConfigMapper;
import com.zenbeto.cmn.dao.mapper.SysCityMapper;
import com.zenbeto.cmn.dao.mapper.SysDictMapper;
import com.zenbeto.cmn.dao.mapper.SysProvinceMapper;
import com.zenbeto.cmn.dao.mapper.SysPudtMapper;
import com.zenbeto.cmn.domain.JlSpreadConfig;
import com.zenbeto.cmn.domain.SysCity;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysProvince;
import com.zenbeto.cmn.domain.SysPudt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

/**
 * The dictionary, regions, categories and spread settings, read from the database. The Spring
 * context creates one instance, which hands the mappers to the static lookups.
 */
public class SysCacheUtils {

    /**
     * These fields are static so the static lookups can reach them. Each is set only through its
     * setter below.
     */
    private static SysDictMapper sysDictMapper;
    private static SysProvinceMapper sysProvinceMapper;
    private static SysCityMapper sysCityMapper;
    private static SysPudtMapper sysPudtMapper;
    private static JlSpreadConfigMapper jlSpreadConfigMapper;
    private static SysUserBindDao sysUserBindDao;

    /**
     * Each mapper is injected by its bean name, so these names must match the bean definitions in
     * the context.
     */
    @Resource(name = "slaveSysDictMapper")
    public void setSysDictMapper(SysDictMapper mapper) {
        sysDictMapper = mapper;
    }

    @Resource(name = "slaveSysProvinceMapper")
    public void setSysProvinceMapper(SysProvinceMapper mapper) {
        sysProvinceMapper = mapper;
    }

    @Resource(name = "slaveSysCityMapper")
    public void setSysCityMapper(SysCityMapper mapper) {
        sysCityMapper = mapper;
    }

    @Resource(name = "slaveSysPudtMapper")
    public void setSysPudtMapper(SysPudtMapper mapper) {
        sysPudtMapper = mapper;
    }

    @Resource(name = "slaveJlSpreadConfigMapper")
    public void setJlSpreadConfigMapper(JlSpreadConfigMapper mapper) {
        jlSpreadConfigMapper = mapper;
    }

    @Resource
    public void setSysUserBindDao(SysUserBindDao dao) {
        sysUserBindDao = dao;
    }

    /** The entries of a dictionary type in their sort order; an unknown type gives an empty list. */
    public static List<SysDict> getDictList(String type) {
        return sysDictMapper.queryDictByType(type);
    }

    /** The entry of the type whose "value" or "label" (the field named) equals value, or null. */
    public static SysDict getDict(String type, String field, String value) {
        // A field of "label" compares labels; any other field text, null included, compares
        // values. For example, getDict(t, "value", "2") returns the first entry of type t whose
        // value is "2". A null value never matches, and each call runs the type query again.
        for (SysDict dict : getDictList(type)) {
            String own = "label".equals(field) ? dict.getLabel() : dict.getValue();
            if (own != null && own.equals(value)) {
                return dict;
            }
        }
        return null;
    }

    public static SysProvince getProvince(String id) {
        return sysProvinceMapper.selectById(id);
    }

    public static SysCity getCity(String provinceId, String cityId) {
        return sysCityMapper.queryCity(provinceId, cityId);
    }

    public static SysPudt getSysPudt(String id) {
        return sysPudtMapper.selectById(id);
    }

    /** The top-level categories. */
    public static List<SysPudt> getSysPudtListA() {
        return sysPudtMapper.queryTopList();
    }

    public static JlSpreadConfig getJlSpreadConfig(String userType, String spreadType) {
        return jlSpreadConfigMapper.queryConfig(userType, spreadType);
    }

    /** The user's bound accounts, grouped by their platform. */
    public static Map<String, Object> getBindList(String userId) {
        Map<String, Object> par = new HashMap<String, Object>();
        par.put("userId", userId);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        // Rows are grouped under their "platform" entry turned to text, so a row without one lands
        // under "null". The LinkedHashMap keeps platforms in the order of their first row. For
        // example, rows with platforms A, B, A give {A: [row1, row3], B: [row2]}.
        for (Map<String, Object> bind : sysUserBindDao.queryBindAccount(par)) {
            ((List<Map<String, Object>>) result.computeIfAbsent(String.valueOf(bind.get("platform")),
                    key -> new ArrayList<Map<String, Object>>())).add(bind);
        }
        return result;
    }
}
