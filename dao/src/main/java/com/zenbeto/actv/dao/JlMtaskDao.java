/*
 * Persists a task and its related records (extra, service, limit, cost, attachments, questions,
 * messages, buyer link, service control) and runs the task list, detail and count queries. Each
 * table has a master and slave mapper pair: reads go to the slave mapper and writes to the master
 * one, except getBillNo and the attachment selectById, which read through master. The saveOrUpdate
 * overloads pick insert or update by whether the record's id is empty. The task and attachment get
 * a UUID, while the other records take the id the caller passes, so one bill number can key
 * several related rows.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlMtaskAttachMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskBuyerMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskCostMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskExtrMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskLimitMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskMsgMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskQuestionMapper;
import com.zenbeto.cmn.dao.mapper.JlMtaskSrvMapper;
import com.zenbeto.cmn.dao.mapper.JlSrvControlMapper;
import com.zenbeto.cmn.dao.mapper.SysBillNoMapper;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskBuyer;
import com.zenbeto.cmn.domain.JlMtaskCost;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskMsg;
import com.zenbeto.cmn.domain.JlMtaskQuestion;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlSrvControl;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class JlMtaskDao {
    /**
     * Every pair below follows the same split: slave fields serve selects, master fields serve
     * inserts, updates and deletes.
     */
    @Resource
    private JlMtaskMapper slaveJlMtaskMapper;
    @Resource
    private JlMtaskMapper masterJlMtaskMapper;

    @Resource
    private SysBillNoMapper slaveSysBillNoMapper;
    @Resource
    private SysBillNoMapper masterSysBillNoMapper;

    @Resource
    private JlMtaskExtrMapper slaveJlMtaskExtrMapper;
    @Resource
    private JlMtaskExtrMapper masterJlMtaskExtrMapper;
    @Resource
    private JlMtaskSrvMapper slaveJlMtaskSrvMapper;
    @Resource
    private JlMtaskSrvMapper masterJlMtaskSrvMapper;
    @Resource
    private JlMtaskAttachMapper slaveJlMtaskAttachMapper;
    @Resource
    private JlMtaskAttachMapper masterJlMtaskAttachMapper;
    @Resource
    private JlMtaskLimitMapper slaveJlMtaskLimitMapper;
    @Resource
    private JlMtaskLimitMapper masterJlMtaskLimitMapper;

    @Resource
    private JlMtaskQuestionMapper slaveJlMtaskQuestionMapper;
    @Resource
    private JlMtaskQuestionMapper masterJlMtaskQuestionMapper;

    @Resource
    private JlMtaskCostMapper slaveJlMtaskCostMapper;
    @Resource
    private JlMtaskCostMapper masterJlMtaskCostMapper;

    @Resource
    private JlMtaskBuyerMapper masterJlMtaskBuyerMapper;
    @Resource
    private JlMtaskBuyerMapper slaveJlMtaskBuyerMapper;

    @Resource
    private JlMtaskMsgMapper slaveJlMtaskMsgMapper;
    @Resource
    private JlMtaskMsgMapper masterJlMtaskMsgMapper;

    @Resource
    private JlSrvControlMapper slaveJlSrvControlMapper;
    @Resource
    private JlSrvControlMapper masterJlSrvControlMapper;
    
    
    
    /**
     * Returns each matching task as a column-to-value map; the keys of par are read by the
     * mapper's query, not checked here.
     */
    public List<Map<String, Object>> queryTaskList(Map<String, Object> par) {
        return slaveJlMtaskMapper.queryTaskList(par);
    }

    /**
     * Unlike the other reads, this goes through the master mapper; the keys of the returned map
     * are set by the mapper query.
     */
    public Map<String,Object> getBillNo(Map<String,Object> par){
        return masterSysBillNoMapper.getBillNo(par);
    }

    public JlMtask queryTaskById(String id){
        return slaveJlMtaskMapper.selectById(id);
    }

    /**
     * Looks up by task number instead of row id; attachments, questions and messages below are
     * queried and cleared by this same taskNo.
     */
    public JlMtask queryTaskByTaskNo(String taskNo){
        return slaveJlMtaskMapper.selectByTaskNo(taskNo);
    }

    /**
     * Returns the id in both branches, so a caller creating a task learns the generated UUID,
     * which is also set on the record. The update branch uses updateById, as do the extra,
     * service, limit and cost saves.
     */
    public String saveOrUpdate(JlMtask record){

        // StringUtils.isEmpty counts null and "" alike as a new record.
        if(StringUtils.isEmpty(record.getId())){
            record.setId(UuidUtil.uuid());
            masterJlMtaskMapper.insertSelective(record);
        }else{
            masterJlMtaskMapper.updateById(record);
        }
        return record.getId();
    }

    /**
     * Inserts as given without assigning an id, so the caller must set one first.
     */
    public int save(JlMtask record) {
        return masterJlMtaskMapper.insertSelective(record);
    }


    /**
     * Returns the row count rather than the id; the new UUID is still readable from record
     * afterwards. Updates use the selective variant.
     */
    public int saveOrUpdate(JlMtaskAttach record) {
        if (StringUtils.isEmpty(record.getId())) {
            record.setId(UuidUtil.uuid());
            return masterJlMtaskAttachMapper.insertSelective(record);
        }else{
            return masterJlMtaskAttachMapper.updateByIdSelective(record);
        }
    }

    public int save(JlMtaskAttach record) {
        return masterJlMtaskAttachMapper.insertSelective(record);
    }

    public JlMtaskExtr queryTaskExtrById(String id){
        return slaveJlMtaskExtrMapper.selectById(id);
    }


    /**
     * billNo is used only when extr has no id, becoming its key; on update it is ignored. For
     * example, an extr with id "" and billNo B inserts a row with id B. An extr with id X updates
     * row X whatever billNo is.
     */
    public int saveOrUpdate(JlMtaskExtr extr,String billNo){

        if(StringUtils.isEmpty(extr.getId())){
            extr.setId(billNo);
            return masterJlMtaskExtrMapper.insertSelective(extr);
        }else{
            return masterJlMtaskExtrMapper.updateById(extr);
        }
    }

    public int save(JlMtaskExtr extr) {
        return masterJlMtaskExtrMapper.insertSelective(extr);
    }

    public JlMtaskSrv queryTaskServiceById(String id){
        return slaveJlMtaskSrvMapper.selectById(id);
    }

    /**
     * Same id rule as the extra record: an empty id takes billNo, a present id updates that row.
     */
    public int saveOrUpdate(JlMtaskSrv srv,String billNo){

        if(StringUtils.isEmpty(srv.getId())){
            srv.setId(billNo);
            return masterJlMtaskSrvMapper.insertSelective(srv);
        }else{
            return masterJlMtaskSrvMapper.updateById(srv);
        }
    }

    public int save(JlMtaskSrv srv) {
        return masterJlMtaskSrvMapper.insertSelective(srv);
    }

    /**
     * Removes every attachment of the task number; running it before batchSave replaces the task's
     * attachments instead of adding to them.
     */
    public void deleteAttachByTaskNo(String taskNo){
        masterJlMtaskAttachMapper.deleteByTaskNo(taskNo);
    }

    /**
     * Inserts the whole list in one mapper call; no ids are assigned here, so each element needs
     * its own.
     */
    public void batchSave(List<JlMtaskAttach> list){
        masterJlMtaskAttachMapper.batchSave(list);
    }

    /**
     * Reads through the master mapper, unlike queryAttachByTaskNo, which uses the slave one.
     */
    public JlMtaskAttach selectById(String id){
        return masterJlMtaskAttachMapper.selectById(id);
    }

    /**
     * Same billNo-as-id rule as the extra and service saves.
     */
    public int saveOrUpdate(JlMtaskLimit limit,String billNo){
        if(StringUtils.isEmpty(limit.getId())){
            limit.setId(billNo);
            return masterJlMtaskLimitMapper.insertSelective(limit);
        }else{
            return masterJlMtaskLimitMapper.updateById(limit);
        }
    }

    public int save(JlMtaskLimit limit) {
        return masterJlMtaskLimitMapper.insertSelective(limit);
    }

    public JlMtaskLimit queryLimitById(String id) {
        return slaveJlMtaskLimitMapper.selectById(id);
    }

    /**
     * Clears all questions of the task number; saveQues only inserts, so calling this first
     * replaces the question set.
     */
    public void deleteQuestionByTaskNo(String taskNo){
        masterJlMtaskQuestionMapper.deleteQuestionByTaskNo(taskNo);
    }

    public void saveQues(List<JlMtaskQuestion> ls){
        masterJlMtaskQuestionMapper.batchSave(ls);
    }

    public List<JlMtaskAttach> queryAttachByTaskNo(String taskNo){
        return slaveJlMtaskAttachMapper.queryAttachByTaskNo(taskNo);
    }

    /**
     * The caller-supplied key is named id here but behaves like billNo: it is used only on insert.
     */
    public int saveOrUpdate(JlMtaskCost record,String id) {
        if (StringUtils.isEmpty(record.getId())) {
            record.setId(id);
            return masterJlMtaskCostMapper.insertSelective(record);
        }else{
            return masterJlMtaskCostMapper.updateById(record);
        }
    }

    public int save(JlMtaskCost record) {
        return masterJlMtaskCostMapper.insertSelective(record);
    }

    public void deleteCostById(String id) {
        masterJlMtaskCostMapper.deleteById(id);
    }

    public JlMtaskCost queryCostById(String id) {
        return slaveJlMtaskCostMapper.selectById(id);
    }

    /**
     * Returns the detail for one task row id as a column-to-value map.
     */
    public Map<String, Object> queryTaskDtl(String id) {
        return slaveJlMtaskMapper.queryTaskDtl(id);
    }

    public List<JlMtaskQuestion> queryQueByTaskNo(String taskNo) {
        return slaveJlMtaskQuestionMapper.queryQueByTaskNo(taskNo);
    }

    public List<JlMtaskMsg> queryMsgByTaskNo(String taskNo) {
        return slaveJlMtaskMsgMapper.queryMsgByTaskNo(taskNo);
    }

    /**
     * Two message queries by the same task number sit side by side; which rows each returns, and
     * in what order, is set by its mapper query.
     */
    public List<JlMtaskMsg> queryMsgByTaskNoNew(String taskNo) {
        return slaveJlMtaskMsgMapper.queryMsgByTaskNoNew(taskNo);
    }

    public Map<String, Object> queryTaskInfo(Map<String, Object> par) {
        return slaveJlMtaskMapper.queryTaskInfo(par);
    }

    public Map<String, Object> queryTaskNum(Map<String, Object> par) {
        return slaveJlMtaskMapper.queryTaskNum(par);
    }

    public Map<String, Object> queryFirstTaskInfo(Map<String, Object> par) {
        return slaveJlMtaskMapper.queryFirstTaskInfo(par);
    }

    /**
     * Uses the plain insert rather than insertSelective and assigns no id, so attach must carry
     * its id already.
     */
    public void saveTaskAttach(JlMtaskAttach attach) {
        masterJlMtaskAttachMapper.insert(attach);
    }

    /**
     * id is the key used when buyerTask has none; updates go through the selective variant.
     */
    public int saveOrUpdate(JlMtaskBuyer buyerTask,String id) {
        if (StringUtils.isEmpty(buyerTask.getId())) {
            buyerTask.setId(id);
            return masterJlMtaskBuyerMapper.insertSelective(buyerTask);
        }else{
            return masterJlMtaskBuyerMapper.updateByIdSelective(buyerTask);
        }
    }

    public JlMtaskBuyer queryTaskBuyerById(String id) {
        return slaveJlMtaskBuyerMapper.selectById(id);
    }

    /**
     * Raw Map return; its fields come from the mapper query for the userId and mainTaskType pair.
     */
    public Map selBuyerMtaskStatus(String userId,String mainTaskType){
        return slaveJlMtaskMapper.selBuyerMtaskStatus(userId,mainTaskType);
    }

    public List selBuyShowTaskList(Map<String, Object> map){
        return slaveJlMtaskMapper.selBuyShowTaskList(map);
    }

    public Map<String, Object> buyShowTaskInfo(String id){
        return slaveJlMtaskMapper.buyShowTaskInfo(id);
    }

    public List buyShowOrderList(Map<String, Object> map){
        return slaveJlMtaskMapper.buyShowOrderList(map);
    }

    public Map<String, Object> querySecondTaskInfo(Map<String, Object> par) {
        return slaveJlMtaskMapper.querySecondTaskInfo(par);
    }

    public Map<String, Object> queryThridTaskInfo(Map<String, Object> par) {
        return slaveJlMtaskMapper.queryThridTaskInfo(par);
    }

    public Map<String, Object> queryFourthTaskInfo(Map<String, Object> par) {
        return slaveJlMtaskMapper.queryFourthTaskInfo(par);
    }

    public Map<String, Object> queryTaskData(Map<String, Object> par) {
        return slaveJlMtaskMapper.queryTaskData(par);
    }

    public List<Map<String,Object>> queryTaskDataList(Map<String, Object> par) {
        return slaveJlMtaskMapper.queryTaskDataList(par);
    }

    /**
     * Issues a delete for the main task row only; the extra, service, limit, cost and buyer rows
     * have their own delete methods.
     */
    public void deleteTaskById(String id) {
        masterJlMtaskMapper.deleteById(id);
    }

    public void deleteTaskExtrById(String id) {
        masterJlMtaskExtrMapper.deleteById(id);
    }

    public void deleteTaskSrvById(String id) {
        masterJlMtaskSrvMapper.deleteById(id);
    }

    public void deleteTaskLimitById(String id) {
        masterJlMtaskLimitMapper.deleteById(id);
    }

    public Map<String, Object> selSecBuyerTaskInfo(Map<String, Object> par) {
        return slaveJlMtaskMapper.selSecBuyerTaskInfo(par);
    }

    public Map<String, Object> selThridBuyerTaskInfo(Map<String, Object> par) {
        return slaveJlMtaskMapper.selThridBuyerTaskInfo(par);
    }

    public void delTaskBuyerById(String id) {
        masterJlMtaskBuyerMapper.deleteById(id);
    }

    public Map<String, Object> queryTaskInfoByTaskNo(String taskNo) {
        return slaveJlMtaskMapper.queryTaskInfoByTaskNo(taskNo);
    }

    /**
     * Clears all messages of the task number; saveMsg only inserts, so calling this first replaces
     * the message set.
     */
    public void deleteMsgByTaskNo(String taskNo) {
        masterJlMtaskMsgMapper.deleteByTaskNo(taskNo);
    }

    public void saveMsg(List<JlMtaskMsg> ls){
        masterJlMtaskMsgMapper.batchSave(ls);
    }

    /**
     * updateMsg and updateQue change one row by id through the selective update, without the
     * delete-and-reinsert of the batch saves.
     */
    public int updateMsg(JlMtaskMsg ms){
        return masterJlMtaskMsgMapper.updateByIdSelective(ms);
    }
    public int updateQue(JlMtaskQuestion q){
        return masterJlMtaskQuestionMapper.updateByIdSelective(q);
    }

    /**
     * The parameter is named billNo but is matched against the row id, the same key saveOrUpdate
     * assigns from billNo on insert.
     */
    public JlSrvControl querySrvControlById(String billNo) {
        return slaveJlSrvControlMapper.selectById(billNo);
    }

    /**
     * Same caller-supplied key rule as the other billNo saves, with a selective update for
     * existing rows.
     */
    public int saveOrUpdate(JlSrvControl record,String billNo) {
        if (StringUtils.isEmpty(record.getId())) {
            record.setId(billNo);
            return masterJlSrvControlMapper.insertSelective(record);
        }else{
            return masterJlSrvControlMapper.updateByIdSelective(record);
        }
    }
}
