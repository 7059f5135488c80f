/*
 * Checks the dictionary cache and the bill-number generator against the database. Dictionary rows
 * are inserted with SQL and read back through SysCacheUtils by value or by label. getBillNo is
 * called with a date, a type, a digit count and a prefix, and the numbers it answers are matched
 * against that form and order.
 */
package com.zenbeto.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbeto.base.service.BillNoService;
import com.zenbeto.base.util.SysCacheUtils;
import com.zenbeto.cmn.domain.SysDict;
import com.zenbeto.test.ServiceTestBase;

import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;

public class SysCacheAndBillNoTest extends ServiceTestBase {

    @Resource
    private BillNoService billNoService;

    @Test
    public void dictionaryIsReadInSortOrderByValueOrByLabel() {
        jdbc.update("INSERT INTO sys_dict (id, type, value, label, sort) VALUES "
                + "('seedt:a', 'seed_test', 'a', 'Alpha', 2), ('seedt:b', 'seed_test', 'b', 'Beta', 1)");
        List<SysDict> list = SysCacheUtils.getDictList("seed_test");
        // Rows come back by ascending sort, so b (sort 1) comes before a (sort 2).
        assertEquals("b", list.get(0).getValue());
        assertEquals("a", list.get(1).getValue());
        assertEquals("Alpha", SysCacheUtils.getDict("seed_test", "value", "a").getLabel());
        assertEquals("b", SysCacheUtils.getDict("seed_test", "label", "Beta").getValue());
        // The lookup compares only the named field, so a label searched as a value finds nothing.
        assertNull(SysCacheUtils.getDict("seed_test", "value", "Beta"));
        // the seed's rows that the services look up by their label
        assertEquals("30", SysCacheUtils.getDict("newComer_date", "label", "是否新买家").getValue());
    }

    @Test
    public void unknownTypeGivesNoEntries() {
        assertTrue(SysCacheUtils.getDictList("seed_no_such_type").isEmpty());
        assertNull(SysCacheUtils.getDict("seed_no_such_type", "value", "0"));
    }

    @Test
    public void billNumbersAreDistinctOrderedAndOfTheAskedForm() {
        String first = (String) billNoService.getBillNo("20990101", "9", 5, "SD").getData();
        String second = (String) billNoService.getBillNo("20990101", "9", 5, "SD").getData();
        // Form is prefix + date + counter zero-padded to the asked length, e.g. SD2099010100001
        // for 5 digits.
        assertTrue(first, first.matches("SD20990101\\d{5}"));
        assertTrue(second, second.matches("SD20990101\\d{5}"));
        // The second draw on the same date and type sorts after the first.
        assertTrue(first + " " + second, first.compareTo(second) < 0);
        String other = (String) billNoService.getBillNo("20990101", "9", 3, "SE").getData();
        assertTrue(other, other.matches("SE20990101\\d{3}"));
    }

    @Test
    public void acceptedAndReviewOrdersOfOneDayDrawFromOneCounter() {
        String accepted = (String) billNoService.getBillNo("20990102", "2", 5, "D").getData();
        // Types "2" and "4" on the same date never answer the same number.
        assertNotEquals(accepted, billNoService.getBillNo("20990102", "4", 5, "D").getData());
    }
}
