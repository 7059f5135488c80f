/*
 * Apart from createDate and version, every field is a String and is bound as text.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_limit.
 */
@Data
public class JlMtaskLimit {
    private String id;
    private Date createDate;
    private Integer version;
    private String taskNo;
    private String createBy;
    private String gender;
    private String ageRange;
    private String memberLevel;
    private String naughtyValue;
    private String preferFlag;
    private String preferInfo;
    /**
     * Converts to province_flag, and provinceInfo likewise to province_info.
     */
    private String provinceFlag;
    private String provinceInfo;
    private String repeatType;
    private String costType;
    private String merryFlag;
    private String openFlag;
    private String countyFlag;
    private String newcomerFlag;
}
