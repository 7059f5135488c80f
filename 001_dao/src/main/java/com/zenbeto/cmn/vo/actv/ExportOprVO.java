package com.zenbeto.cmn.vo.actv;

import lombok.Data;

/**
 * Row of a list query.
 */
@Data
public class ExportOprVO {
}
