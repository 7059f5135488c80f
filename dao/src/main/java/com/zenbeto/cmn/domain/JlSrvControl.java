/*
 * Holds, per task number, a set of String flags (repeatFlag, memberFlag, platValueFlag,
 * provinceFlag, genderFlag, ageFlag, costFlag, preferFlag, openFlag, countryFlag, newcomerFlag),
 * alongside creation, update and version fields; Lombok supplies the accessors.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_srv_control.
 */
@Data
public class JlSrvControl {
    private String id;
    private String taskNo;
    private String createBy;
    private Date createDate;
    private Integer version;
    private String updateBy;
    private Date updateDate;
    private String repeatFlag;
    private String memberFlag;
    private String platValueFlag;
    private String provinceFlag;
    private String genderFlag;
    private String ageFlag;
    private String costFlag;
    private String preferFlag;
    private String openFlag;
    private String countryFlag;
    private String newcomerFlag;
}
