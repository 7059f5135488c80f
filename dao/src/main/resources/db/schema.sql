-- One table per domain class (com.zenbeto.cmn.domain): table jl_mtask for JlMtask, column task_no
-- for taskNo; amounts default to 0. Loaded by scripts/db.sh; running it again keeps the rows.

CREATE TABLE IF NOT EXISTS jl_blacklist (
    id varchar(64) NOT NULL,
    buyer_id text,
    buyer_code text,
    seller_id text,
    seller_code text,
    create_by text,
    create_date datetime,
    status text,
    version int,
    busi_id text,
    end_date datetime,
    remark text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_browse_shop (
    id varchar(64) NOT NULL,
    chat_photo text,
    depth_flag text,
    create_date datetime,
    header_photo text,
    cart_photo text,
    random_title1 text,
    random_photo1 text,
    random_title2 text,
    random_photo2 text,
    random_title3 text,
    random_photo3 text,
    question text,
    answer text,
    fabulous_photo text,
    check_date datetime,
    create_by text,
    update_by text,
    update_date datetime,
    version int,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_buyer_goods (
    id varchar(64) NOT NULL,
    status text,
    audit_date datetime,
    express_date datetime,
    audit_by text,
    sp_reason text,
    video text,
    five_photos text,
    express_photo text,
    express_company text,
    express_number text,
    express_fee decimal(14,2) DEFAULT 0,
    comment text,
    upload_date datetime,
    create_by text,
    create_date datetime,
    update_by text,
    update_date datetime,
    version int,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_charge_config (
    id varchar(64) NOT NULL,
    seller_brokerage decimal(14,2) DEFAULT 0,
    agent_brokerage decimal(14,2) DEFAULT 0,
    svip_brokerage decimal(14,2) DEFAULT 0,
    vip_brokerage decimal(14,2) DEFAULT 0,
    brokerage decimal(14,2) DEFAULT 0,
    item text,
    task_type text,
    config_type text,
    brokerage_type text,
    platform text,
    agent_id text,
    status text,
    min_price decimal(14,2) DEFAULT 0,
    max_price decimal(14,2) DEFAULT 0,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_comp_goods (
    id varchar(64) NOT NULL,
    create_date datetime,
    search_photo text,
    coll_photo text,
    random_title text,
    random_photo text,
    create_by text,
    update_by text,
    update_date datetime,
    version int,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_design_goods (
    id varchar(64) NOT NULL,
    create_date datetime,
    coll_photo_one text,
    coll_photo_two text,
    coll_photo_three text,
    cart_photo text,
    order_flag text,
    order_photo_one text,
    order_photo_two text,
    order_photo_three text,
    create_by text,
    update_by text,
    update_date datetime,
    version int,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_funds_detail (
    id varchar(64) NOT NULL,
    agent_id text,
    amt decimal(14,2) DEFAULT 0,
    balance decimal(14,2) DEFAULT 0,
    bus_id text,
    content text,
    funds_direct text,
    funds_source text,
    remark text,
    status text,
    user_id text,
    user_type text,
    create_by text,
    create_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_generalize_detail (
    id varchar(64) NOT NULL,
    user_id text,
    user_type text,
    gener_user_id text,
    qq text,
    mobile text,
    user_create_date datetime,
    amount_reward_amt decimal(14,2) DEFAULT 0,
    reward_type text,
    content text,
    remark text,
    create_date datetime,
    create_by text,
    bus_id text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_generalize_list (
    id varchar(64) NOT NULL,
    valid_date datetime,
    gener_user_id text,
    brokerage_fee decimal(14,2) DEFAULT 0,
    generalize_date datetime,
    user_id text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_goods_eval (
    id varchar(64) NOT NULL,
    org_opr_id text,
    eval_date datetime,
    add_eval_time datetime,
    return_date datetime,
    express_photo text,
    eval_photo text,
    add_eval_photo text,
    review_flag text,
    order_type text,
    audit_review_time datetime,
    remark text,
    content text,
    keyword_info text,
    photo_info text,
    create_by text,
    create_date datetime,
    update_by text,
    update_date datetime,
    version int,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask (
    id varchar(64) NOT NULL,
    task_no text,
    status text,
    shop_id text,
    shop_name text,
    user_pay_date datetime,
    update_by text,
    update_date datetime,
    show_type text,
    agent_id text,
    main_task_type text,
    platform text,
    create_date datetime,
    version int,
    publish_date datetime,
    pay_date datetime,
    search_type text,
    task_type text,
    publish_type text,
    total_num int,
    enter_type text,
    category text,
    sub_category text,
    user_id text,
    create_by text,
    goods_name text,
    goods_url text,
    goods_photo text,
    spec_flag text,
    spec_desc text,
    goods_price decimal(14,2) DEFAULT 0,
    actual_amt decimal(14,2) DEFAULT 0,
    buy_num int,
    taoke_pop_flag text,
    gift_title text,
    gift_photo text,
    deposit_amt decimal(14,2) DEFAULT 0,
    tail_amt decimal(14,2) DEFAULT 0,
    buy_price decimal(14,2) DEFAULT 0,
    total_brokerage decimal(14,2) DEFAULT 0,
    zp_public_time datetime,
    brokerage decimal(14,2) DEFAULT 0,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_attach (
    id varchar(64) NOT NULL,
    goods_name text,
    goods_url text,
    goods_photo text,
    spec_flag text,
    spec_desc text,
    goods_price decimal(14,2) DEFAULT 0,
    actual_amt decimal(14,2) DEFAULT 0,
    buy_num int,
    task_no text,
    create_date datetime,
    idx int,
    category text,
    sub_category text,
    create_by text,
    version int,
    gift_title text,
    gift_photo text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_buyer (
    id varchar(64) NOT NULL,
    good_abbr text,
    create_by text,
    create_date datetime,
    version int,
    good_flag text,
    receiver_name text,
    receiver_phone text,
    receiver_addr text,
    payment text,
    buyer_show_ment text,
    video_demand text,
    buyer_gender text,
    buyer_age_min text,
    buyer_age_max text,
    buyer_height_max text,
    buyer_height_min text,
    buyer_weight_max text,
    buyer_weight_min text,
    photo_demand text,
    info_demand text,
    search_keyword text,
    num int,
    start_time text,
    end_time text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_cost (
    id varchar(64) NOT NULL,
    total_goods_fee_info text,
    total_goods_fee decimal(14,2) DEFAULT 0,
    add_service_info text,
    add_service_fee decimal(14,2) DEFAULT 0,
    service_info text,
    service_fee decimal(14,2) DEFAULT 0,
    express_info text,
    express_fee decimal(14,2) DEFAULT 0,
    total_amt decimal(14,2) DEFAULT 0,
    goods_price decimal(14,2) DEFAULT 0,
    goods_num int,
    task_no text,
    base_brokerage decimal(14,2) DEFAULT 0,
    first_review_fee decimal(14,2) DEFAULT 0,
    platform_brokerage decimal(14,2) DEFAULT 0,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_extr (
    id varchar(64) NOT NULL,
    task_no text,
    create_date datetime,
    new_step text,
    reason text,
    goods_price_start decimal(14,2) DEFAULT 0,
    goods_price_end decimal(14,2) DEFAULT 0,
    location text,
    receiver_num int,
    remark text,
    sales_num int,
    sort_type text,
    buy_type text,
    step text,
    goods_position text,
    province text,
    city text,
    create_by text,
    set_top text,
    audit_date datetime,
    audit_by text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_flow (
    id varchar(64) NOT NULL,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_limit (
    id varchar(64) NOT NULL,
    create_date datetime,
    version int,
    task_no text,
    create_by text,
    gender text,
    age_range text,
    member_level text,
    naughty_value text,
    prefer_flag text,
    prefer_info text,
    province_flag text,
    province_info text,
    repeat_type text,
    cost_type text,
    merry_flag text,
    open_flag text,
    county_flag text,
    newcomer_flag text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_msg (
    id varchar(64) NOT NULL,
    task_no text,
    message text,
    create_by text,
    create_date datetime,
    version int,
    status text,
    update_by text,
    update_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_order (
    id varchar(64) NOT NULL,
    show_flag text,
    update_by text,
    update_date datetime,
    version int,
    order_type text,
    order_no text,
    order_num int,
    start_time datetime,
    end_time datetime,
    keyword_info text,
    svip_brokerage decimal(14,2) DEFAULT 0,
    vip_brokerage decimal(14,2) DEFAULT 0,
    normal_brokerage decimal(14,2) DEFAULT 0,
    total_brokerage decimal(14,2) DEFAULT 0,
    task_no text,
    left_num int,
    finish_num int,
    search_keyword text,
    create_by text,
    create_date datetime,
    choice_num int,
    idx int,
    content text,
    photo_info text,
    enter_desc text,
    code_photo text,
    search_keyword2 text,
    accept_num int,
    rewardr_amt decimal(14,2) DEFAULT 0,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_order_detail (
    id varchar(64) NOT NULL,
    left_num int,
    order_status text,
    task_no text,
    order_no text,
    order_num int,
    start_time datetime,
    end_time datetime,
    is_extr text,
    create_by text,
    create_date datetime,
    version int,
    update_by text,
    update_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_order_opr (
    id varchar(64) NOT NULL,
    receive_date datetime,
    send_goods_date datetime,
    status text,
    finish_date datetime,
    task_no text,
    order_no text,
    opr_no text,
    version int,
    brokerage decimal(14,2) DEFAULT 0,
    brokerage_svip decimal(14,2) DEFAULT 0,
    total_brokerage decimal(14,2) DEFAULT 0,
    buyer_id text,
    seller_id text,
    brokerage_add decimal(14,2) DEFAULT 0,
    buyer_no text,
    cancel_by text,
    cancel_date datetime,
    send_remark text,
    confirm_goods_date datetime,
    update_by text,
    update_date datetime,
    user_choice_date datetime,
    platform text,
    buyer_account text,
    buyer_account_id text,
    agent_id text,
    task_type text,
    shop_id text,
    goods_price decimal(14,2) DEFAULT 0,
    goods_name text,
    goods_photo text,
    goods_url text,
    pay_amt decimal(14,2) DEFAULT 0,
    create_by text,
    create_date datetime,
    step text,
    sp_reason text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_question (
    id varchar(64) NOT NULL,
    answer text,
    question text,
    type text,
    task_no text,
    create_by text,
    create_date datetime,
    version int,
    status text,
    svip_brokerage decimal(14,2) DEFAULT 0,
    vip_brokerage decimal(14,2) DEFAULT 0,
    normal_brokerage decimal(14,2) DEFAULT 0,
    total_brokerage decimal(14,2) DEFAULT 0,
    order_no text,
    order_num int,
    left_num int,
    finish_num int,
    search_keyword text,
    start_time datetime,
    end_time datetime,
    show_flag text,
    idx int,
    content text,
    photo_info text,
    enter_desc text,
    code_photo text,
    search_keyword2 text,
    update_by text,
    update_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_mtask_srv (
    id varchar(64) NOT NULL,
    send_type text,
    add_bonus decimal(14,2) DEFAULT 0,
    version int,
    svip_bounty decimal(14,2) DEFAULT 0,
    vip_bounty decimal(14,2) DEFAULT 0,
    nor_bounty decimal(14,2) DEFAULT 0,
    create_date datetime,
    task_no text,
    chat_flag text,
    normal_eval_flag text,
    normal_eval_info text,
    keyword_eval_flag text,
    keyword_info text,
    keyword_eval_info text,
    photo_eval_flag text,
    photo_eval_info text,
    word_eval_flag text,
    word_eval_info text,
    depth_browse_flag text,
    topic text,
    answer text,
    compare_info text,
    tao_pass_info text,
    browse_flag text,
    coll_flag text,
    atten_flag text,
    cart_flag text,
    create_by text,
    platform_service_flag text,
    priority_flag text,
    share_type text,
    order_flag text,
    ques_flag text,
    msg_flag text,
    like_flag text,
    receive_flag text,
    ques_info text,
    remark text,
    add_eval_type text,
    add_eval_photo text,
    add_eval_word text,
    credit_flag text,
    msg_info text,
    valid_flag text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_notify (
    id varchar(64) NOT NULL,
    agent_id text,
    title text,
    content text,
    message_type text,
    user_type text,
    send_flag text,
    send_date datetime,
    send_type text,
    status text,
    create_by text,
    create_date datetime,
    update_by text,
    update_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_notify_record (
    id varchar(64) NOT NULL,
    user_id text,
    notify_id text,
    read_flag text,
    read_date datetime,
    user_type text,
    create_by text,
    create_date datetime,
    update_by text,
    update_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_pay_order (
    id varchar(64) NOT NULL,
    ques_flag text,
    share_type text,
    create_date datetime,
    ques_photo text,
    pay_photo text,
    tao_order_no text,
    actual_amt decimal(14,2) DEFAULT 0,
    share_photo text,
    ques_id text,
    question text,
    answer text,
    create_by text,
    update_by text,
    update_date datetime,
    version int,
    tao_pass text,
    tail_amt decimal(14,2) DEFAULT 0,
    tail_photo text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_rights_settings (
    id varchar(64) NOT NULL,
    task_type text,
    end_date datetime,
    buyer_id text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_shop (
    id varchar(64) NOT NULL,
    shop_name text,
    category text,
    sub_category text,
    user_id text,
    platform text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_spread_config (
    id varchar(64) NOT NULL,
    amt decimal(14,2) DEFAULT 0,
    rate int,
    user_type text,
    spread_type text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS jl_srv_control (
    id varchar(64) NOT NULL,
    task_no text,
    create_by text,
    create_date datetime,
    version int,
    update_by text,
    update_date datetime,
    repeat_flag text,
    member_flag text,
    plat_value_flag text,
    province_flag text,
    gender_flag text,
    age_flag text,
    cost_flag text,
    prefer_flag text,
    open_flag text,
    country_flag text,
    newcomer_flag text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_bg_user (
    id varchar(64) NOT NULL,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_city (
    id varchar(64) NOT NULL,
    city text,
    province_id text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_dict (
    id varchar(64) NOT NULL,
    label text,
    description text,
    value text,
    extr text,
    extr2 text,
    extr3 int,
    sort int,
    type text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_feedback (
    id varchar(64) NOT NULL,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_province (
    id varchar(64) NOT NULL,
    province text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_pudt (
    id varchar(64) NOT NULL,
    pudt_name text,
    parent_id text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_user (
    id varchar(64) NOT NULL,
    user_type text,
    agent_id text,
    user_code text,
    mobile text,
    qq text,
    spokesman_type text,
    create_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_user_assets (
    id varchar(64) NOT NULL,
    balance decimal(14,2) DEFAULT 0,
    freeze_amt decimal(14,2) DEFAULT 0,
    vip text,
    vip_flag text,
    total_amt decimal(14,2) DEFAULT 0,
    brokerage decimal(14,2) DEFAULT 0,
    vip_end_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_user_attr (
    id varchar(64) NOT NULL,
    age int,
    prefer text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_user_bind (
    id varchar(64) NOT NULL,
    bind_type text,
    grade text,
    village_flag text,
    open_flag text,
    tao_value int,
    province text,
    gender text,
    account text,
    user_id text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_user_card (
    id varchar(64) NOT NULL,
    user_id text,
    bind_type text,
    status text,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_user_receive (
    id varchar(64) NOT NULL,
    total_num int,
    left_num int,
    update_by text,
    update_date datetime,
    cancel_num int,
    create_by text,
    create_date datetime,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS sys_user_taobao (
    id varchar(64) NOT NULL,
    account text,
    taobao_bind_status tinyint(1),
    status text,
    taobao_create_date datetime,
    security_level text,
    taobao_grade text,
    praise_rate text,
    user_id text,
    create_by text,
    create_date datetime,
    update_by text,
    update_date datetime,
    PRIMARY KEY (id)
);

-- Bill numbers: one counter per prefix and date, whatever the business type.
CREATE TABLE IF NOT EXISTS sys_bill_no (
    busi_type varchar(16) NOT NULL,
    prefix varchar(16) NOT NULL,
    date_str varchar(16) NOT NULL,
    seq int NOT NULL,
    PRIMARY KEY (prefix, date_str)
);
-- A table from before, keyed by business type too, keeps the highest counter of each prefix and date.
DELETE a FROM sys_bill_no a JOIN sys_bill_no b ON b.prefix = a.prefix AND b.date_str = a.date_str
    AND (b.seq > a.seq OR (b.seq = a.seq AND b.busi_type > a.busi_type));
ALTER TABLE sys_bill_no DROP PRIMARY KEY, ADD PRIMARY KEY (prefix, date_str);

DELIMITER //
CREATE OR REPLACE PROCEDURE get_bill_no(IN p_date_str varchar(16), IN p_busi_type varchar(16), IN p_len int,
                                        IN p_prefix varchar(16), OUT p_bill_no varchar(64))
BEGIN
    INSERT INTO sys_bill_no (busi_type, prefix, date_str, seq) VALUES (p_busi_type, p_prefix, p_date_str, LAST_INSERT_ID(1))
        ON DUPLICATE KEY UPDATE seq = LAST_INSERT_ID(seq + 1);
    SET p_bill_no = CONCAT(p_prefix, p_date_str, LPAD(LAST_INSERT_ID(), p_len, '0'));
END //
DELIMITER ;
