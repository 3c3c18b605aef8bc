/*
 * Builds a custom batch menu holding one "get next" definition, filters batches by priority
 * through it, and then checks backups and group clean-up. The definition holds the filter and a
 * list of groups, one of which is marked deleted. `backup` must produce a copy whose changes do
 * not reach the original's definitions. `removeDeletedGroups` on the menu must drop deleted groups
 * from the definitions it holds.
 */
package daltetec.custom;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import scanclient.comm.BatchInfo;
import scanclient.model.auth.Group;

import daltetec.filter.BatchInfoCondition;
import daltetec.filter.BatchInfoFilter;
import daltetec.filter.BatchInfoFilterableField;
import daltetec.filter.Condition;

/**
 * A custom batch menu: its "get next" definitions, their filters over the batch list, their groups,
 * and backups that stay apart from the original.
 */
class CustomBatchMenuTest {

    @Test
    void menuDefinitionSelectsBatchesAndBacksUpIndependently() {
        CustomGetNodesDefinition urgent = CustomGetNodesDefinition.createDefault('I', NodeSelectionType.OPEN_NEXT);
        urgent.setBatchInfoFilter(new BatchInfoFilter(new BatchInfoCondition(BatchInfoFilterableField.PRIORITY, new Condition.GreaterThanOrEquals(8))));
        Group clerks = new Group("clerks");
        Group retired = new Group("retired");
        retired.setDeleted(true);
        // Turning off "for all groups" makes the explicit group list the one that applies.
        urgent.setForAllGroups(false);
        urgent.addGroup(clerks);
        urgent.addGroup(retired);
        CustomBatchMenuDefinition menu = new CustomBatchMenuDefinition();
        menu.getNextNodesDefs().add(urgent);

        List<BatchInfo> rows = new ArrayList<>();
        // Each batch's id equals its priority, so the ids of the picked batches show which
        // priorities passed the filter.
        for (int p : new int[] { 3, 9, 8 }) {
            BatchInfo b = new BatchInfo();
            b.batchId = p;
            b.priority = p;
            rows.add(b);
        }
        List<BatchInfo> picked = menu.getNextNodesDefs().get(0).getBatchInfoFilter().filterBatches(rows, false);
        // With priority at least 8, batch 3 is dropped, and 9 and 8 stay in their input order.
        assertEquals(List.of(9L, 8L), List.of(picked.get(0).batchId, picked.get(1).batchId));

        CustomBatchMenuDefinition copy = menu.backup();
        assertTrue(copy.equalsWithCustomBatchMenuDefinition(menu));
        // A group added to the copy leaves the original definition with its two groups. So
        // `backup` does not share the definitions' group lists.
        copy.getNextNodesDefs().get(0).addGroup(new Group("auditors"));
        assertFalse(copy.equalsWithCustomBatchMenuDefinition(menu));
        assertEquals(2, urgent.getGroups().size());

        // Only the group marked deleted ("retired") is removed; "clerks" stays.
        menu.removeDeletedGroups();
        assertEquals(1, urgent.getGroups().size());
        assertTrue(urgent.getGroups().contains(clerks));
    }
}
