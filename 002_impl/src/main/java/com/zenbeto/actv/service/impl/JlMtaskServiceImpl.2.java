package com.zenbeto.actv.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbeto.actv.constant.BizConstant;
import com.zenbeto.actv.dao.JlMtaskDao;
import com.zenbeto.actv.dao.JlMtaskOrderDao;
import com.zenbeto.actv.dao.SysUserDao;
import com.zenbeto.actv.service.JlMtaskService;
import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskExtr;
import com.zenbeto.cmn.domain.JlMtaskLimit;
import com.zenbeto.cmn.domain.JlMtaskOrder;
import com.zenbeto.cmn.domain.JlMtaskOrderDetail;
import com.zenbeto.cmn.domain.JlMtaskSrv;
import com.zenbeto.cmn.domain.JlSrvControl;
import com.zenbeto.cmn.domain.SysUserAssets;
import com.zenbeto.cmn.msg.ExceptionMsgEnum;
import com.zenbeto.mtop.client.domain.MtopResult;
import com.zenbeto.phoenix.utils.DateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务管理-服务实现类
 */
@SuppressWarnings("unchecked")
public class JlMtaskServiceImpl implements JlMtaskService {

	@Autowired
	private SysUserDao sysUserDao;

	@Autowired
	private JlMtaskDao jlMtaskDao;

	@Autowired
	private JlMtaskOrderDao jlMtaskOrderDao;

	/**
	 * 流程第四个：第三方商品
	 * 
	 * @param par
	 *            参数
	 */
	@Override
	@Transactional
	public MtopResult thridSave(Map<String, Object> par) {
		String userId = (String) par.get("userId");
		String id = (String) par.get("id");
		String searchType = (String) par.get("searchType");
		// 刷单方式
		// 0 售前测评
		// 1 售后测评
		String publishType = (String) par.get("publishType");
		// 发布日期 年月日
		String publishDateStr = (String) par.get("publishDate");
		// 售前刷单标记：测评标志： 0不需要 1需要
		String normalEvalFlag = (String) par.get("normalEvalFlag");
		// 售前刷单次数,处理信息
		String normalEvalInfo = (String) par.get("normalEvalInfo");
		// 关键词刷单标记：测评标志： 0不需要 1需要
		String keywordEvalFlag = (String) par.get("keywordEvalFlag");
		// 关键词测评：关键字
		String keywordsInfo = (String) par.get("keywordsInfo");
		// 关键词测评：处理信息
		String keywordEvalInfo = (String) par.get("keywordEvalInfo");
		// 图片测评标记：测评标志： 0不需要 1需要
		String photoEvalFlag = (String) par.get("photoEvalFlag");
		// 图片测评信息
		String photoEvalInfo = (String) par.get("photoEvalInfo");

		// 编辑测评标记：测评标志： 0不需要 1需要
		String wordEvalFlag = (String) par.get("wordEvalFlag");
		// 编辑测评信息
		String wordEvalInfo = (String) par.get("wordEvalInfo");

		String chatFlag = (String) par.get("chatFlag");
		// 排序方式
		String sortType = (String) par.get("sortType");

		Integer receiverNum = (Integer) par.get("receiverNum");
		String location = (String) par.get("location");
		String remark = (String) par.get("remark");

		// 商品价格范围
		BigDecimal startPrice = (BigDecimal) par.get("startPrice");
		BigDecimal endPrice = (BigDecimal) par.get("endPrice");
		// 最低销量要求
		Integer salesNum = (Integer) par.get("salesNum");
		String goodsPosition = (String) par.get("goodsPosition");

		// 重复下单：区间的差为天数，如果为0，表示不区分
		String repeatType = (String) par.get("repeatType");

		// 会员等级 ： 1、钻 2、皇 3、冠
		String memberLevel = (String) par.get("memberLevel");

		// 淘宝天猫风险值 ：1、红 2、黄

		String naughtyValue = (String) par.get("naughtyValue");
		// 省份标志
		String provinceFlag = (String) par.get("provinceFlag");
		// 省份信息
		String provinceInfo = (String) par.get("provinceInfo");
		// 性别 0 无要求 1 男 2女
		String gender = (String) par.get("gender");

		String ageRange = (String) par.get("ageRange");
		// 消费水平 1低 2 中 3 高
		String costType = (String) par.get("costType");

		// 购物偏好标志
		String preferFlag = (String) par.get("preferFlag");
		// 购物偏好
		String preferInfo = (String) par.get("preferInfo");

		Integer totalNum = (Integer) par.get("totalNum");
		String depthBrowseFlag = (String) par.get("depthBrowseFlag");
		// 话术：话题
		String topic = (String) par.get("topic");
		// 话术：参考答案
		String answer = (String) par.get("answer");
		// 竞品比较
		String compInfo = (String) par.get("compInfo");
		// 淘宝口令
		String taoPassInfo = (String) par.get("taoPassInfo");
		String browseFlag = (String) par.get("browseFlag");
		String collFlag = (String) par.get("collFlag");
		String attenFlag = (String) par.get("attenFlag");
		String cartFlag = (String) par.get("cartFlag");
		// 发货日期
		String payDate = (String) par.get("payDate");
		// 发货省份
		String province = (String) par.get("province");
		// 发货城市
		String city = (String) par.get("city");
		String buyType = (String) par.get("buyType");
		String merryFlag = (String) par.get("merryFlag");

		if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(id)
				&& !StringUtils.isEmpty(publishType) && !StringUtils.isEmpty(sortType)) {
			if (totalNum <= 0) {
				return MtopResult.of(ExceptionMsgEnum.NUMBER_ERROR.getMsg(), ExceptionMsgEnum.NUMBER_ERROR.getCode());
			}

			// 是否vip 1 是 0不是
			SysUserAssets ua = sysUserDao.queryUserAssetsById(userId);
			// 判断是否vip.
			if ("0".equals(ua.getVip()) && 
					("1".equals(repeatType) || "1".equals(depthBrowseFlag) || "1".equals(provinceFlag)
							|| "1".equals(gender) || "1".equals(preferFlag))) {
				return MtopResult.of(ExceptionMsgEnum.VIP_ERROR.getMsg(), ExceptionMsgEnum.VIP_ERROR.getCode());
			}

			JlMtask task = jlMtaskDao.queryTaskById(id);
			task.setSearchType(searchType);
			String taskType = task.getTaskType();
			if ("3".equals(taskType)) {
				publishType = BizConstant.PUBLISH_TYPE_1;
			}
			task.setPublishType(publishType);

			task.setPublishDate(DateHelper.parseDate(publishDateStr, "yyyy-MM-dd"));

			task.setTotalNum(totalNum);
			if (StringUtils.isNotEmpty(payDate) && "2,4,5,8".contains(taskType)) {
				task.setPayDate(DateHelper.parseDate(payDate, "yyyy-MM-dd"));
			} else {
				task.setPayDate(task.getPublishDate());
			}
			jlMtaskDao.saveOrUpdate(task);

			String taskNo = task.getTaskNo();

			// 先删除
			jlMtaskOrderDao.deleteOrderByTaskNo(taskNo);
			// 删除订单详情
			jlMtaskOrderDao.deleteOrderDetailByTaskNo(taskNo);

			List<JlMtaskOrder> list = new ArrayList<>();
			List<JlMtaskOrderDetail> lst = new ArrayList<>();

			// 售后测评
			if (BizConstant.MIAN_TASK_TYPE_1.equals(task.getMainTaskType())) {
				JSONArray ja = JSON.parseArray(normalEvalInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject js = ja.getJSONObject(i);
					JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr, task.getMainTaskType());
					order.setOrderType(BizConstant.ORDER_TYPE_5);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}
				}
			}

			// 售前刷单
			if ("1".equals(normalEvalFlag)) {
				if ("7".equals(taskType)) {
					JSONObject js = JSON.parseObject(taoPassInfo);
					// 淘口令
					String taoPass = js.getString("orgTaoPass");
					Integer num = js.getInteger("num");
					// 开始时间
					String startTime = js.getString("startTime");
					// 结束时间
					String endTime = js.getString("endTime");

					JlMtaskOrder order = this.createOrder(taoPass, num, "1", 0, startTime, endTime, userId, taskNo,
							publishDateStr, task.getMainTaskType());
					order.setOrderType(BizConstant.ORDER_TYPE_0);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						// 方式2
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}

					JSONArray ja = js.getJSONArray("numList");
					for (int i = 0; i < ja.size(); i++) {
						Integer number = ja.getInteger(i);

						order = this.createOrder("", number, "0", i + 1, startTime, endTime, userId, taskNo,
								publishDateStr, task.getMainTaskType());
						order.setOrderType(BizConstant.ORDER_TYPE_0);
						list.add(order);
						if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
							JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(),
									order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "1");
							lst.add(dtl);
						} else {
							// 方式2
							List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo,
									order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(),
									userId, "1");
							lst.addAll(orderDtlLst);
						}

					}

				} else {
					JSONArray ja = JSON.parseArray(normalEvalInfo);
					for (int i = 0; i < ja.size(); i++) {
						JSONObject js = ja.getJSONObject(i);
						JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr,
								task.getMainTaskType());
						order.setOrderType(BizConstant.ORDER_TYPE_0);
						list.add(order);
						if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
							JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(),
									order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
							lst.add(dtl);
						} else {
							// 方式2
							List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo,
									order.getOrderNo(), order.getOrderNum(), order.getStartTime(), order.getEndTime(),
									userId, "0");
							lst.addAll(orderDtlLst);
						}

					}
				}

			}

			// 关键词测评
			if ("1".equals(keywordEvalFlag)) {
				JSONArray ja = JSON.parseArray(keywordEvalInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject js = ja.getJSONObject(i);
					JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr, task.getMainTaskType());
					order.setKeywordInfo(keywordsInfo);
					order.setOrderType(BizConstant.ORDER_TYPE_1);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						// 方式2
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}
				}
			}

			// 图片测评
			if ("1".equals(photoEvalFlag)) {
				JSONArray ja = JSON.parseArray(photoEvalInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject js = ja.getJSONObject(i);
					JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr, task.getMainTaskType());
					order.setOrderType(BizConstant.ORDER_TYPE_2);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						// 方式2
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}
				}

			}

			// 编辑测评
			if ("1".equals(wordEvalFlag)) {
				JSONArray ja = JSON.parseArray(wordEvalInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject js = ja.getJSONObject(i);
					JlMtaskOrder order = this.createOrder(js, userId, taskNo, publishDateStr, task.getMainTaskType());
					order.setOrderType(BizConstant.ORDER_TYPE_3);
					list.add(order);
					if (BizConstant.PUBLISH_TYPE_1.equals(publishType)) {
						JlMtaskOrderDetail dtl = this.createOrderDtl(taskNo, order.getOrderNo(), order.getOrderNum(),
								order.getStartTime(), order.getEndTime(), userId, "0");
						lst.add(dtl);
					} else {
						// 方式2
						List<JlMtaskOrderDetail> orderDtlLst = this.getOrderDetailList(taskNo, order.getOrderNo(),
								order.getOrderNum(), order.getStartTime(), order.getEndTime(), userId, "0");
						lst.addAll(orderDtlLst);
					}
				}

			}

			// 批量保存
			if (list.size() > 0) {
				jlMtaskOrderDao.batchSave(list);
			}
			if (lst.size() > 0) {
				jlMtaskOrderDao.batchSaveOrderDetail(lst);
			}

			JlMtaskExtr extr = jlMtaskDao.queryTaskExtrById(id);
			extr.setGoodsPriceStart(startPrice);
			extr.setGoodsPriceEnd(endPrice);
			extr.setLocation(location);
			extr.setReceiverNum(receiverNum);
			extr.setRemark(remark);
			extr.setSalesNum(salesNum);
			extr.setSortType(sortType);

			extr.setBuyType(buyType);

			String stepStr = extr.getStep();
			if (StringUtils.isNotEmpty(stepStr)) {
				Integer step = Integer.parseInt(stepStr);
				if (step < 4) {
					extr.setStep(BizConstant.TASK_STEP_4);
				}
			} else {
				extr.setStep(BizConstant.TASK_STEP_4);
			}

			extr.setNewStep(BizConstant.TASK_STEP_4);
			extr.setGoodsPosition(goodsPosition);

			extr.setProvince(province);
			extr.setCity(city);

			jlMtaskDao.saveOrUpdate(extr, id);

			JlMtaskLimit limit = jlMtaskDao.queryLimitById(id);
			if (limit == null) {
				limit = new JlMtaskLimit();
				limit.setTaskNo(taskNo);
				limit.setCreateBy(userId);
				limit.setCreateDate(new Date());
				limit.setVersion(0);
			}
			limit.setGender(gender);
			limit.setAgeRange(ageRange);
			limit.setMemberLevel(memberLevel);
			limit.setNaughtyValue(naughtyValue);
			limit.setPreferFlag(preferFlag);
			limit.setPreferInfo(preferInfo);
			limit.setProvinceFlag(provinceFlag);
			limit.setProvinceInfo(provinceInfo);
			limit.setRepeatType(repeatType);
			limit.setCostType(costType);

			limit.setMerryFlag(merryFlag);

			jlMtaskDao.saveOrUpdate(limit, id);

			JlMtaskSrv service = jlMtaskDao.queryTaskServiceById(id);
			service.setChatFlag(chatFlag);
			service.setNormalEvalFlag(normalEvalFlag);
			service.setNormalEvalInfo(normalEvalInfo);
			service.setKeywordEvalFlag(keywordEvalFlag);
			service.setKeywordInfo(keywordsInfo);
			// 关键词采集信息
			service.setKeywordEvalInfo(keywordEvalInfo);

			service.setPhotoEvalFlag(photoEvalFlag);
			service.setPhotoEvalInfo(photoEvalInfo);
			service.setWordEvalFlag(wordEvalFlag);
			service.setWordEvalInfo(wordEvalInfo);
			service.setDepthBrowseFlag(depthBrowseFlag);

			service.setTopic(topic);
			service.setAnswer(answer);
			service.setCompareInfo(compInfo);
			service.setTaoPassInfo(taoPassInfo);

			service.setBrowseFlag(browseFlag);
			service.setCollFlag(collFlag);
			service.setAttenFlag(attenFlag);
			service.setCartFlag(cartFlag);

			jlMtaskDao.saveOrUpdate(service, id);

			JlSrvControl control = jlMtaskDao.querySrvControlById(id);
			if (control == null) {
				control = new JlSrvControl();
				control.setTaskNo(taskNo);
				control.setCreateBy(userId);
				control.setCreateDate(new Date());
				control.setVersion(0);
			} else {
				control.setUpdateBy(userId);
				control.setUpdateDate(new Date());
			}

			if (StringUtils.isEmpty(repeatType) || "0".equals(repeatType)) {
				control.setRepeatFlag("0");
			} else {
				control.setRepeatFlag("1");
			}
			if (StringUtils.isEmpty(memberLevel) || "0".equals(memberLevel)) {
				control.setMemberFlag("0");
			} else {
				control.setMemberFlag("1");
			}
			if (StringUtils.isEmpty(naughtyValue) || "0".equals(naughtyValue)) {
				control.setPlatValueFlag("0");
			} else {
				control.setPlatValueFlag("1");
			}
			if (StringUtils.isEmpty(provinceFlag) || "0".equals(provinceFlag)) {
				control.setProvinceFlag("0");
			} else {
				control.setProvinceFlag("1");
			}
			if (StringUtils.isEmpty(gender) || "0".equals(gender)) {
				control.setGenderFlag("0");
			} else {
				control.setGenderFlag("1");
			}
			if (StringUtils.isEmpty(ageRange) || "0".equals(ageRange)) {
				control.setAgeFlag("0");
			} else {
				control.setAgeFlag("1");
			}
			if (StringUtils.isEmpty(costType) || "0".equals(costType)) {
				control.setCostFlag("0");
			} else {
				control.setCostFlag("1");
			}
			if (StringUtils.isEmpty(preferFlag) || "0".equals(preferFlag)) {
				control.setPreferFlag("0");
			} else {
				control.setPreferFlag("1");
			}

			jlMtaskDao.saveOrUpdate(control, id);

			return MtopResult.of(task);
		} else {
			return MtopResult.of(ExceptionMsgEnum.PARAM_IS_NULL.getMsg(), ExceptionMsgEnum.PARAM_IS_NULL.getCode());
		}
	}

}
