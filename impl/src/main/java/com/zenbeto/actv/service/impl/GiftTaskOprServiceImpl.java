/*
 * Serves the merchant-side review of task operations: a paged list, a detail view that builds an
 * ordered progress timeline, screenshot or text documents for each timeline step, and the state
 * changes for shipping, refunding, cancelling, blacklisting and remarks. queryTaskOprDtl tags each
 * timeline row with an oprStatus code, and the client passes that code back as orderStatus to
 * queryDetail to fetch that step's documents. sendGoods moves an operation from status "2" to "3",
 * returnMoney moves it from "4" to "5", and cancelOpr moves it from "1" to "6". returnMoney also
 * credits the buyer's assets and writes funds-detail rows, then may pay the buyer's promoter and
 * upgrade the buyer's spokesman type. The injected DAOs are the only state the methods share.
 */
package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.GeneralizeDetailDao;
import com.zenbeto.actv.dao.GeneralizeListDao;
import com.zenbeto.actv.dao.JlBlacklistDao;
import com.zenbeto.actv.dao.JlFundsDetailDao;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.JlMtaskOrderOprDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.GiftTaskOprService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlBlacklist;
import com.zenbeto.cmn.domain.JlBrowseShop;
import com.zenbeto.cmn.domain.JlCompGoods;
import com.zenbeto.cmn.domain.JlDesignGoods;
import com.zenbeto.cmn.domain.JlGeneralizeList;
import com.zenbeto.cmn.domain.JlGoodsEval;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderDetail;
import com.zenbeto.cmn.domain.JlMtaskOrderOpr;
import com.zenbeto.cmn.domain.JlPayOrder;
import com.zenbeto.cmn.domain.JlSpreadConfig;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.cmn.domain.SysUser;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 任务审核业务实现类
 */
public class GiftTaskOprServiceImpl implements GiftTaskOprService {
	
	/**
	 * 任务操作dao
	 */
	@Resource
	private JlMtaskOrderOprDao oprDao;
	
	/**
	 * 系统用户dao
	 */
	@Resource
	private SysUserDao sysUserDao;
	
	/**
	 * 用户资金明细dao
	 */
	@Resource
	private JlFundsDetailDao fundsDetailDao;
	
	/**
	 * 黑名单dao
	 */
	@Resource
	private JlBlacklistDao blacklistDao;
	
	/**
	 * 订单dao
	 */
	@Resource
	private JlMtaskOrderDao orderDao;
	
	/**
	 * 任务dao
	 */
	@Resource
	private JlMtaskDao jlMtaskDao;
	
	/**
	 * 会员推广dao
	 */
	@Resource
	private GeneralizeListDao generListDao;
	
	/**
	 * 推广分佣明细dao
	 */
	@Resource
	private GeneralizeDetailDao generDtlDao;
	
	/**
	 * 查询审核列表
	 * @param par 查询参数
					pageNo 页码
					pageSize 每页记录数
					keyWords 关键字
					status 状态
					sellerNo 商家编号
					sendDate 交易时间
					source 产品类别
					userId 用户id
	 * @return 审核列表
	 */
	public MtopResult queryTaskOprList(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<String, Object>();
		// pageSize and pageNo are unboxed by startPage, so a request missing either key fails with
		// a NullPointerException.
		Integer pageSize = (Integer)par.get("pageSize");
		Integer pageNo = (Integer)par.get("pageNo");
		// startPage with count=true applies only to the next mapper query, so it must come
		// immediately before queryOprList; that query is then limited to one page, and a count of
		// all matching rows is also run.
		Page page = PageHelper.startPage(pageNo, pageSize, true);
		List<Map<String, Object>> list = oprDao.queryOprList(par);
		result.put("list", list);
		// getTotal is the row count across all pages, not the size of the list returned for this
		// page.
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}
	
	/**
	 * 查询审核详情
	 * @param par 查询参数
				id 审核id
	 * @return 审核详情
	 */
	public MtopResult queryTaskOprDtl(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<String, Object>();
		String id = (String)par.get("id");
		// Assumes the id exists; the fields read from oprInfo below fail on a null map.
		Map<String, Object> oprInfo = oprDao.queryOprDtl(id);
		result.put("oprInfo", oprInfo);
		
		String mainTaskType = (String)oprInfo.get("mainTaskType");
		String taskType = (String)oprInfo.get("taskType");
		String platform = (String)oprInfo.get("platform");
		List<SysDict> statusList = SysCacheUtils.getDictList("opr_status");
		List<SysDict> ls = new ArrayList<SysDict>();
		for (SysDict dict : statusList) {
			// For main task type MIAN_TASK_TYPE_1, only opr_status entries with values "1", "4"
			// and "5" are offered; other types get the whole dictionary list.
			if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
				String vlue = dict.getValue();
				if (!"1".equals(vlue) &&
					!"4".equals(vlue) && 
					!"5".equals(vlue) ) {
					continue;
				}
				ls.add(dict);
			} else {
				ls.add(dict);
			}
		}
		result.put("statusList", ls);
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// status, oprStatus and isShow are reused from one timeline row to the next, so each step
		// must reset or overwrite them; the order of the blocks below decides which values carry
		// over.
		String status = "";
		String oprStatus = "";
		String isShow = "";
		//返回opr_process字典列表
		List<SysDict> oprList = SysCacheUtils.getDictList("opr_process");
		//领取时间
		SysDict dict = oprList.get(0);
		JlMtaskOrderOpr opr = oprDao.queryOprById(id);
		Date receiveDate = opr.getReceiveDate();
		// The receive row is always marked "完成"; oprStatus and isShow are still empty here, so the
		// row opens no document.
		Map<String, Object> res = getRetMap(dict.getLabel(), receiveDate, "完成", oprStatus, isShow);
		list.add(res);
		
		// For taskType "5", a design-goods row with oprStatus "10" is added only when a design
		// record exists; queryDetail's "10" branch shows its photos.
		if ("5".equals(taskType)) {
			dict = oprList.get(13);
			JlDesignGoods design = oprDao.queryDesignGoodsById(id);
			Date designDate = null;
			if (design != null) {
				designDate = design.getCreateDate();
				if (designDate != null) {
					status = "完成";
					isShow = "1";
				}
				oprStatus = "10";
				res = getRetMap(dict.getLabel(), designDate, status, oprStatus, isShow);
				list.add(res);
			}
		}
		//搜索截图、收藏截图
		if (!"1".equals(taskType) && !"6".equals(taskType)) {
			status = "";
			isShow = "";
			dict = oprList.get(1);
			
			JlCompGoods comp = oprDao.queryCompGoodsById(id);
			Date compDate = null;
			if (comp != null) {
				compDate = comp.getCreateDate();
				if (compDate != null) {
					status = "完成";
					isShow = "1";
				}
			}
			oprStatus = "0";
			res = getRetMap(dict.getLabel(), compDate, status, oprStatus, isShow);
			list.add(res);
		}
		//浏览加购等
		dict = oprList.get(2);
		JlBrowseShop browse = oprDao.queryBrowseById(id);
		status = "";
		isShow = "";
		Date browseDate = null;
		if (browse != null) {
			browseDate = browse.getCreateDate();
			if (browseDate != null) {
				isShow = "1";
				status = "完成";
			}
		}
		oprStatus = "";
		// The browse row passes "" for isShow directly, so it is never clickable, while the isShow
		// computed here carries into the next row.
		res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
		list.add(res);
		
		//浏览截图
		dict = oprList.get(3);
		// Reuses browseDate, status and isShow from the browse step; oprStatus "1" selects
		// queryDetail's header, cart and random-photo list.
		oprStatus = "1";
		res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
		list.add(res);
		
		//客服聊天截图
		dict = oprList.get(4);
		String chatPhoto = browse == null ? null : browse.getChatPhoto();
		// The chat row appears only when a chat photo was uploaded, and it still shares the browse
		// step's date and status.
		if (StringUtils.isNotEmpty(chatPhoto)) {
			oprStatus = "2";
			res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
			list.add(res);
		}
		
		//客服深聊截图
		dict = oprList.get(5);
		isShow = "";
		String depthFlag = browse == null ? null : browse.getDepthFlag();
		// Depth-chat rows always get an empty isShow; oprStatus "3" makes queryDetail return
		// question and answer text instead of photos.
		if ("1".equals(depthFlag)) {
			oprStatus = "3";
			res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
			list.add(res);
		}
		
		//问大家截图
		dict = oprList.get(6);
		// The pay order is loaded once and feeds the question, share and pay rows; if it is
		// missing, payDate stays null and those rows show no time.
		JlPayOrder pay = oprDao.queryPayOrderById(id);
		Date payDate = null;
		status = "";
		isShow = "";
		if (pay != null) {
			payDate = pay.getCreateDate();
			//不是V任务和刷奖励，显示问大家截图
		    if ((!"7".equals(platform)) && (!"8".equals(platform))) {
		    	String quesFlag = pay.getQuesFlag();
			    // quesFlag must be non-empty and not "0" for the question row to appear.
			    if (!"0".equals(quesFlag) && StringUtils.isNotEmpty(quesFlag)) {
					oprStatus = "4";
					if (payDate != null) {
						status = "完成";
						isShow = "1";
					}
					res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
					list.add(res);
			    }
		    }
			
		    String shareType = pay.getShareType();
		    // The share row (dictionary index 7, oprStatus "9") does not depend on platform, and
		    // is added whenever shareType is non-empty and not "0".
		    if (!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
		    	//分享截图
				oprStatus = "9";
				if (payDate != null) {
					status = "完成";
					isShow = "1";
				}
				dict = oprList.get(7);
				
				res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
				list.add(res);
		    }
		}
		
		// The pay, logistics and evaluation rows appear only when the main task type is not
		// MIAN_TASK_TYPE_1. Status here may already hold "完成" from the question or share rows,
		// which used the same payDate.
		if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
			//下单支付截图
			dict = oprList.get(8);
			oprStatus = "5";
			if (payDate != null) {
				status = "完成";
				isShow = "1";
			}
			res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
			list.add(res);
			
			//物流截图
			dict = oprList.get(9);
			status = "";
			isShow = "";
			Date sendDate = opr.getSendGoodsDate();
			// Logistics counts as done once sendGoods has set sendGoodsDate; otherwise status "2"
			// (the status sendGoods requires) is shown as "待发货". isShow stays empty, so the row
			// opens no document.
			if (sendDate != null) {
				status = "完成";
			} else {
				String orderStatus = opr.getStatus();
				if ("2".equals(orderStatus)) {
					status = "待发货";
				}
			}
			oprStatus = "6";
			res = getRetMap(dict.getLabel(), sendDate, status, oprStatus, isShow);
			list.add(res);
			
			//好评截图
			dict = oprList.get(10);
			JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
			status = "";
			isShow = "";
			Date evalDate = null;
			// oprStatus "7" makes queryDetail show the express-sign and evaluation photos for this
			// step.
			if (eval != null) {
				evalDate = eval.getEvalDate();
				if (evalDate != null) {
					status = "完成";
					isShow = "1";
				}
			}
			oprStatus = "7";
			res = getRetMap(dict.getLabel(), evalDate, status, oprStatus, isShow);
			list.add(res);
		}
		
		//返款截图
		dict = oprList.get(11);
		status = "";
		isShow = "";
		Date finishDate = opr.getFinishDate();
		// Refund counts as done when returnMoney has set finishDate; otherwise status "4" (the
		// status returnMoney requires) is shown as "待返款".
		if (finishDate != null) {
			status = "完成";
		} else {
			String orderStatus = opr.getStatus();
			if ("4".equals(orderStatus)) {
				status = "待返款";
			}
		}
		oprStatus = "8";
		res = getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
		list.add(res);
		
		//完成时间
		dict = oprList.get(12);
		// The final row reuses finishDate; isShow is still "" from the refund step.
		if (finishDate != null) {
			status = "完成";
		} else {
			status = "";
		}
		oprStatus = "";
		res = getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
		list.add(res);
		result.put("oprList", list);
		return MtopResult.of(result);
	}

	/**
	 * 组装返回流程
	 * @param process 流程
	 * @param date 时间
	 * @param status 状态
	 * @param oprStatus 操作类型
	 * @param isShow 是否显示
	 * @return 流程信息
	 */
	private Map<String, Object> getRetMap(String process, Date date, String status, String oprStatus, String isShow) {
		// Builds one timeline row; a null date becomes an empty string, so the client gets a
		// "time" key on every row.
		Map<String, Object> res = new HashMap<String, Object>();
		res.put("process", process);
		res.put("status", status);
		res.put("oprStatus", oprStatus);
		res.put("isShow", isShow);
		if (date != null) {
			res.put("time", date);
		} else {
			res.put("time", "");
		}
		
		return res;
	}
	
	/**
	 * 发货
	 * @param par 发货参数
					ids [
						{id,version}
					]
	 * @return 发货结果
	 */
	@Transactional
	public MtopResult sendGoods(Map<String, Object> par) {
		try {
			// ids is a JSON array string of {id, version} objects, which is parsed here into maps.
			String ids = (String)par.get("ids");
			
			List<Map> list = JSON.parseArray(ids, Map.class);
			for(int i=0;i<list.size(); i++) {
				Map<String, Object> map = list.get(i);
				String id = (String)map.get("id");
				Integer version = (Integer)map.get("version");
				JlMtaskOrderOpr opr = oprDao.queryOprById(id);
				// Each operation must still be in status "2". Because the transaction is marked
				// rollback-only, items already updated earlier in the batch are undone too, so the
				// batch succeeds or fails as a whole.
				if (!"2".equals(opr.getStatus())) {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_UNSEND.getMsg(), ExceptionMsgEnum.ORDER_STATUS_IS_NOT_UNSEND.getCode());
				}
				// The client's version is copied onto the loaded row so that updateOpr can match
				// on it; an update count of 0 is reported as a stale page (PAGE_OUTTIME).
				opr.setVersion(version);
				opr.setStatus("3");
				opr.setSendGoodsDate(new Date());
				
				int c = oprDao.updateOpr(opr);
				if (c == 0) {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return MtopResult.of(ExceptionMsgEnum.PAGE_OUTTIME.getMsg(), ExceptionMsgEnum.PAGE_OUTTIME.getCode());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return MtopResult.of(ExceptionMsgEnum.SYS_EXCEPTION.getMsg(), ExceptionMsgEnum.SYS_EXCEPTION.getCode());
		}
		
		return MtopResult.SUCCESS;
	}

	/**
	 * 返款
	 * @param par 返款参数
					ids [{id,version},{},{}]
					userId 操作用户id
	 * @return 返款结果
	 */
	@Transactional
	public MtopResult returnMoney(Map<String, Object> par) {
		// Unlike sendGoods there is no catch block, so runtime exceptions propagate and trigger
		// Spring's default rollback of the whole batch.
		String ids = (String)par.get("ids");
		String userId = (String)par.get("userId");
		List<Map> list = JSON.parseArray(ids, Map.class);
		for(int i=0;i<list.size(); i++) {
			Map<String, Object> map = list.get(i);
			String id = (String)map.get("id");
			Integer version = (Integer)map.get("version");
			JlMtaskOrderOpr opr = oprDao.queryOprById(id);
			// Requires status "4"; success sets status "5" and finishDate, which queryTaskOprDtl
			// reads to mark the refund row done.
			if (!"4".equals(opr.getStatus())) {
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_UNRETURN.getMsg(), ExceptionMsgEnum.ORDER_STATUS_IS_NOT_UNRETURN.getCode());
			}
			opr.setVersion(version);
			opr.setStatus("5");
			opr.setFinishDate(new Date());
			
			int c = oprDao.updateOpr(opr);
			if (c == 0) {
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				return MtopResult.of(ExceptionMsgEnum.PAGE_OUTTIME.getMsg(), ExceptionMsgEnum.PAGE_OUTTIME.getCode());
			}
			
			//返款资金明细
			//买手本金返还
			String taskNo = opr.getTaskNo();
			JlPayOrder payInfo = oprDao.queryPayOrderById(id);
			// The pay order's actual amount is the buyer's principal. Example: balance 100,
			// totalAmt 500 and actualAmt 50 give balance 150 and totalAmt 550, and the
			// funds-detail row records 50 with a resulting balance of 150.
			BigDecimal actualAmt = payInfo.getActualAmt();
			String buyerId = opr.getBuyerId();
			
			SysUser buyer = sysUserDao.querySysUserById(buyerId);
			SysUserAssets buyerAssets = sysUserDao.queryUserAssetsById(buyerId);
			BigDecimal totalAmt = buyerAssets.getTotalAmt();
			BigDecimal balance = buyerAssets.getBalance();
			
			// Null asset fields are treated as zero so the additions below do not fail.
			if (totalAmt == null) {
				totalAmt = BigDecimal.ZERO;
			}
			
			if (balance == null) {
				balance = BigDecimal.ZERO;
			}
			totalAmt = totalAmt.add(actualAmt);
			balance = balance.add(actualAmt);
			
			buyerAssets.setBalance(balance);
			buyerAssets.setTotalAmt(totalAmt);
			
			String content = "买家完成任务返还本金，任务单号(_)".replace("_", opr.getTaskNo());
			fundsDetailDao.addFundsDtl(buyerId, buyer.getUserType(), actualAmt, balance, content, "0", "8", "1", "商家返款", id, buyer.getAgentId(), userId);
			
			//返佣
			
			BigDecimal brokerage = opr.getBrokerage();
			BigDecimal buyerBrokerage = buyerAssets.getBrokerage();
			if (buyerBrokerage == null) {
				buyerBrokerage = BigDecimal.ZERO;
			}
			buyerBrokerage = buyerBrokerage.add(brokerage);
			
			totalAmt = totalAmt.add(brokerage);
			balance = balance.add(brokerage);
			
			buyerAssets.setBalance(balance);
			buyerAssets.setTotalAmt(totalAmt);
			buyerAssets.setBrokerage(buyerBrokerage);
			
			try {
				// Each sleep holds the open transaction for one second, so every refunded item
				// adds about two seconds to the request.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			content = "买家完成任务赚取佣金，任务单号(_)".replace("_", opr.getTaskNo());
			fundsDetailDao.addFundsDtl(buyerId, buyer.getUserType(), brokerage, balance, content, "0", "9", "1", "商家返款", id, buyer.getAgentId(), userId);
			
			//问大家加投加奖
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			BigDecimal addBonus = opr.getBrokerageAdd();
			// The extra bonus is credited only when positive, and only to balance and totalAmt,
			// not to the brokerage field. With addBonus 2 the example reaches balance 157.
			if (addBonus != null && addBonus.signum() > 0) {
				totalAmt = totalAmt.add(addBonus);
				balance = balance.add(addBonus);
				buyerAssets.setBalance(balance);
				buyerAssets.setTotalAmt(totalAmt);
				
				
				
				content = "买家完成任务，获得任务额外加赏。任务单号(_)".replace("_", taskNo);
				fundsDetailDao.addFundsDtl(buyerId, buyer.getUserType(), addBonus, balance, content, "0", "9", "1", "商家返款", id, buyer.getAgentId(), userId);
			}
			// The principal, commission and bonus changes are kept in memory on buyerAssets and
			// saved together in this single update.
			sysUserDao.updateAssets(buyerAssets);
			
			//获取主任务类型，只要任务类型不是1的，就进行推广操作
			Map<String, Object> info = jlMtaskDao.queryTaskInfoByTaskNo(taskNo);
			String mainTaskType = (String)info.get("mainTaskType");
			
			if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
				//查询是否有推广人，如果存在，进行推广操作
				JlGeneralizeList generList = generListDao.selectByUserId(buyerId);
				if (generList != null) {
					//有效期
					Date validDate = generList.getValidDate();
					Date auditDate = (Date)info.get("auditDate");
					long day = DateHelper.getDayInterval(auditDate, validDate);
					// The promoter is paid only when DateHelper.getDayInterval(auditDate,
					// validDate) is not negative.
					if (day >= 0) {
						//作为推广人
						String generUserId = generList.getGenerUserId();
						SysUser generUser = sysUserDao.querySysUserById(generUserId);
						SysUserAssets generAssets = sysUserDao.queryUserAssetsById(generUserId);
						BigDecimal generBalance = generAssets.getBalance();
						if (generBalance == null) {
							generBalance = BigDecimal.ZERO;
						}
						BigDecimal generTotalAmt = generAssets.getTotalAmt();
						if (generTotalAmt == null) {
							generTotalAmt = BigDecimal.ZERO;
						}
						BigDecimal generBorkerage = generAssets.getBrokerage();
						if (generBorkerage == null) {
							generBorkerage = BigDecimal.ZERO;
						}
						
						//首单奖励
						Map<String, String> params = new HashMap<String, String>();
						params.put("buyerId", buyerId);
						
						params.put("type", "0");
						
						// The first-order check uses type "0": the buyer is first only if
						// queryOrderOprCount returns 0 for these parameters.
						if (isFirstOrder(params)) {
							// The first-order reward is a fixed amount from spread config ("1",
							// "2"). It is added to the promoter's balance, totalAmt and brokerage,
							// and also to the promotion record's brokerageFee.
							JlSpreadConfig config = SysCacheUtils.getJlSpreadConfig("1", "2");
							
							BigDecimal reward = config.getAmt();
							generBalance = generBalance.add(reward);
							generTotalAmt = generTotalAmt.add(reward);
							generBorkerage = generBorkerage.add(reward);
							
							generAssets.setBalance(generBalance);
							generAssets.setTotalAmt(generTotalAmt);
							generAssets.setBrokerage(generBorkerage);
							
							content = "粉丝(1_)完成首单任务(2_)，获得奖励3_元"
								.replace("1_", buyer.getUserCode())
								.replace("2_", opr.getOprNo())
								.replace("3_", reward+"");
							// The same content text is passed as both the description and the
							// later text argument of the funds-detail row.
							fundsDetailDao.addFundsDtl(generUserId, generUser.getUserType(), reward, generAssets.getBalance(), content, "0", "6", "1", content, id, generUser.getAgentId(), userId);
						
							//更新推广表的brokerage_fee字段
							BigDecimal brokerageFee = generList.getBrokerageFee();
							if (brokerageFee == null) {
								brokerageFee = BigDecimal.ZERO;
							}
							brokerageFee = brokerageFee.add(reward);
							generList.setBrokerageFee(brokerageFee);
							// The promotion record is saved here and saved again after the order
							// reward, so the second save carries both amounts.
							generListDao.updateSelective(generList);
							
							//新增推广分佣明细
							generDtlDao.addGeneralizeDetail(buyerId, buyer.getUserType(), generUserId, buyer.getQq(), buyer.getMobile(), generList.getGeneralizeDate(), reward, content, userId, "", new Date(), "1", opr.getId());
						}
						
						//订单奖励
						//查询奖励配置表
						JlSpreadConfig config = SysCacheUtils.getJlSpreadConfig("1", "3");
						Integer rate = config.getRate();
						float rateF = rate.intValue();
						BigDecimal genBrokerage = brokerage.multiply(new BigDecimal(String.valueOf(rateF/100))).setScale(2, BigDecimal.ROUND_HALF_UP);
						generBalance = generBalance.add(genBrokerage);
						generTotalAmt = generTotalAmt.add(genBrokerage);
						generBorkerage = generBorkerage.add(genBrokerage);
						
						generAssets.setBalance(generBalance);
						generAssets.setTotalAmt(generTotalAmt);
						generAssets.setBrokerage(generBorkerage);
						
						// One save stores the promoter's assets, including the first-order reward
						// added above when it applied.
						sysUserDao.updateAssets(generAssets);
						
						content = "粉丝(1_)完成订单(2_)，获得奖励3_元"
								.replace("1_", buyer.getUserCode())
								.replace("2_", opr.getOprNo())
								.replace("3_", genBrokerage+"");
						fundsDetailDao.addFundsDtl(generUserId, generUser.getUserType(), genBrokerage, generAssets.getBalance(), content, "0", "5", "1", content, id, generUser.getAgentId(), userId);
						
						//更新推广表的brokerage_fee字段
						BigDecimal brokerageFee = generList.getBrokerageFee();
						if (brokerageFee == null) {
							brokerageFee = BigDecimal.ZERO;
						}
						brokerageFee = brokerageFee.add(genBrokerage);
						generList.setBrokerageFee(brokerageFee);
						generListDao.updateSelective(generList);
						
						//新增推广分佣明细
						generDtlDao.addGeneralizeDetail(buyerId, buyer.getUserType(), generUserId, buyer.getQq(), buyer.getMobile(), generList.getGeneralizeDate(), genBrokerage, content, userId, "",
								new Date(), "3", opr.getId());
					}
				}
				
			}
			
			//普通用户非首单时，升级为代言人
			Map<String, String> params = new HashMap<String, String>();
			params.put("buyerId", buyerId);
			// Only buyers whose spokesmanType is "0" or empty are checked. The count uses type "2"
			// for main task type MIAN_TASK_TYPE_1 and "1" otherwise, and any earlier operation
			// sets spokesmanType to "1". The user row is saved even when nothing changed.
			if ("0".equals(buyer.getSpokesmanType()) || StringUtils.isEmpty(buyer.getSpokesmanType())) {
				//0.文章 1.问大家 2.返现 3.分享 4.杂货铺
				if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
					params.put("type", "2");
					if (!isFirstOrder(params)) {
						buyer.setSpokesmanType("1");
					}
				} else {
					params.put("type", "1");
					if (!isFirstOrder(params)) {
						buyer.setSpokesmanType("1");
					}
				}
				sysUserDao.updateSysUser(buyer);
			}
			
		}
		return MtopResult.SUCCESS;
	}
	
	/**
	 * 判断是否首单
	 * @param par 参数
					buyerId 买手id
					type 类型
	 * @return 是否首单
	 */
	private boolean isFirstOrder(Map<String, String> par) {
		// Returns true only when the count is not positive, so a count of 0 means first order.
		int c = oprDao.queryOrderOprCount(par);
		if (c > 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 拉黑
	 * @param par 拉黑参数
					userId 当前登录用户id
					id 操作任务的id
	 * @return 拉黑结果
	 */
	public MtopResult addBlacklist(Map<String, Object> par) {
		// userId is the current seller; the blacklist entry links that seller to the operation's
		// buyer, with the operation id as busiId.
		String userId = (String)par.get("userId");
		SysUser user = sysUserDao.querySysUserById(userId);
		String id = (String)par.get("id");
		JlMtaskOrderOpr opr = oprDao.queryOprById(id);
		String buyerId = opr.getBuyerId();
		String buyerCode = opr.getBuyerNo();
		
		JlBlacklist black = new JlBlacklist();
		black.setBuyerId(buyerId);
		black.setBuyerCode(buyerCode);
		black.setSellerId(userId);
		black.setSellerCode(user.getUserCode());
		black.setCreateBy(userId);
		Date date = new Date();
		black.setCreateDate(date);
		black.setStatus("0");
		black.setVersion(0);
		black.setBusiId(id);
		
		// The entry's length in days comes from extr3 of the blacklist_date dictionary entry with
		// value "0"; for example, extr3 = 30 makes endDate 30 days after now.
		SysDict dict =  SysCacheUtils.getDict("blacklist_date", "value", "0");
		Integer day = dict.getExtr3();
		Date endDate = DateHelper.addDate(date, day);
		black.setEndDate(endDate);
		// saveOrUpdate stores the entry with status "0" and version 0.
		blacklistDao.saveOrUpdate(black);
		return MtopResult.SUCCESS;
	}
	
	/**
	 * 查询文档
	 * @param par 文档参数
					id 操作任务的id
					orderStatus 订单状态
	 * @return 截图及文档信息
	 */
	public MtopResult queryDetail(Map<String, Object> par) {
		// orderStatus is an oprStatus code produced by queryTaskOprDtl and selects which step's
		// documents to return. The result's type is "0" for a photo list, "1" for question and
		// answer text, and "2" for photos plus order number and amount. Codes "6" and "8" have no
		// branch here and return an empty result.
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		String id = (String)par.get("id");
		String orderStatus = (String)par.get("orderStatus");
		if ("0".equals(orderStatus)) {
			JlCompGoods comp = oprDao.queryCompGoodsById(id);
			map.put("title", "搜索结果图");
			map.put("photo", comp.getSearchPhoto());
			list.add(map);
			
			// A new map is made for each entry, so list elements do not share one map.
			map = new HashMap<String, Object>();
			map.put("title", "竞品收藏截图");
			map.put("photo", comp.getCollPhoto());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", comp.getRandomTitle());
			map.put("photo", comp.getRandomPhoto());
			list.add(map);
			result.put("photoList", list);
			result.put("type", "0");
		}
		
		// The browse record and the pay order are loaded for every call, whether or not the chosen
		// branch uses them.
		JlBrowseShop browse = oprDao.queryBrowseById(id);
		if ("1".equals(orderStatus)) {
			map = new HashMap<String, Object>();
			map.put("title", "目标商品顶部截图");
			map.put("photo", browse.getHeaderPhoto());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "目标商品加购截图");
			map.put("photo", browse.getCartPhoto());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", browse.getRandomTitle1());
			map.put("photo", browse.getRandomPhoto1());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", browse.getRandomTitle2());
			map.put("photo", browse.getRandomPhoto2());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", browse.getRandomTitle3());
			map.put("photo", browse.getRandomPhoto3());
			list.add(map);
			
			String fabulousPhoto = browse.getFabulousPhoto();
			if (StringUtils.isNotEmpty(fabulousPhoto)) {
				map = new HashMap<String, Object>();
				map.put("title", "点赞截图");
				map.put("photo", fabulousPhoto);
				list.add(map);
			}
			result.put("photoList", list);
			result.put("type", "0");
		}
		
		if ("2".equals(orderStatus)) {
			map = new HashMap<String, Object>();
			map.put("title", "聊天截图");
			map.put("photo", browse.getChatPhoto());
			list.add(map);
			result.put("photoList", list);
			result.put("type", "0");
		}
		
		if ("3".equals(orderStatus)) {
			result.put("ques", "拟定完整内容：" + browse.getQuestion());
			// The key "anwer" is spelled this way in the response and must match what the client
			// reads.
			result.put("anwer", "内容中的关键词：" + browse.getAnswer());
			result.put("type", "1");
		}
		
		JlPayOrder payInfo = oprDao.queryPayOrderById(id);
		if ("4".equals(orderStatus)) {
			map = new HashMap<String, Object>();
			map.put("title", "问大家");
			map.put("photo", payInfo.getQuesPhoto());
			list.add(map);
			result.put("photoList", list);
			result.put("type", "0");
		}
		
		if("5".equals(orderStatus)) {
			map = new HashMap<String, Object>();
			map.put("title", "下单支付");
			map.put("photo", payInfo.getPayPhoto());
			list.add(map);
			
			String quesFlag = payInfo.getQuesFlag();
			// quesFlag "3" adds a message screenshot taken from the same quesPhoto field as the
			// question step.
			if (StringUtils.isNotEmpty(quesFlag) && "3".equals(quesFlag)) {
				map = new HashMap<String, Object>();
				map.put("title", "留言截图");
				map.put("photo", payInfo.getQuesPhoto());
				list.add(map);
			}
			result.put("photoList", list);
			result.put("taoOrderNo", "淘宝订单号：" + payInfo.getTaoOrderNo());
			result.put("payMny", "实付金额：" + payInfo.getActualAmt());
			result.put("type", "2");
		}
		
		if ("7".equals(orderStatus)) {
			JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
			map = new HashMap<String, Object>();
			map.put("title", "物流签收截图");
			map.put("photo", eval.getExpressPhoto());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "好评截图");
			map.put("photo", eval.getEvalPhoto());
			list.add(map);
			result.put("photoList", list);
			result.put("type", "0");
		}
		
		if ("9".equals(orderStatus)) {
			JlPayOrder pay = oprDao.queryPayOrderById(id);
			map = new HashMap<String, Object>();
			map.put("title", "分享任务");
			map.put("photo", pay.getSharePhoto());
			list.add(map);
			result.put("photoList", list);
			result.put("type", "0");
		}
		
		if ("10".equals(orderStatus)) {
			JlDesignGoods design = oprDao.queryDesignGoodsById(id);
			map = new HashMap<String, Object>();
			map.put("title", "指定竞品收藏截图1");
			map.put("photo", design.getCollPhotoOne());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "指定竞品收藏截图2");
			map.put("photo", design.getCollPhotoTwo());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "指定竞品收藏截图3");
			map.put("photo", design.getCollPhotoThree());
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "指定竞品加购截图");
			map.put("photo", design.getCartPhoto());
			list.add(map);
			
			String orderFlag = design.getOrderFlag();
			// The three ordered-item screenshots are added only when orderFlag is "1".
			if ("1".equals(orderFlag)) {
				map = new HashMap<String, Object>();
				map.put("title", "指定竞品拍下截图1");
				map.put("photo", design.getOrderPhotoOne());
				list.add(map);
				
				map = new HashMap<String, Object>();
				map.put("title", "指定竞品拍下截图2");
				map.put("photo", design.getOrderPhotoTwo());
				list.add(map);
				
				map = new HashMap<String, Object>();
				map.put("title", "指定竞品拍下截图3");
				map.put("photo", design.getOrderPhotoThree());
				list.add(map);
			}
			result.put("photoList", list);
			result.put("type", "0");
		}
		return MtopResult.of(result);
	}

	/**
	 * 撤销任务
	 * @param par 撤销任务
					userId 当前登录用户id
					id 操作任务的id
					type 任务类型
	 * @return 撤销结果
	 */
	@Transactional
	public MtopResult cancelOpr(Map<String, Object> par) {
		String id = (String)par.get("id");
		String type = (String)par.get("type");
		String userId = (String)par.get("userId");
		JlMtaskOrderOpr opr = oprDao.queryOprById(id);
		Date receiveDate = opr.getReceiveDate();
		// The cancel window ends 10 minutes after receiveDate; a getDayInterval result of -1
		// against that end is refused, and any other result goes on.
		Date recDate = DateHelper.addMinutes(receiveDate, 10);
		Date date = new Date();
		long d = DateHelper.getDayInterval(date, recDate);
		//超过10分钟
		if (d == -1L) {
			return MtopResult.of(ExceptionMsgEnum.ORDER_CAN_NOT_CANCEL.getMsg(), ExceptionMsgEnum.ORDER_CAN_NOT_CANCEL.getCode()); 
		}
		
		// The status check runs after the time check, and both return before any write, so no
		// rollback marking is needed here.
		if (!"1".equals(opr.getStatus())) {
			return MtopResult.of(ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getMsg(), ExceptionMsgEnum.ORDER_STATUS_IS_NOT_OPR.getCode()); 
		}
		
		// For type "1", one slot is handed back to the order. Example: finishNum 8 and leftNum 2
		// become 7 and 3, showFlag is set to "1", and the order detail gets leftNum +1 and
		// orderStatus "0".
		if ("1".equals(type)) {
			String orderNo = opr.getOrderNo();
			JlMtaskOrder order = orderDao.queryOrderByOrderNo(orderNo);
			Integer finishNum = order.getFinishNum();
			Integer leftNum = order.getLeftNum();
			finishNum = finishNum - 1;
			leftNum = leftNum + 1;
			order.setFinishNum(finishNum);
			order.setLeftNum(leftNum);
			order.setShowFlag("1");
			orderDao.updateOrder(order);
			Map<String, Object> tmp = new HashMap<String, Object>();
			tmp.put("orderNo", orderNo);
			JlMtaskOrderDetail dtl = orderDao.queryOrderDetail(tmp);
			dtl.setLeftNum(dtl.getLeftNum()+1);
			dtl.setOrderStatus("0");
			orderDao.updateOrderDetail(dtl);
		} 
		
		// Cancellation sets status "6" and records who cancelled and when; saveOrUpdate writes the
		// row loaded above.
		opr.setStatus("6");
		opr.setCancelBy(userId);
		opr.setCancelDate(date);
		oprDao.saveOrUpdate(opr);
		
		return MtopResult.SUCCESS;
	}
	
	/**
	 * 备注
	 * @param par 备注参数
					id 操作任务的id
					remark 备注
	 * @return 备注结果
	 */
	public MtopResult addRemark(Map<String, Object> par) {
		String id = (String)par.get("id");
		String remark = (String)par.get("remark");
		
		// Only sendRemark changes; updateOpr uses the version just loaded from the database.
		JlMtaskOrderOpr opr = oprDao.queryOprById(id);
		
		opr.setSendRemark(remark);
		oprDao.updateOpr(opr);
		return MtopResult.SUCCESS;
	}

}
