-- The rows the jobs read on a fresh database. Users, shops and bindings come from other systems.

-- Dictionary (sys_dict ids are '<type>:<value>'), read through SysCacheUtils.getDictList/getDict.
SET NAMES utf8mb4;
-- platform: the shop platforms (the first three are the ones the buyer-show pages list)
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('platform:0', 'platform', '0', '淘宝', NULL, NULL, NULL, NULL, 0),
('platform:1', 'platform', '1', '天猫', NULL, NULL, NULL, NULL, 1),
('platform:2', 'platform', '2', '京东', NULL, NULL, NULL, NULL, 2),
('platform:3', 'platform', '3', '拼多多', NULL, NULL, NULL, NULL, 3);
-- publish_task_type: the main task types a seller publishes; 3 (follow-up review) and 5 (flow) are set by the system
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('publish_task_type:0', 'publish_task_type', '0', '常规任务', NULL, NULL, NULL, NULL, 0),
('publish_task_type:1', 'publish_task_type', '1', '浏览任务', NULL, NULL, NULL, NULL, 1),
('publish_task_type:2', 'publish_task_type', '2', '礼品任务', NULL, NULL, NULL, NULL, 2),
('publish_task_type:4', 'publish_task_type', '4', '买手秀任务', NULL, NULL, NULL, NULL, 3);
-- task_type_<main task type>_<platform>: the task types of each publish_task_type value (0, 1, 2, 4) on each
-- platform; extr the icon, extr2 the picture, extr3 1 for the types only VIP sellers may publish.
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort)
SELECT CONCAT('task_type_', m.v, '_0:', d.v), CONCAT('task_type_', m.v, '_0'), d.v, d.l, CONCAT('买手按', d.l, '的要求完成下单'),
       CONCAT('icon/task_', d.v, '.png'), CONCAT('photo/task_', d.v, '.png'), d.vip, d.s
FROM (SELECT '0' v UNION ALL SELECT '1' UNION ALL SELECT '2' UNION ALL SELECT '4') m
CROSS JOIN (SELECT '0' v, '关键词搜索任务' l, 0 vip, 0 s UNION ALL
      SELECT '1' v, '二维码任务' l, 0 vip, 1 s UNION ALL
      SELECT '2' v, '商品收藏任务' l, 1 vip, 2 s UNION ALL
      SELECT '3' v, '自定义入口任务' l, 0 vip, 3 s UNION ALL
      SELECT '4' v, '直通车点击任务' l, 1 vip, 4 s UNION ALL
      SELECT '5' v, '手机收藏任务' l, 1 vip, 5 s UNION ALL
      SELECT '6' v, '淘口令任务' l, 0 vip, 6 s UNION ALL
      SELECT '7' v, '搜索关键字进店任务' l, 1 vip, 7 s UNION ALL
      SELECT '8' v, '货比任务' l, 0 vip, 8 s) d;
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort)
SELECT CONCAT('task_type_', m.v, '_1:', d.v), CONCAT('task_type_', m.v, '_1'), d.v, d.l, CONCAT('买手按', d.l, '的要求完成下单'),
       CONCAT('icon/task_', d.v, '.png'), CONCAT('photo/task_', d.v, '.png'), d.vip, d.s
FROM (SELECT '0' v UNION ALL SELECT '1' UNION ALL SELECT '2' UNION ALL SELECT '4') m
CROSS JOIN (SELECT '0' v, '关键词搜索任务' l, 0 vip, 0 s UNION ALL
      SELECT '1' v, '二维码任务' l, 0 vip, 1 s UNION ALL
      SELECT '2' v, '商品收藏任务' l, 1 vip, 2 s UNION ALL
      SELECT '3' v, '自定义入口任务' l, 0 vip, 3 s UNION ALL
      SELECT '4' v, '直通车点击任务' l, 1 vip, 4 s UNION ALL
      SELECT '5' v, '手机收藏任务' l, 1 vip, 5 s UNION ALL
      SELECT '6' v, '淘口令任务' l, 0 vip, 6 s UNION ALL
      SELECT '7' v, '搜索关键字进店任务' l, 1 vip, 7 s UNION ALL
      SELECT '8' v, '货比任务' l, 0 vip, 8 s) d;
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort)
SELECT CONCAT('task_type_', m.v, '_2:', d.v), CONCAT('task_type_', m.v, '_2'), d.v, d.l, CONCAT('买手按', d.l, '的要求完成下单'),
       CONCAT('icon/task_', d.v, '.png'), CONCAT('photo/task_', d.v, '.png'), d.vip, d.s
FROM (SELECT '0' v UNION ALL SELECT '1' UNION ALL SELECT '2' UNION ALL SELECT '4') m
CROSS JOIN (SELECT '0' v, '关键词搜索任务' l, 0 vip, 0 s UNION ALL
      SELECT '1' v, '二维码任务' l, 0 vip, 1 s UNION ALL
      SELECT '2' v, '商品收藏任务' l, 1 vip, 2 s UNION ALL
      SELECT '3' v, '自定义入口任务' l, 0 vip, 3 s UNION ALL
      SELECT '4' v, '快车点击任务' l, 1 vip, 4 s) d;
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort)
SELECT CONCAT('task_type_', m.v, '_3:', d.v), CONCAT('task_type_', m.v, '_3'), d.v, d.l, CONCAT('买手按', d.l, '的要求完成下单'),
       CONCAT('icon/task_', d.v, '.png'), CONCAT('photo/task_', d.v, '.png'), d.vip, d.s
FROM (SELECT '0' v UNION ALL SELECT '1' UNION ALL SELECT '2' UNION ALL SELECT '4') m
CROSS JOIN (SELECT '0' v, '关键词搜索任务' l, 0 vip, 0 s UNION ALL
      SELECT '1' v, '二维码任务' l, 0 vip, 1 s UNION ALL
      SELECT '3' v, '自定义入口任务' l, 0 vip, 2 s) d;
-- enter_type_0: official activity entrances (task type 3)
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('enter_type_0:1', 'enter_type_0', '1', '聚划算', NULL, NULL, NULL, NULL, 0),
('enter_type_0:2', 'enter_type_0', '2', '淘抢购', NULL, NULL, NULL, NULL, 1),
('enter_type_0:3', 'enter_type_0', '3', '天天特价', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('enter_type_1:1', 'enter_type_1', '1', '聚划算', NULL, NULL, NULL, NULL, 0),
('enter_type_1:2', 'enter_type_1', '2', '淘抢购', NULL, NULL, NULL, NULL, 1),
('enter_type_1:3', 'enter_type_1', '3', '天天特价', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('enter_type_2:1', 'enter_type_2', '1', '京东秒杀', NULL, NULL, NULL, NULL, 0),
('enter_type_2:2', 'enter_type_2', '2', '京东拼购', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('enter_type_3:1', 'enter_type_3', '1', '限时秒杀', NULL, NULL, NULL, NULL, 0),
('enter_type_3:2', 'enter_type_3', '2', '百亿补贴', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('goods_sort_type_0:0', 'goods_sort_type_0', '0', '综合排序', NULL, NULL, NULL, NULL, 0),
('goods_sort_type_0:1', 'goods_sort_type_0', '1', '销量优先', NULL, NULL, NULL, NULL, 1),
('goods_sort_type_0:2', 'goods_sort_type_0', '2', '价格从低到高', NULL, NULL, NULL, NULL, 2),
('goods_sort_type_0:3', 'goods_sort_type_0', '3', '价格从高到低', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('goods_sort_type_1:0', 'goods_sort_type_1', '0', '综合排序', NULL, NULL, NULL, NULL, 0),
('goods_sort_type_1:1', 'goods_sort_type_1', '1', '销量优先', NULL, NULL, NULL, NULL, 1),
('goods_sort_type_1:2', 'goods_sort_type_1', '2', '价格从低到高', NULL, NULL, NULL, NULL, 2),
('goods_sort_type_1:3', 'goods_sort_type_1', '3', '价格从高到低', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('goods_sort_type_2:0', 'goods_sort_type_2', '0', '综合排序', NULL, NULL, NULL, NULL, 0),
('goods_sort_type_2:1', 'goods_sort_type_2', '1', '销量优先', NULL, NULL, NULL, NULL, 1),
('goods_sort_type_2:2', 'goods_sort_type_2', '2', '价格从低到高', NULL, NULL, NULL, NULL, 2),
('goods_sort_type_2:3', 'goods_sort_type_2', '3', '价格从高到低', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('goods_sort_type_3:0', 'goods_sort_type_3', '0', '综合排序', NULL, NULL, NULL, NULL, 0),
('goods_sort_type_3:1', 'goods_sort_type_3', '1', '销量优先', NULL, NULL, NULL, NULL, 1),
('goods_sort_type_3:2', 'goods_sort_type_3', '2', '价格从低到高', NULL, NULL, NULL, NULL, 2),
('goods_sort_type_3:3', 'goods_sort_type_3', '3', '价格从高到低', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('goods_position_0:1', 'goods_position_0', '1', '第1页', NULL, NULL, NULL, NULL, 0),
('goods_position_0:2', 'goods_position_0', '2', '第2页', NULL, NULL, NULL, NULL, 1),
('goods_position_0:3', 'goods_position_0', '3', '第3页', NULL, NULL, NULL, NULL, 2),
('goods_position_0:4', 'goods_position_0', '4', '第4页及以后', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('goods_position_1:1', 'goods_position_1', '1', '第1页', NULL, NULL, NULL, NULL, 0),
('goods_position_1:2', 'goods_position_1', '2', '第2页', NULL, NULL, NULL, NULL, 1),
('goods_position_1:3', 'goods_position_1', '3', '第3页', NULL, NULL, NULL, NULL, 2),
('goods_position_1:4', 'goods_position_1', '4', '第4页及以后', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('goods_position_2:1', 'goods_position_2', '1', '第1页', NULL, NULL, NULL, NULL, 0),
('goods_position_2:2', 'goods_position_2', '2', '第2页', NULL, NULL, NULL, NULL, 1),
('goods_position_2:3', 'goods_position_2', '3', '第3页', NULL, NULL, NULL, NULL, 2),
('goods_position_2:4', 'goods_position_2', '4', '第4页及以后', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('goods_position_3:1', 'goods_position_3', '1', '第1页', NULL, NULL, NULL, NULL, 0),
('goods_position_3:2', 'goods_position_3', '2', '第2页', NULL, NULL, NULL, NULL, 1),
('goods_position_3:3', 'goods_position_3', '3', '第3页', NULL, NULL, NULL, NULL, 2),
('goods_position_3:4', 'goods_position_3', '4', '第4页及以后', NULL, NULL, NULL, NULL, 3);
-- random_comp_/random_browse_<platform>: titles drawn at random by value 0..n-1 (random_browse needs three or more)
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('random_comp_0:0', 'random_comp_0', '0', '货比三家', NULL, NULL, NULL, NULL, 0),
('random_comp_0:1', 'random_comp_0', '1', '查看同款', NULL, NULL, NULL, NULL, 1),
('random_comp_0:2', 'random_comp_0', '2', '对比价格', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('random_comp_1:0', 'random_comp_1', '0', '货比三家', NULL, NULL, NULL, NULL, 0),
('random_comp_1:1', 'random_comp_1', '1', '查看同款', NULL, NULL, NULL, NULL, 1),
('random_comp_1:2', 'random_comp_1', '2', '对比价格', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('random_comp_2:0', 'random_comp_2', '0', '货比三家', NULL, NULL, NULL, NULL, 0),
('random_comp_2:1', 'random_comp_2', '1', '查看同款', NULL, NULL, NULL, NULL, 1),
('random_comp_2:2', 'random_comp_2', '2', '对比价格', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('random_comp_3:0', 'random_comp_3', '0', '货比三家', NULL, NULL, NULL, NULL, 0),
('random_comp_3:1', 'random_comp_3', '1', '查看同款', NULL, NULL, NULL, NULL, 1),
('random_comp_3:2', 'random_comp_3', '2', '对比价格', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('random_browse_0:0', 'random_browse_0', '0', '逛首页', NULL, NULL, NULL, NULL, 0),
('random_browse_0:1', 'random_browse_0', '1', '看直播', NULL, NULL, NULL, NULL, 1),
('random_browse_0:2', 'random_browse_0', '2', '浏览店铺', NULL, NULL, NULL, NULL, 2),
('random_browse_0:3', 'random_browse_0', '3', '查看评价', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('random_browse_1:0', 'random_browse_1', '0', '逛首页', NULL, NULL, NULL, NULL, 0),
('random_browse_1:1', 'random_browse_1', '1', '看直播', NULL, NULL, NULL, NULL, 1),
('random_browse_1:2', 'random_browse_1', '2', '浏览店铺', NULL, NULL, NULL, NULL, 2),
('random_browse_1:3', 'random_browse_1', '3', '查看评价', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('random_browse_2:0', 'random_browse_2', '0', '逛首页', NULL, NULL, NULL, NULL, 0),
('random_browse_2:1', 'random_browse_2', '1', '看直播', NULL, NULL, NULL, NULL, 1),
('random_browse_2:2', 'random_browse_2', '2', '浏览店铺', NULL, NULL, NULL, NULL, 2),
('random_browse_2:3', 'random_browse_2', '3', '查看评价', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('random_browse_3:0', 'random_browse_3', '0', '逛首页', NULL, NULL, NULL, NULL, 0),
('random_browse_3:1', 'random_browse_3', '1', '看直播', NULL, NULL, NULL, NULL, 1),
('random_browse_3:2', 'random_browse_3', '2', '浏览店铺', NULL, NULL, NULL, NULL, 2),
('random_browse_3:3', 'random_browse_3', '3', '查看评价', NULL, NULL, NULL, NULL, 3);
-- task_search_type_<platform>: flow-task entrances; each value is also the fee item of main task type 5
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('task_search_type_0:1', 'task_search_type_0', '1', '关键词搜索', NULL, NULL, NULL, NULL, 0),
('task_search_type_0:2', 'task_search_type_0', '2', '口令进店', NULL, NULL, NULL, NULL, 1),
('task_search_type_0:3', 'task_search_type_0', '3', '扫码进店', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('task_search_type_1:1', 'task_search_type_1', '1', '关键词搜索', NULL, NULL, NULL, NULL, 0),
('task_search_type_1:2', 'task_search_type_1', '2', '口令进店', NULL, NULL, NULL, NULL, 1),
('task_search_type_1:3', 'task_search_type_1', '3', '扫码进店', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('task_search_type_2:1', 'task_search_type_2', '1', '关键词搜索', NULL, NULL, NULL, NULL, 0),
('task_search_type_2:2', 'task_search_type_2', '2', '口令进店', NULL, NULL, NULL, NULL, 1),
('task_search_type_2:3', 'task_search_type_2', '3', '扫码进店', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('task_search_type_3:1', 'task_search_type_3', '1', '关键词搜索', NULL, NULL, NULL, NULL, 0),
('task_search_type_3:2', 'task_search_type_3', '2', '口令进店', NULL, NULL, NULL, NULL, 1),
('task_search_type_3:3', 'task_search_type_3', '3', '扫码进店', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_sort_type_0:0', 'jdxz_sort_type_0', '0', '综合排序', NULL, NULL, NULL, NULL, 0),
('jdxz_sort_type_0:1', 'jdxz_sort_type_0', '1', '销量优先', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_sort_type_1:0', 'jdxz_sort_type_1', '0', '综合排序', NULL, NULL, NULL, NULL, 0),
('jdxz_sort_type_1:1', 'jdxz_sort_type_1', '1', '销量优先', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_sort_type_2:0', 'jdxz_sort_type_2', '0', '综合排序', NULL, NULL, NULL, NULL, 0),
('jdxz_sort_type_2:1', 'jdxz_sort_type_2', '1', '销量优先', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_sort_type_3:0', 'jdxz_sort_type_3', '0', '综合排序', NULL, NULL, NULL, NULL, 0),
('jdxz_sort_type_3:1', 'jdxz_sort_type_3', '1', '销量优先', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_page_range:1', 'jdxz_page_range', '1', '第1-3页', NULL, NULL, NULL, NULL, 0),
('jdxz_page_range:2', 'jdxz_page_range', '2', '第4-6页', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_browse_time_type:1', 'jdxz_browse_time_type', '1', '3分钟', NULL, NULL, NULL, NULL, 0),
('jdxz_browse_time_type:2', 'jdxz_browse_time_type', '2', '5分钟', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_attent_rate:1', 'jdxz_attent_rate', '1', '10%', NULL, NULL, NULL, NULL, 0),
('jdxz_attent_rate:2', 'jdxz_attent_rate', '2', '30%', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_goods_comp_three:0', 'jdxz_goods_comp_three', '0', '否', NULL, NULL, NULL, NULL, 0),
('jdxz_goods_comp_three:1', 'jdxz_goods_comp_three', '1', '是', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jdxz_browse_goods:1', 'jdxz_browse_goods', '1', '浏览1件', NULL, NULL, NULL, NULL, 0),
('jdxz_browse_goods:2', 'jdxz_browse_goods', '2', '浏览2件', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('share_type:0', 'share_type', '0', '不分享', NULL, NULL, NULL, NULL, 0),
('share_type:1', 'share_type', '1', '分享给好友', NULL, NULL, NULL, NULL, 1),
('share_type:2', 'share_type', '2', '分享到朋友圈', NULL, NULL, NULL, NULL, 2),
('share_type:3', 'share_type', '3', '分享到微博', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('repeat_type:0', 'repeat_type', '0', '15天不重复', NULL, NULL, NULL, NULL, 0),
('repeat_type:1', 'repeat_type', '1', '30天不重复', NULL, NULL, NULL, NULL, 1),
('repeat_type:2', 'repeat_type', '2', '60天不重复', NULL, NULL, NULL, NULL, 2),
('repeat_type:3', 'repeat_type', '3', '永不重复', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('buy_type:1', 'buy_type', '1', '直接购买', NULL, NULL, NULL, NULL, 0),
('buy_type:2', 'buy_type', '2', '加入购物车购买', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('taobao_grade:0', 'taobao_grade', '0', '无要求', NULL, NULL, NULL, NULL, 0),
('taobao_grade:1', 'taobao_grade', '1', '三心以上', NULL, NULL, NULL, NULL, 1),
('taobao_grade:2', 'taobao_grade', '2', '一钻以上', NULL, NULL, NULL, NULL, 2),
('taobao_grade:3', 'taobao_grade', '3', '三钻以上', NULL, NULL, NULL, NULL, 3),
('taobao_grade:4', 'taobao_grade', '4', '一皇冠以上', NULL, NULL, NULL, NULL, 4);
-- jd_grade: 1..5 only (the JD pages add the free random level themselves)
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jd_grade:1', 'jd_grade', '1', '注册会员', NULL, NULL, NULL, NULL, 0),
('jd_grade:2', 'jd_grade', '2', '铜牌会员', NULL, NULL, NULL, NULL, 1),
('jd_grade:3', 'jd_grade', '3', '银牌会员', NULL, NULL, NULL, NULL, 2),
('jd_grade:4', 'jd_grade', '4', '金牌会员', NULL, NULL, NULL, NULL, 3),
('jd_grade:5', 'jd_grade', '5', '钻石会员', NULL, NULL, NULL, NULL, 4);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('tao_value_type:0', 'tao_value_type', '0', '不限', NULL, NULL, NULL, NULL, 0),
('tao_value_type:1', 'tao_value_type', '1', '501-1000', NULL, NULL, NULL, NULL, 1),
('tao_value_type:2', 'tao_value_type', '2', '1001-1500', NULL, NULL, NULL, NULL, 2),
('tao_value_type:3', 'tao_value_type', '3', '1501-2000', NULL, NULL, NULL, NULL, 3),
('tao_value_type:4', 'tao_value_type', '4', '2001-3000', NULL, NULL, NULL, NULL, 4),
('tao_value_type:5', 'tao_value_type', '5', '3000以上', NULL, NULL, NULL, NULL, 5);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('jd_value_type:0', 'jd_value_type', '0', '不限', NULL, NULL, NULL, NULL, 0),
('jd_value_type:1', 'jd_value_type', '1', '1001-3000', NULL, NULL, NULL, NULL, 1),
('jd_value_type:2', 'jd_value_type', '2', '3001-5500', NULL, NULL, NULL, NULL, 2),
('jd_value_type:3', 'jd_value_type', '3', '5501-8000', NULL, NULL, NULL, NULL, 3),
('jd_value_type:4', 'jd_value_type', '4', '8001-11000', NULL, NULL, NULL, NULL, 4),
('jd_value_type:5', 'jd_value_type', '5', '11000以上', NULL, NULL, NULL, NULL, 5);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('yes_no:0', 'yes_no', '0', '否', NULL, NULL, NULL, NULL, 0),
('yes_no:1', 'yes_no', '1', '是', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('system_sign:0', 'system_sign', '0', '不限', NULL, NULL, NULL, NULL, 0),
('system_sign:1', 'system_sign', '1', '同商家同买手不可重复接', NULL, NULL, NULL, NULL, 1),
('system_sign:2', 'system_sign', '2', '同商家同买号不可重复接', NULL, NULL, NULL, NULL, 2),
('system_sign:3', 'system_sign', '3', '同店铺同买手不可重复接', NULL, NULL, NULL, NULL, 3),
('system_sign:4', 'system_sign', '4', '同店铺同买号不可重复接', NULL, NULL, NULL, NULL, 4);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('merry_flag:0', 'merry_flag', '0', '无需', NULL, NULL, NULL, NULL, 0),
('merry_flag:1', 'merry_flag', '1', '已婚', NULL, NULL, NULL, NULL, 1),
('merry_flag:2', 'merry_flag', '2', '未婚', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('gender_type:0', 'gender_type', '0', '无要求', NULL, NULL, NULL, NULL, 0),
('gender_type:1', 'gender_type', '1', '男', NULL, NULL, NULL, NULL, 1),
('gender_type:2', 'gender_type', '2', '女', NULL, NULL, NULL, NULL, 2);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('spend_power:0', 'spend_power', '0', '无要求', NULL, NULL, NULL, NULL, 0),
('spend_power:1', 'spend_power', '1', '300元以下', NULL, NULL, NULL, NULL, 1),
('spend_power:2', 'spend_power', '2', '300-1000元', NULL, NULL, NULL, NULL, 2),
('spend_power:3', 'spend_power', '3', '1000元以上', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('age_range:0', 'age_range', '0', '无要求', NULL, NULL, NULL, NULL, 0),
('age_range:1', 'age_range', '1', '15-25岁', NULL, NULL, NULL, NULL, 1),
('age_range:2', 'age_range', '2', '26-35岁', NULL, NULL, NULL, NULL, 2),
('age_range:3', 'age_range', '3', '36岁以上', NULL, NULL, NULL, NULL, 3);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('publish_type:1', 'publish_type', '1', '立即发布', NULL, NULL, NULL, NULL, 0),
('publish_type:2', 'publish_type', '2', '均匀发布', NULL, NULL, NULL, NULL, 1);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('order_type:0', 'order_type', '0', '普通好评', NULL, NULL, NULL, NULL, 0),
('order_type:1', 'order_type', '1', '关键词好评', NULL, NULL, NULL, NULL, 1),
('order_type:2', 'order_type', '2', '图片好评', NULL, NULL, NULL, NULL, 2),
('order_type:3', 'order_type', '3', '文字好评', NULL, NULL, NULL, NULL, 3),
('order_type:5', 'order_type', '5', '追评', NULL, NULL, NULL, NULL, 4);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('task_status:0', 'task_status', '0', '待付款', NULL, NULL, NULL, NULL, 0),
('task_status:1', 'task_status', '1', '待审核', NULL, NULL, NULL, NULL, 1),
('task_status:2', 'task_status', '2', '已退回', NULL, NULL, NULL, NULL, 2),
('task_status:3', 'task_status', '3', '进行中', NULL, NULL, NULL, NULL, 3),
('task_status:4', 'task_status', '4', '已完成', NULL, NULL, NULL, NULL, 4),
('task_status:5', 'task_status', '5', '已撤销', NULL, NULL, NULL, NULL, 5),
('task_status:6', 'task_status', '6', '已下线', NULL, NULL, NULL, NULL, 6);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('opr_status:1', 'opr_status', '1', '进行中', NULL, NULL, NULL, NULL, 0),
('opr_status:2', 'opr_status', '2', '待发货', NULL, NULL, NULL, NULL, 1),
('opr_status:3', 'opr_status', '3', '待评价', NULL, NULL, NULL, NULL, 2),
('opr_status:4', 'opr_status', '4', '待返款', NULL, NULL, NULL, NULL, 3),
('opr_status:5', 'opr_status', '5', '已完成', NULL, NULL, NULL, NULL, 4),
('opr_status:6', 'opr_status', '6', '已取消', NULL, NULL, NULL, NULL, 5);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('zp_opr_status:1', 'zp_opr_status', '1', '进行中', NULL, NULL, NULL, NULL, 0),
('zp_opr_status:2', 'zp_opr_status', '2', '待发货', NULL, NULL, NULL, NULL, 1),
('zp_opr_status:3', 'zp_opr_status', '3', '待收货', NULL, NULL, NULL, NULL, 2),
('zp_opr_status:4', 'zp_opr_status', '4', '待返款', NULL, NULL, NULL, NULL, 3),
('zp_opr_status:5', 'zp_opr_status', '5', '已完成', NULL, NULL, NULL, NULL, 4),
('zp_opr_status:6', 'zp_opr_status', '6', '已取消', NULL, NULL, NULL, NULL, 5);
-- buyer_opr_status: in this order; without return of the goods the 5th and 6th entries are dropped
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('buyer_opr_status:1', 'buyer_opr_status', '1', '进行中', NULL, NULL, NULL, NULL, 0),
('buyer_opr_status:2', 'buyer_opr_status', '2', '待发货', NULL, NULL, NULL, NULL, 1),
('buyer_opr_status:3', 'buyer_opr_status', '3', '待上传买手秀', NULL, NULL, NULL, NULL, 2),
('buyer_opr_status:4', 'buyer_opr_status', '4', '待审核', NULL, NULL, NULL, NULL, 3),
('buyer_opr_status:5', 'buyer_opr_status', '5', '待回寄', NULL, NULL, NULL, NULL, 4),
('buyer_opr_status:6', 'buyer_opr_status', '6', '待确认收货', NULL, NULL, NULL, NULL, 5),
('buyer_opr_status:7', 'buyer_opr_status', '7', '待返款', NULL, NULL, NULL, NULL, 6),
('buyer_opr_status:8', 'buyer_opr_status', '8', '已完成', NULL, NULL, NULL, NULL, 7),
('buyer_opr_status:9', 'buyer_opr_status', '9', '已取消', NULL, NULL, NULL, NULL, 8);
-- opr_process, zp_opr_process, buyer_opr_process: the steps of an order, read by position
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('opr_process:0', 'opr_process', '0', '领取任务', NULL, NULL, NULL, NULL, 0),
('opr_process:1', 'opr_process', '1', '搜索截图', NULL, NULL, NULL, NULL, 1),
('opr_process:2', 'opr_process', '2', '浏览加购', NULL, NULL, NULL, NULL, 2),
('opr_process:3', 'opr_process', '3', '浏览截图', NULL, NULL, NULL, NULL, 3),
('opr_process:4', 'opr_process', '4', '客服聊天截图', NULL, NULL, NULL, NULL, 4),
('opr_process:5', 'opr_process', '5', '深度浏览截图', NULL, NULL, NULL, NULL, 5),
('opr_process:6', 'opr_process', '6', '问大家截图', NULL, NULL, NULL, NULL, 6),
('opr_process:7', 'opr_process', '7', '分享截图', NULL, NULL, NULL, NULL, 7),
('opr_process:8', 'opr_process', '8', '下单支付', NULL, NULL, NULL, NULL, 8),
('opr_process:9', 'opr_process', '9', '卖家发货', NULL, NULL, NULL, NULL, 9),
('opr_process:10', 'opr_process', '10', '好评截图', NULL, NULL, NULL, NULL, 10),
('opr_process:11', 'opr_process', '11', '返款', NULL, NULL, NULL, NULL, 11),
('opr_process:12', 'opr_process', '12', '完成', NULL, NULL, NULL, NULL, 12),
('opr_process:13', 'opr_process', '13', '指定竞品', NULL, NULL, NULL, NULL, 13);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('zp_opr_process:0', 'zp_opr_process', '0', '接收任务', NULL, NULL, NULL, NULL, 0),
('zp_opr_process:1', 'zp_opr_process', '1', '搜索商品', NULL, NULL, NULL, NULL, 1),
('zp_opr_process:2', 'zp_opr_process', '2', '浏览任务', NULL, NULL, NULL, NULL, 2),
('zp_opr_process:3', 'zp_opr_process', '3', '目标商品', NULL, NULL, NULL, NULL, 3),
('zp_opr_process:4', 'zp_opr_process', '4', '浏览截图', NULL, NULL, NULL, NULL, 4),
('zp_opr_process:5', 'zp_opr_process', '5', '深度浏览', NULL, NULL, NULL, NULL, 5),
('zp_opr_process:6', 'zp_opr_process', '6', '问大家', NULL, NULL, NULL, NULL, 6),
('zp_opr_process:7', 'zp_opr_process', '7', '发起分享', NULL, NULL, NULL, NULL, 7),
('zp_opr_process:8', 'zp_opr_process', '8', '下单支付', NULL, NULL, NULL, NULL, 8),
('zp_opr_process:9', 'zp_opr_process', '9', '卖家发货', NULL, NULL, NULL, NULL, 9),
('zp_opr_process:10', 'zp_opr_process', '10', '好评截图', NULL, NULL, NULL, NULL, 10),
('zp_opr_process:11', 'zp_opr_process', '11', '确认收货', NULL, NULL, NULL, NULL, 11),
('zp_opr_process:12', 'zp_opr_process', '12', '确认收货截图', NULL, NULL, NULL, NULL, 12),
('zp_opr_process:13', 'zp_opr_process', '13', '返款', NULL, NULL, NULL, NULL, 13),
('zp_opr_process:14', 'zp_opr_process', '14', '追评', NULL, NULL, NULL, NULL, 14),
('zp_opr_process:15', 'zp_opr_process', '15', '追评金额返还', NULL, NULL, NULL, NULL, 15),
('zp_opr_process:16', 'zp_opr_process', '16', '返现截图', NULL, NULL, NULL, NULL, 16);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('buyer_opr_process:0', 'buyer_opr_process', '0', '领取任务', NULL, NULL, NULL, NULL, 0),
('buyer_opr_process:1', 'buyer_opr_process', '1', '搜索截图', NULL, NULL, NULL, NULL, 1),
('buyer_opr_process:2', 'buyer_opr_process', '2', '浏览店铺', NULL, NULL, NULL, NULL, 2),
('buyer_opr_process:3', 'buyer_opr_process', '3', '加购截图', NULL, NULL, NULL, NULL, 3),
('buyer_opr_process:4', 'buyer_opr_process', '4', '聊天截图', NULL, NULL, NULL, NULL, 4),
('buyer_opr_process:5', 'buyer_opr_process', '5', '评价深度', NULL, NULL, NULL, NULL, 5),
('buyer_opr_process:6', 'buyer_opr_process', '6', '问答', NULL, NULL, NULL, NULL, 6),
('buyer_opr_process:7', 'buyer_opr_process', '7', '下单支付', NULL, NULL, NULL, NULL, 7),
('buyer_opr_process:8', 'buyer_opr_process', '8', '发货', NULL, NULL, NULL, NULL, 8),
('buyer_opr_process:9', 'buyer_opr_process', '9', '买手秀上传', NULL, NULL, NULL, NULL, 9),
('buyer_opr_process:10', 'buyer_opr_process', '10', '商家好评', NULL, NULL, NULL, NULL, 10),
('buyer_opr_process:11', 'buyer_opr_process', '11', '回寄产品', NULL, NULL, NULL, NULL, 11),
('buyer_opr_process:12', 'buyer_opr_process', '12', '确认收货', NULL, NULL, NULL, NULL, 12),
('buyer_opr_process:13', 'buyer_opr_process', '13', '返款', NULL, NULL, NULL, NULL, 13),
('buyer_opr_process:14', 'buyer_opr_process', '14', '任务完成', NULL, NULL, NULL, NULL, 14);
-- task_fee_item: the four lines of a task's bill, read by position
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('task_fee_item:0', 'task_fee_item', '0', '商品费用', '买手垫付的商品本金，任务完成后返还', NULL, NULL, NULL, 0),
('task_fee_item:1', 'task_fee_item', '1', '增值服务费', '所选增值服务的费用', NULL, NULL, NULL, 1),
('task_fee_item:2', 'task_fee_item', '2', '平台服务费', '每单收取的平台服务费', NULL, NULL, NULL, 2),
('task_fee_item:3', 'task_fee_item', '3', '快递费', '平台代发货的快递费用', NULL, NULL, NULL, 3);
-- platform_service_fee, express_fee: the amount is the value
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('platform_service_fee:0.50', 'platform_service_fee', '0.50', '平台服务费（元/单）', NULL, NULL, NULL, NULL, 0);
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('express_fee:5.00', 'express_fee', '5.00', '快递费（元/单）', NULL, NULL, NULL, NULL, 0);
-- buyer_show_fee: the buyer-paid express fee per order is the label
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('buyer_show_fee:0', 'buyer_show_fee', '0', '8.00', NULL, NULL, NULL, NULL, 0);
-- buyershow_pay_date: days from publishing to paying
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('buyershow_pay_date:3', 'buyershow_pay_date', '3', '买手秀付款天数', NULL, NULL, NULL, NULL, 0);
-- blacklist_date: extr3 is the days a buyer stays blacklisted
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('blacklist_date:0', 'blacklist_date', '0', '拉黑天数', NULL, NULL, NULL, 30, 0);
-- newComer_date: a buyer registered within value days is new
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('newComer_date:30', 'newComer_date', '30', '是否新买家', NULL, NULL, NULL, NULL, 0);
-- zp_amt: follow-up review amounts by extr (0 picture and text, 1 text only, 2 free)
INSERT IGNORE INTO sys_dict (id, type, value, label, description, extr, extr2, extr3, sort) VALUES
('zp_amt:3.00', 'zp_amt', '3.00', '图文追评', NULL, '0', NULL, NULL, 0),
('zp_amt:2.00', 'zp_amt', '2.00', '仅文字追评', NULL, '1', NULL, NULL, 1),
('zp_amt:0', 'zp_amt', '0', '免费追评', NULL, '2', NULL, NULL, 2);
-- jl_charge_config: the fee items. brokerage_type 0: item 0 the base brokerage by goods price band,
-- item 38 the browse fee; brokerage_type 1: the add-on items the fee code names (1 priority, 2 bonus share,
-- 3-5 evaluations, 6-8 repeat, 9-12 Taobao and 13-17 JD member levels, 18-27 Taobao/JD values, 28-37
-- limits, 39-45 collect/follow/cart/share/delivery, 46-55 task-type surcharges, 61 order flag, 64 county,
-- 66-69 buyer-show modes, 70-72 like/message/marriage). Each row: seller price, agent price = 90 %,
-- SVIP/VIP/normal buyer shares = 60/50/40 % (item 2 holds the shares of a bonus). agent_id '1' is the
-- platform's own price list, used for every agent without rows of its own.
-- Main task types 0, 1, 2 and 4 on every platform and both config types (1 for show type 4);
-- 3 (follow-up review) has items 90-92, 5 (flow task) the task_search_type values.
INSERT IGNORE INTO jl_charge_config (id, task_type, config_type, brokerage_type, platform, agent_id, item, min_price,
        max_price, seller_brokerage, agent_brokerage, svip_brokerage, vip_brokerage, brokerage, status)
SELECT CONCAT('cc:', t.v, ':', c.v, ':', p.v, ':', i.bt, ':', i.item, ':', i.band), t.v, c.v, i.bt, p.v, '1', i.item, i.min_p,
       i.max_p, i.amt, ROUND(i.amt * 0.9, 2),
       IF(i.item = '2' AND i.bt = '1', 0.80, ROUND(i.amt * 0.6, 2)), IF(i.item = '2' AND i.bt = '1', 0.70, ROUND(i.amt * 0.5, 2)),
       IF(i.item = '2' AND i.bt = '1', 0.60, ROUND(i.amt * 0.4, 2)), '1'
FROM (SELECT '0' v UNION ALL SELECT '1' UNION ALL SELECT '2' UNION ALL SELECT '4') t
CROSS JOIN (SELECT '0' v UNION ALL SELECT '1') c
CROSS JOIN (SELECT '0' v UNION ALL SELECT '1' UNION ALL SELECT '2' UNION ALL SELECT '3') p
CROSS JOIN (SELECT '0' bt, '0' item, '0' band, 0 min_p, 100 max_p, 5.00 amt UNION ALL
      SELECT '0' bt, '0' item, '100' band, 100 min_p, NULL max_p, 8.00 amt UNION ALL
      SELECT '0' bt, '38' item, '0' band, 0 min_p, NULL max_p, 1.00 amt UNION ALL
      SELECT '1', '1', '0', NULL, NULL, 2.00 UNION ALL SELECT '1', '2', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '3', '0', NULL, NULL, 2.00 UNION ALL
      SELECT '1', '4', '0', NULL, NULL, 3.00 UNION ALL SELECT '1', '5', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '6', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '7', '0', NULL, NULL, 2.00 UNION ALL SELECT '1', '8', '0', NULL, NULL, 3.00 UNION ALL SELECT '1', '9', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '10', '0', NULL, NULL, 2.00 UNION ALL SELECT '1', '11', '0', NULL, NULL, 3.00 UNION ALL SELECT '1', '12', '0', NULL, NULL, 4.00 UNION ALL
      SELECT '1', '13', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '14', '0', NULL, NULL, 2.00 UNION ALL SELECT '1', '15', '0', NULL, NULL, 3.00 UNION ALL
      SELECT '1', '16', '0', NULL, NULL, 4.00 UNION ALL SELECT '1', '17', '0', NULL, NULL, 5.00 UNION ALL SELECT '1', '18', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '19', '0', NULL, NULL, 2.00 UNION ALL SELECT '1', '20', '0', NULL, NULL, 3.00 UNION ALL SELECT '1', '21', '0', NULL, NULL, 4.00 UNION ALL
      SELECT '1', '22', '0', NULL, NULL, 5.00 UNION ALL SELECT '1', '23', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '24', '0', NULL, NULL, 2.00 UNION ALL
      SELECT '1', '25', '0', NULL, NULL, 3.00 UNION ALL SELECT '1', '26', '0', NULL, NULL, 4.00 UNION ALL SELECT '1', '27', '0', NULL, NULL, 5.00 UNION ALL
      SELECT '1', '28', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '29', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '30', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '31', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '32', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '33', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '34', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '35', '0', NULL, NULL, 0.50 UNION ALL SELECT '1', '36', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '37', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '39', '0', NULL, NULL, 0.50 UNION ALL SELECT '1', '40', '0', NULL, NULL, 0.50 UNION ALL
      SELECT '1', '41', '0', NULL, NULL, 0.50 UNION ALL SELECT '1', '42', '0', NULL, NULL, 0.50 UNION ALL SELECT '1', '43', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '44', '0', NULL, NULL, 1.50 UNION ALL SELECT '1', '45', '0', NULL, NULL, 2.00 UNION ALL SELECT '1', '46', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '47', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '48', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '49', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '50', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '51', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '52', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '53', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '54', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '55', '0', NULL, NULL, 1.00 UNION ALL
      SELECT '1', '61', '0', NULL, NULL, 2.00 UNION ALL SELECT '1', '64', '0', NULL, NULL, 1.00 UNION ALL SELECT '1', '66', '0', NULL, NULL, 4.00 UNION ALL
      SELECT '1', '67', '0', NULL, NULL, 5.00 UNION ALL SELECT '1', '68', '0', NULL, NULL, 6.00 UNION ALL SELECT '1', '69', '0', NULL, NULL, 7.00 UNION ALL
      SELECT '1', '70', '0', NULL, NULL, 0.50 UNION ALL SELECT '1', '71', '0', NULL, NULL, 0.50 UNION ALL SELECT '1', '72', '0', NULL, NULL, 1.00) i;
INSERT IGNORE INTO jl_charge_config (id, task_type, config_type, brokerage_type, platform, agent_id, item,
        seller_brokerage, agent_brokerage, svip_brokerage, vip_brokerage, brokerage, status)
SELECT CONCAT('cc:', i.t, ':0:', p.v, ':1:', i.item, ':0'), i.t, '0', '1', p.v, '1', i.item, i.amt, ROUND(i.amt * 0.9, 2),
       ROUND(i.amt * 0.6, 2), ROUND(i.amt * 0.5, 2), ROUND(i.amt * 0.4, 2), '1'
FROM (SELECT '0' v UNION ALL SELECT '1' UNION ALL SELECT '2' UNION ALL SELECT '3') p
CROSS JOIN (SELECT '3' t, '90' item, 3.00 amt UNION ALL SELECT '3', '91', 2.00 UNION ALL SELECT '3', '92', 0.00
      UNION ALL SELECT '5', '1', 1.00 UNION ALL SELECT '5', '2', 1.50 UNION ALL SELECT '5', '3', 2.00) i;
-- Provinces and cities, product categories (parent_id '' for the top level), spread settings.
INSERT IGNORE INTO sys_province (id, province) VALUES ('11', '北京市'), ('31', '上海市'), ('33', '浙江省'), ('44', '广东省');
INSERT IGNORE INTO sys_city (id, city, province_id) VALUES ('1101', '北京市', '11'), ('3101', '上海市', '31'),
    ('3301', '杭州市', '33'), ('3302', '宁波市', '33'), ('4401', '广州市', '44'), ('4403', '深圳市', '44');
INSERT IGNORE INTO sys_pudt (id, pudt_name, parent_id) VALUES ('1', '女装', ''), ('2', '男装', ''), ('3', '美妆', ''),
    ('4', '数码', ''), ('5', '食品', ''), ('101', '连衣裙', '1'), ('401', '手机', '4');
INSERT IGNORE INTO jl_spread_config (id, user_type, spread_type, amt, rate) VALUES ('sc:1:2', '1', '2', 5.00, NULL),
    ('sc:1:3', '1', '3', NULL, 10);
