package com.zenbeto.actv.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlMtaskOrderOprDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.ReviewTaskOprService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.JlBrowseShop;
import com.zenbeto.cmn.domain.JlCompGoods;
import com.zenbeto.cmn.domain.JlDesignGoods;
import com.zenbeto.cmn.domain.JlGoodsEval;
import com.zenbeto.cmn.domain.JlMtaskOrderOpr;
import com.zenbeto.cmn.domain.JlPayOrder;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;

/**
 * 审核任务
 */
public class ReviewTaskOprServiceImpl implements ReviewTaskOprService {

    @Resource
    private JlMtaskOrderOprDao oprDao;

    @Resource
    private SysUserDao sysUserDao;

    /**
     * 主控查询订单数据接口
     *
     */
	@Override
	public MtopResult reviewList(Map<String, Object> parameters) {
		Map<String, Object> result = new HashMap<String, Object>();
    	Integer pageSize = Integer.parseInt((String) parameters.get("pageSize"));
    	Integer pageNo = Integer.parseInt((String) parameters.get("pageNo"));
		Page page = PageHelper.startPage(pageNo, pageSize, true);
		List<Map<String, Object>> list = oprDao.findOprList(parameters);
		result.put("list", list);
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}

	/**
	 * 刷单任务列表
	 *
	 */
	@Override
	public MtopResult reviewZPList(Map<String, Object> par) {
		Map<String, Object> result = new HashMap<String, Object>();
    	Integer pageSize = Integer.parseInt((String) par.get("pageSize"));
    	Integer pageNo = Integer.parseInt((String) par.get("pageNo"));
		Page page = PageHelper.startPage(pageNo, pageSize, true);
		List<Map<String, Object>> list = oprDao.oprList(par);
		result.put("list", list);
		result.put("total", page.getTotal());
		return MtopResult.of(result);
	}
	
	/**
	 * 查询一个刷单订单详情
	 *
	 */
	@Override
	public MtopResult queryZpOprDtl(Map<String, Object> par) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		String id = (String) par.get("id");
		Map<String, Object> oprInfo = oprDao.queryOprDtl(id);
		result.put("oprInfo", oprInfo);
		JlGoodsEval ge = oprDao.queryGoodsEvalById(id);
		String geOrgOprId = ge.getOrgOprId();
		Map<String, Object> oprInfoGe = oprDao.queryOprDtl(geOrgOprId);
		String mainTaskType = (String) oprInfoGe.get("mainTaskType");
		String taskType = (String) oprInfoGe.get("taskType");
		List<SysDict> statusList = SysCacheUtils.getDictList("zp_opr_status");
		List<SysDict> ls = new ArrayList<SysDict>();
		if (BizConstant.MIAN_TASK_TYPE_0.equals(mainTaskType)) {
			for(SysDict dict : statusList) {
				if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
					String vlue = dict.getValue();
					if (!"1".equals(vlue) && !"4".equals(vlue) && !"5".equals(vlue) && !"6".equals(vlue)) {
						continue;
					}
					ls.add(dict);
				} else {
					ls.add(dict);
				}
			}
			result.put("statusList", ls);
			String taskStatus = (String) oprInfo.get("status");
			List<Map<String, Object>> list = new ArrayList<>();
			String status = "";
			String oprStatus = "";
			String isShow = "";
			List<SysDict> oprList = SysCacheUtils.getDictList("zp_opr_process");
			SysDict dict = oprList.get(0);
			JlMtaskOrderOpr opr = oprDao.queryOprById(id);
			//1:接收任务
			Date receiveDate = opr.getReceiveDate();
			Map<String, Object> res = getRetMap(dict.getLabel(), receiveDate, "完成", oprStatus, isShow);
			list.add(res);
			//2:编辑任务
			if ("1".equals(taskStatus)){
				//拍前任务
				if ("5".equals(taskType)) {
					dict = oprList.get(14);
					res = getRetMap(dict.getLabel(), null, "", "", "");
					list.add(res);
				}
				if (!"1".equals(taskType) && !"6".equals(taskType) && !"7".equals(taskType)) {
					dict = oprList.get(1);
					res = getRetMap(dict.getLabel(), null, "", "", "");
					list.add(res);
				}
				dict = oprList.get(2);
				res = getRetMap(dict.getLabel(), null, "", "", "");
				list.add(res);
				//3:浏览任务
				dict = oprList.get(3);
				res = getRetMap(dict.getLabel(), null, "", "", "");
				list.add(res);
				//4:截屏
				dict = oprList.get(4);
				JlBrowseShop browse = oprDao.queryBrowseById(id);
				String chatPhoto = browse.getChatPhoto();
				if(StringUtils.isNotEmpty(chatPhoto)) {
					res = getRetMap(dict.getLabel(), null, "", "", "");
					list.add(res);
				}
				//5:深度浏览	
				dict = oprList.get(5);
				isShow = "";
				String depthFlag = browse.getDepthFlag();
				if("1".equals(depthFlag)) {
					res = getRetMap(dict.getLabel(), null, "", "", "");
					list.add(res);
				}
				//6:问大家
				JlPayOrder pay = oprDao.queryPayOrderById(id);
				if (pay != null) {
					String quesFlag = pay.getQuesFlag();
					if(!"0".equals(quesFlag) && StringUtils.isNotEmpty(quesFlag)) {
						dict = oprList.get(6);
						res = getRetMap(dict.getLabel(), null, "", "", "");
						list.add(res);
					}
					//7:发起分享
					String shareType = pay.getShareType();
					if(!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
						dict = oprList.get(7);
						res = getRetMap(dict.getLabel(), null, "", "", "");
						list.add(res);
					}
				}
				if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
					//8:下单支付
					dict = oprList.get(8);
					res = getRetMap(dict.getLabel(), null, "", "", "");
					list.add(res);
					//9:卖家发货
					dict = oprList.get(9);
					res = getRetMap(dict.getLabel(), null, "", "", "");
					list.add(res);
					//10:好评截图
					dict = oprList.get(10);
					res = getRetMap(dict.getLabel(), null, "", "", "");
					list.add(res);
				}
				//11:确认收货
				dict = oprList.get(11);
				res = getRetMap(dict.getLabel(), null, "", "", "");
				list.add(res);
				//12:确认收货截图
				dict = oprList.get(12);
				res = getRetMap(dict.getLabel(), null, "", "", "");
				list.add(res);
			} else {
				//拍前任务
				if("5".equals(taskType)) {
					dict = oprList.get(14);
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
				if (!"1".equals(taskType) && !"6".equals(taskType) && !"7".equals(taskType)) {
					dict = oprList.get(1);
					status = "";
					isShow = "";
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
				//3:浏览任务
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
				res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
				list.add(res);
				//4:浏览截图
				dict = oprList.get(3);
				oprStatus = "1";
				res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
				list.add(res);
				
				dict = oprList.get(4);
				String chatPhoto = browse != null ? browse.getChatPhoto() : null;
				if(StringUtils.isNotEmpty(chatPhoto)) {
					oprStatus = "2";
					res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
					list.add(res);
				}		
				//5:深度浏览
				dict = oprList.get(5);
				isShow = "";
				String depthFlag = browse != null ? browse.getDepthFlag() : null;
				if("1".equals(depthFlag)) {
					oprStatus = "3";
					res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
					list.add(res);
				}
				//问大家
				JlPayOrder pay = oprDao.queryPayOrderById(id);
				Date payDate = null;
				status = "";
				isShow = "";
				if (pay != null) {
					payDate = pay.getCreateDate();
					String quesFlag = pay.getQuesFlag();
					if(!"0".equals(quesFlag) && StringUtils.isNotEmpty(quesFlag)) {
						oprStatus = "4";
						if (payDate != null) {
							status = "完成";
							isShow = "1";
						}
						dict = oprList.get(6);
						res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
						list.add(res);
					}
					//7:发起分享
					String shareType = pay.getShareType();
					if(!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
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
				if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
					//8:下单支付
					dict = oprList.get(8);
					oprStatus = "5";
					if (payDate != null) {
						status = "完成";
						isShow = "1";
					}
					res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
					list.add(res);
					//9:卖家发货
					dict = oprList.get(9);
					status = "";
					isShow = "";
					Date sendDate = opr.getSendGoodsDate();
					if (sendDate != null) {
						status = "完成";
					} else {
						
						String orderStatus = opr.getStatus();
						if("2".equals(orderStatus)) {
							status = "待发货";
						}
					}
					oprStatus = "6";
					res = getRetMap(dict.getLabel(), sendDate, status, oprStatus, isShow);
					list.add(res);
					//10:收货和好评截图
					dict = oprList.get(10);
					JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
					status = "";
					isShow = "";
					Date evalDate = null;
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
				//11:确认收货
				dict = oprList.get(11);
				status = "";
				isShow = "";
				Date finishDate = opr.getFinishDate();
				if (finishDate != null) {
					status = "完成";
				} else {
					String orderStatus = opr.getStatus();
					if("4".equals(orderStatus)) {
						status = "待返款";
					}
				}
				oprStatus = "8";
				res = getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
				list.add(res);
				//12:确认收货截图
				dict = oprList.get(12);
				if (finishDate != null) {
					status = "完成";
				} else {
					status = "";
				}
				oprStatus = "";
				res = getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
				list.add(res);
				//13:追评
				dict = oprList.get(14);
				JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
				status = "";
				isShow = "";
				Date addEvalTime = null;
				if (eval != null) {
					addEvalTime = eval.getAddEvalTime();
					if (addEvalTime != null) {
						status = "完成";
						isShow = "1";
					}
				}
				oprStatus = "13";
				res = getRetMap(dict.getLabel(), addEvalTime, status, oprStatus, isShow);
				list.add(res);
				//14:追评金额返还
				dict = oprList.get(15);
				status = "";
				isShow = "";
				Date returnDate = eval.getReturnDate();
				if (returnDate != null) {
					status = "完成";
				} else {
					String orderStatus = opr.getStatus();
					if("14".equals(orderStatus)) {
						status = "追评待返款";
					}
				}
				oprStatus = "";
				res = getRetMap(dict.getLabel(), returnDate, status, oprStatus, isShow);
				list.add(res);
				//15:返现截图
				dict = oprList.get(16);
				if (returnDate != null) {
					status = "完成";
				} else {
					status = "";
				}
				oprStatus = "";
				res = getRetMap(dict.getLabel(), returnDate, status, oprStatus, isShow);
				list.add(res);
			}
			result.put("oprList", list);
			return MtopResult.of(result);
		}
		else if (BizConstant.MIAN_TASK_TYPE_2.equals(mainTaskType)) {
			for (SysDict dict : statusList) {
				if (BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
					String vlue = dict.getValue();
					if (!"1".equals(vlue) && !"4".equals(vlue) && !"5".equals(vlue)) {
						continue;
					}
					ls.add(dict);
				} else {
					ls.add(dict);
				}
			}
			result.put("statusList", ls);
			List<Map<String, Object>> list = new ArrayList<>();
			String status = "";
			String oprStatus = "";
			String isShow = "";
			List<SysDict> oprList = SysCacheUtils.getDictList("zp_opr_process");
			SysDict dict = oprList.get(0);
			JlMtaskOrderOpr opr = oprDao.queryOprById(id);
			// 1:接收任务
			Date receiveDate = opr.getReceiveDate();
			Map<String, Object> res = getRetMap(dict.getLabel(), receiveDate, "完成", oprStatus, isShow);
			list.add(res);
			// 2:编辑任务
			// 拍前任务
			if ("5".equals(taskType)) {
				dict = oprList.get(14);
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
			if (!"1".equals(taskType) && !"6".equals(taskType)) {
				dict = oprList.get(1);
				status = "";
				isShow = "";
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
			// 3:浏览任务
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
			res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
			list.add(res);

			dict = oprList.get(3);
			oprStatus = "1";
			res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
			list.add(res);

			// 4:浏览截图
			dict = oprList.get(4);
			String chatPhoto = browse != null ? browse.getChatPhoto() : null;
			if (StringUtils.isNotEmpty(chatPhoto)) {
				oprStatus = "2";
				res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, isShow);
				list.add(res);
			}
			// 5:深度浏览
			dict = oprList.get(5);
			isShow = "";
			String depthFlag = browse != null ? browse.getDepthFlag() : null;
			if ("1".equals(depthFlag)) {
				oprStatus = "3";
				res = getRetMap(dict.getLabel(), browseDate, status, oprStatus, "");
				list.add(res);
			}

			// 问大家
			dict = oprList.get(6);
			JlPayOrder pay = oprDao.queryPayOrderById(id);
			Date payDate = null;
			status = "";
			isShow = "";
			if (pay != null) {
				payDate = pay.getCreateDate();
				String quesFlag = pay.getQuesFlag();
				if (!"0".equals(quesFlag) && StringUtils.isNotEmpty(quesFlag)) {
					oprStatus = "4";
					if (payDate != null) {
						status = "完成";
						isShow = "1";
					}
					res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
					list.add(res);
				}
				// 7:发起分享
				String shareType = pay.getShareType();
				if (!"0".equals(shareType) && StringUtils.isNotEmpty(shareType)) {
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
			if (!BizConstant.MIAN_TASK_TYPE_1.equals(mainTaskType)) {
				// 8:下单支付
				dict = oprList.get(8);
				oprStatus = "5";
				if (payDate != null) {
					status = "完成";
					isShow = "1";
				}
				res = getRetMap(dict.getLabel(), payDate, status, oprStatus, isShow);
				list.add(res);
				// 9:卖家发货
				dict = oprList.get(9);
				status = "";
				isShow = "";
				Date sendDate = opr.getSendGoodsDate();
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
				// 10:好评截图
				dict = oprList.get(10);
				JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
				status = "";
				isShow = "";
				Date evalDate = null;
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
			// 11:确认收货
			dict = oprList.get(11);
			status = "";
			isShow = "";
			Date finishDate = opr.getFinishDate();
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
			// 12:确认收货截图
			dict = oprList.get(12);
			if (finishDate != null) {
				status = "完成";
			} else {
				status = "";
			}
			oprStatus = "";
			res = getRetMap(dict.getLabel(), finishDate, status, oprStatus, isShow);
			list.add(res);

			// 13:追评
			dict = oprList.get(14);
			JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
			status = "";
			isShow = "";
			Date addEvalTime = null;
			if (eval != null) {
				addEvalTime = eval.getAddEvalTime();
				if (addEvalTime != null) {
					status = "完成";
					isShow = "1";
				}
			}
			oprStatus = "13";
			res = getRetMap(dict.getLabel(), addEvalTime, status, oprStatus, isShow);
			list.add(res); 
			// 14:追评金额返还
			dict = oprList.get(15);
			status = "";
			isShow = "";
			Date returnDate = eval.getReturnDate();
			if (returnDate != null) {
				status = "完成";
			} else {
				String orderStatus = opr.getStatus();
				if ("14".equals(orderStatus)) {
					status = "追评待返款";
				}
			}
			oprStatus = "";
			res = getRetMap(dict.getLabel(), returnDate, status, oprStatus, isShow);
			list.add(res); 
			// 15:返现截图
			dict = oprList.get(16);
			if (returnDate != null) {
				status = "完成";
			} else {
				status = "";
			}
			oprStatus = "";
			res = getRetMap(dict.getLabel(), returnDate, status, oprStatus, isShow);
			list.add(res); 
			result.put("oprList", list);
			return MtopResult.of(result);
		}
		return null;
	}

	
	private Map<String, Object> getRetMap(String process, Date date, String status, String oprStatus, String isShow) {
		Map<String, Object> res = new HashMap<>();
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
	 *  查询订单步骤
	 *
	 */
	@Override
	public MtopResult queryZpDetail(Map<String, Object> par) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		String id = (String) par.get("id");
		//订单类型
		JlGoodsEval ge = oprDao.queryGoodsEvalById(id);
		String geOrgOprId = ge.getOrgOprId();
		Map<String, Object> oprInfoGe = oprDao.queryOprDtl(geOrgOprId);
		String mainTaskType = (String) oprInfoGe.get("mainTaskType");
		String orderStatus = (String) par.get("orderStatus");
		if (BizConstant.MIAN_TASK_TYPE_0.equals(mainTaskType)) {
			if ("0".equals(orderStatus)) {
				JlCompGoods comp = oprDao.queryCompGoodsById(id);
				map.put("title", "搜索结果图");
				map.put("photo", comp.getSearchPhoto());
				list.add(map);
				map = new HashMap<>();
				map.put("title", "竞品收藏截图");
				map.put("photo", comp.getCollPhoto());
				list.add(map);
				map = new HashMap<>();
				map.put("title", comp.getRandomTitle());
				map.put("photo", comp.getRandomPhoto());
				list.add(map);
				result.put("photoList", list);
				result.put("type", "0");
			}
			JlBrowseShop browse = oprDao.queryBrowseById(id);
			if ("1".equals(orderStatus)) {
				map = new HashMap<>();
				map.put("title", "目标商品顶部截图");
				map.put("photo", browse.getHeaderPhoto());
				list.add(map);
				map = new HashMap<>();
				map.put("title", "目标商品加购截图");
				map.put("photo", browse.getCartPhoto());
				list.add(map);
				map = new HashMap<>();
				map.put("title", browse.getRandomTitle1());
				map.put("photo", browse.getRandomPhoto1());
				list.add(map);
				map = new HashMap<>();
				map.put("title", browse.getRandomTitle2());
				map.put("photo", browse.getRandomPhoto2());
				list.add(map);
				map = new HashMap<>();
				map.put("title", browse.getRandomTitle3());
				map.put("photo", browse.getRandomPhoto3());
				list.add(map);
				result.put("photoList", list);
				result.put("type", "0");
			}
			if ("2".equals(orderStatus)) {
				map = new HashMap<>();
				map.put("title", "聊天截图");
				map.put("photo", browse.getChatPhoto());
				list.add(map);
				result.put("photoList", list);
				result.put("type", "0");
			}
			if ("3".equals(orderStatus)) {
				result.put("ques", "拟定完整内容：" + browse.getQuestion());
				result.put("anwer", "内容中的关键词："+ browse.getAnswer());
				result.put("type", "1");
			}
			JlPayOrder payInfo = oprDao.queryPayOrderById(id);
			if ("4".equals(orderStatus)) {
				map = new HashMap<>();
				map.put("title", "问大家");
				map.put("photo", payInfo.getQuesPhoto());
				list.add(map);
				result.put("photoList", list);
				result.put("type", "0");
			}
			if ("5".equals(orderStatus)) {
				map = new HashMap<>();
				map.put("title", "下单支付");
				map.put("photo", payInfo.getPayPhoto());
				list.add(map);
				result.put("photoList", list);
				result.put("taoOrderNo", "淘宝订单号：" + payInfo.getTaoOrderNo());
				result.put("payMny", "实付金额：" + payInfo.getActualAmt());
				result.put("type", "2");
			}
			if ("7".equals(orderStatus)) {
				JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
				map = new HashMap<>();
				map.put("title", "物流签收截图");
				map.put("photo", eval.getExpressPhoto());
				list.add(map);
				map = new HashMap<>();
				map.put("title", "好评截图");
				map.put("photo", eval.getEvalPhoto());
				list.add(map);
				result.put("photoList", list);
				result.put("type", "0");
			}
			if ("9".equals(orderStatus)) {
				JlPayOrder pay = oprDao.queryPayOrderById(id);
				map = new HashMap<>();
				map.put("title", "分享任务");
				map.put("photo", pay.getSharePhoto());
				list.add(map);
				result.put("photoList", list);
				result.put("type", "0");
			}
			if ("10".equals(orderStatus)) {
				JlDesignGoods design = oprDao.queryDesignGoodsById(id);
				map = new HashMap<>();
				map.put("title", "指定竞品收藏截图1");
				map.put("photo", design.getCollPhotoOne());
				list.add(map);
				map = new HashMap<>();
				map.put("title", "指定竞品收藏截图2");
				map.put("photo", design.getCollPhotoTwo());
				list.add(map);
				map = new HashMap<>();
				map.put("title", "指定竞品收藏截图3");
				map.put("photo", design.getCollPhotoThree());
				list.add(map);
				map = new HashMap<>();
				map.put("title", "指定竞品加购截图");
				map.put("photo", design.getCartPhoto());
				list.add(map);
				String orderFlag = design.getOrderFlag();
				if ("1".equals(orderFlag)) {
					map = new HashMap<>();
					map.put("title", "指定竞品拍下截图1");
					map.put("photo", design.getOrderPhotoOne());
					list.add(map);
					map = new HashMap<>();
					map.put("title", "指定竞品拍下截图2");
					map.put("photo", design.getOrderPhotoTwo());
					list.add(map);
					map = new HashMap<>();
					map.put("title", "指定竞品拍下截图3");
					map.put("photo", design.getOrderPhotoThree());
					list.add(map);
				}
				result.put("photoList", list);
				result.put("type", "0");
			}
			if ("13".equals(orderStatus)) {
				JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
				map = new HashMap<>();
				map.put("title", "追评截图");
				map.put("photo", eval.getAddEvalPhoto());
				list.add(map);
				result.put("photoList", list);
				result.put("type", "0");
			}
			return MtopResult.of(result);
		}		
		else if (BizConstant.MIAN_TASK_TYPE_2.equals(mainTaskType)) {
				if ("0".equals(orderStatus)) {
					JlCompGoods comp = oprDao.queryCompGoodsById(id);
					map.put("title", "搜索结果图");
					map.put("photo", comp.getSearchPhoto());
					list.add(map);
					map = new HashMap<>();
					map.put("title", "竞品收藏截图");
					map.put("photo", comp.getCollPhoto());
					list.add(map);
					map = new HashMap<>();
					map.put("title", comp.getRandomTitle());
					map.put("photo", comp.getRandomPhoto());
					list.add(map);
					result.put("photoList", list);
					result.put("type", "0");
				}
				JlBrowseShop browse = oprDao.queryBrowseById(id);
				if ("1".equals(orderStatus)) {
					map = new HashMap<>();
					map.put("title", "目标商品顶部截图");
					map.put("photo", browse.getHeaderPhoto());
					list.add(map);
					map = new HashMap<>();
					map.put("title", "目标商品加购截图");
					map.put("photo", browse.getCartPhoto());
					list.add(map);
					map = new HashMap<>();
					map.put("title", browse.getRandomTitle1());
					map.put("photo", browse.getRandomPhoto1());
					list.add(map);
					map = new HashMap<>();
					map.put("title", browse.getRandomTitle2());
					map.put("photo", browse.getRandomPhoto2());
					list.add(map);
					map = new HashMap<>();
					map.put("title", browse.getRandomTitle3());
					map.put("photo", browse.getRandomPhoto3());
					list.add(map);
					result.put("photoList", list);
					result.put("type", "0");
				}
				if ("2".equals(orderStatus)) {
					map = new HashMap<>();
					map.put("title", "聊天截图");
					map.put("photo", browse.getChatPhoto());
					list.add(map);
					result.put("photoList", list);
					result.put("type", "0");
				}
				if ("3".equals(orderStatus)) {
					result.put("ques", "拟定完整内容：" + browse.getQuestion());
					result.put("anwer", "内容中的关键词："+ browse.getAnswer());
					result.put("type", "1");
				}
				JlPayOrder payInfo = oprDao.queryPayOrderById(id);
				if ("4".equals(orderStatus)) {
					map = new HashMap<>();
					map.put("title", "问大家");
					map.put("photo", payInfo.getQuesPhoto());
					list.add(map);
					result.put("photoList", list);
					result.put("type", "0");
				}
				if ("5".equals(orderStatus)) {
					map = new HashMap<>();
					map.put("title", "下单支付");
					map.put("photo", payInfo.getPayPhoto());
					list.add(map);
					result.put("photoList", list);
					result.put("taoOrderNo", "淘宝订单号：" + payInfo.getTaoOrderNo());
					result.put("payMny", "实付金额：" + payInfo.getActualAmt());
					result.put("type", "2");
				}
				if ("7".equals(orderStatus)) {
					JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
					map = new HashMap<>();
					map.put("title", "物流签收截图");
					map.put("photo", eval.getExpressPhoto());
					list.add(map);
					map = new HashMap<>();
					map.put("title", "好评截图");
					map.put("photo", eval.getEvalPhoto());
					list.add(map);
					result.put("photoList", list);
					result.put("type", "0");
				}
				if ("9".equals(orderStatus)) {
					JlPayOrder pay = oprDao.queryPayOrderById(id);
					map = new HashMap<>();
					map.put("title", "分享任务");
					map.put("photo", pay.getSharePhoto());
					list.add(map);
					result.put("photoList", list);
					result.put("type", "0");
				}
				if ("10".equals(orderStatus)) {
					JlDesignGoods design = oprDao.queryDesignGoodsById(id);
					map = new HashMap<>();
					map.put("title", "指定竞品收藏截图1");
					map.put("photo", design.getCollPhotoOne());
					list.add(map);
					map = new HashMap<>();
					map.put("title", "指定竞品收藏截图2");
					map.put("photo", design.getCollPhotoTwo());
					list.add(map);
					map = new HashMap<>();
					map.put("title", "指定竞品收藏截图3");
					map.put("photo", design.getCollPhotoThree());
					list.add(map);
					map = new HashMap<>();
					map.put("title", "指定竞品加购截图");
					map.put("photo", design.getCartPhoto());
					list.add(map);
					String orderFlag = design.getOrderFlag();
					if ("1".equals(orderFlag)) {
						map = new HashMap<>();
						map.put("title", "指定竞品拍下截图1");
						map.put("photo", design.getOrderPhotoOne());
						list.add(map);
						map = new HashMap<>();
						map.put("title", "指定竞品拍下截图2");
						map.put("photo", design.getOrderPhotoTwo());
						list.add(map);
						map = new HashMap<>();
						map.put("title", "指定竞品拍下截图3");
						map.put("photo", design.getOrderPhotoThree());
						list.add(map);
					}
					result.put("photoList", list);
					result.put("type", "0");
				}
				if ("13".equals(orderStatus)) {
					JlGoodsEval eval = oprDao.queryGoodsEvalById(id);
					map = new HashMap<>();
					map.put("title", "追评截图");
					map.put("photo", eval.getAddEvalPhoto());
					list.add(map);
					result.put("photoList", list);
					result.put("type", "0");
				}
				return MtopResult.of(result);
			}
			return null;
	}



}
