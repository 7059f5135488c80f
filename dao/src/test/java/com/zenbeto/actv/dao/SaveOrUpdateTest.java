/*
 * Pins down, against the database, how the saveOrUpdate overloads of JlMtaskDao choose between
 * insert and update, and which columns an update writes. Each test inserts a seed row, reads it
 * back, then updates it by id and checks what survived. @Transactional on a Spring test class
 * rolls each test back, so seed rows never stay.
 */
package com.zenbeto.actv.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbeto.cmn.domain.JlMtask;
import com.zenbeto.cmn.domain.JlMtaskAttach;
import com.zenbeto.cmn.domain.JlMtaskExtr;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

/** The saveOrUpdate rules of the DAOs, on MariaDB, each test rolled back. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring-dao.xml")
@Transactional
public class SaveOrUpdateTest {

    @Resource
    private JlMtaskDao jlMtaskDao;

    @Test
    public void taskGetsANewUuidAndItsUpdateWritesEveryColumn() {
        JlMtask task = new JlMtask();
        // An empty id counts as new: the task is inserted, and the returned String is a fresh
        // 32-character lowercase hex id.
        task.setId("");
        task.setTaskNo("seedT1");
        task.setShopName("seed shop");
        String id = jlMtaskDao.saveOrUpdate(task);
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals("seed shop", jlMtaskDao.queryTaskById(id).getShopName());

        JlMtask update = new JlMtask();
        update.setId(id);
        update.setStatus("1");
        assertEquals(id, jlMtaskDao.saveOrUpdate(update));
        JlMtask saved = jlMtaskDao.queryTaskById(id);
        assertEquals("1", saved.getStatus());
        // The update carried only id and status, so these nulls prove that every column was
        // written, not just the non-null ones.
        assertNull(saved.getShopName());
        assertNull(saved.getTaskNo());
    }

    @Test
    public void attachUpdateWritesOnlyTheFieldsGiven() {
        JlMtaskAttach attach = new JlMtaskAttach();
        attach.setGoodsName("seed goods");
        attach.setTaskNo("seedT2");
        // This overload returns the affected row count and writes the generated id back into the
        // object passed in.
        assertEquals(1, jlMtaskDao.saveOrUpdate(attach));
        String id = attach.getId();
        assertTrue(id.matches("[0-9a-f]{32}"));

        JlMtaskAttach update = new JlMtaskAttach();
        update.setId(id);
        update.setGoodsName("renamed");
        assertEquals(1, jlMtaskDao.saveOrUpdate(update));
        JlMtaskAttach saved = jlMtaskDao.selectById(id);
        assertEquals("renamed", saved.getGoodsName());
        // taskNo survives because only the fields set on the update object are written.
        assertEquals("seedT2", saved.getTaskNo());
    }

    @Test
    public void billNoBecomesTheIdOnlyOnInsert() {
        JlMtaskExtr extr = new JlMtaskExtr();
        extr.setTaskNo("seedT3");
        assertEquals(1, jlMtaskDao.saveOrUpdate(extr, "seed-bill-1"));
        assertEquals("seedT3", jlMtaskDao.queryTaskExtrById("seed-bill-1").getTaskNo());

        JlMtaskExtr update = new JlMtaskExtr();
        update.setId("seed-bill-1");
        update.setReason("changed");
        assertEquals(1, jlMtaskDao.saveOrUpdate(update, "seed-bill-2"));
        // On an update the bill number is ignored: the row keeps its id, and no row appears under
        // the second number.
        assertNull(jlMtaskDao.queryTaskExtrById("seed-bill-2"));
        JlMtaskExtr saved = jlMtaskDao.queryTaskExtrById("seed-bill-1");
        assertEquals("changed", saved.getReason());
        // As with tasks, this update writes every column, so unset fields become null.
        assertNull(saved.getTaskNo());
    }
}
