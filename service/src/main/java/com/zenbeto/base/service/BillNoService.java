package com.zenbeto.base.service;

import com.zenbeto.mtop.client.domain.MtopResult;

/**
 * Hands out bill numbers: the prefix, the date and a sequence of len digits, never repeated.
 */
public interface BillNoService {

    /**
     * The number comes back inside the MtopResult, not as a plain String.
     */
    MtopResult getBillNo(String dateStr, String busiType, int len, String prefix);
}
