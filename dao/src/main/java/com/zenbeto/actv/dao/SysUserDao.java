/*
 * Gives callers one place to read and write user records, user attributes, receive and asset rows,
 * bank cards, background users and rights settings by handing each call to an injected mapper.
 * Each entity has slave-named and master-named mapper fields. Most lookups use the slave one,
 * while every update and the locking asset read use the master one. No state is kept besides the
 * injected mappers, and no method adds logic beyond choosing the mapper.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlRightsSettingsMapper;
import com.zenbeto.cmn.dao.mapper.SysBgUserMapper;
import com.zenbeto.cmn.dao.mapper.SysUserAssetsMapper;
import com.zenbeto.cmn.dao.mapper.SysUserAttrMapper;
import com.zenbeto.cmn.dao.mapper.SysUserCardMapper;
import com.zenbeto.cmn.dao.mapper.SysUserMapper;
import com.zenbeto.cmn.dao.mapper.SysUserReceiveMapper;
import com.zenbeto.cmn.domain.JlRightsSettings;
import com.zenbeto.cmn.domain.SysBgUser;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.domain.SysUserAttr;
import com.zenbeto.cmn.domain.SysUserCard;
import com.zenbeto.cmn.domain.SysUserReceive;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 用户信息 DAO
 *
 */
@Repository
public class SysUserDao {
    @Resource
    private SysUserMapper slaveSysUserMapper;
    @Resource
    private SysUserMapper masterSysUserMapper;
    @Resource
    private SysUserReceiveMapper slaveSysUserReceiveMapper;
    @Resource
    private SysUserReceiveMapper masterSysUserReceiveMapper;
    @Resource
    private SysUserAssetsMapper slaveSysUserAssetsMapper;
    @Resource
    private SysUserAssetsMapper masterSysUserAssetsMapper;
    @Resource
    private SysUserAttrMapper slaveSysUserAttrMapper;
    @Resource
    private SysUserAttrMapper masterSysUserAttrMapper;
    @Resource
    private SysUserCardMapper slaveSysUserCardMapper;
    @Resource
    private SysBgUserMapper masterSysBgUserMapper;
    @Resource
    private SysBgUserMapper slaveSysBgUserMapper;
    @Resource
    private JlRightsSettingsMapper slaveJlRightsSettingsMapper;
    @Resource
    private JlRightsSettingsMapper masterJlRightsSettingsMapper;

    public SysUser querySysUserById(String id){
        return slaveSysUserMapper.selectById(id);
    }

    public SysUserAttr querySysUserAttrById(String id){
        return slaveSysUserAttrMapper.selectById(id);
    }

    public JlRightsSettings findByRights(String buyerId){
        return slaveJlRightsSettingsMapper.findByRights(buyerId);
    }

    /**
     * Unlike the other plain lookups, this one reads through the master mapper.
     */
    public SysUserReceive querySysUserReceiveById(String id){
        return masterSysUserReceiveMapper.selectById(id);
    }

    public SysUserAssets queryUserAssetsById(String id){
        return slaveSysUserAssetsMapper.selectById(id);
    }

    /** As queryUserAssetsById, locking the row until the transaction ends, for a read-modify-write of the balance. */
    public SysUserAssets queryUserAssetsByIdForUpdate(String id){
        return masterSysUserAssetsMapper.selectByIdForUpdate(id);
    }

    /**
     * Passes the mapper's integer result back unchanged, unlike updateSysUser.
     */
    public int updateAssets(SysUserAssets assets) {
        return masterSysUserAssetsMapper.updateByIdSelective(assets);
    }

    public int updateReceive(SysUserReceive receive) {
        return masterSysUserReceiveMapper.updateByIdSelective(receive);
    }

    /**
     * All three arguments go as filters to a single-card lookup through the slave mapper.
     */
    public SysUserCard sellerByBank(String userId, String bindType, String status) {
        return slaveSysUserCardMapper.sellerByBank(userId, bindType, status);
    };

    /**
     * Discards the mapper's result, so callers cannot tell from this method whether a row changed.
     */
    public void updateSysUser(SysUser user) {
        masterSysUserMapper.updateByIdSelective(user);
    }

    public SysBgUser querySysBgUserById(String id) {
        return slaveSysBgUserMapper.selectById(id);
    }
}
