/*
 * Holds the list of node-fetching definitions for a batch menu, with a deep backup, an equality
 * check made per element, and a pass that prunes deleted groups from each definition.
 */
package daltetec.custom;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.AbstractVersionedEntity;
import scanclient.util.GUtil;

/**
 * batch menu definition holding the definitions for getting the next nodes
 */
public class CustomBatchMenuDefinition extends AbstractVersionedEntity
{
    private List<CustomGetNodesDefinition> nextNodesDefs = new ArrayList<>();

    @Override
    public CustomBatchMenuDefinition backup()
    {
        CustomBatchMenuDefinition def = (CustomBatchMenuDefinition) super.backup();
        if (nextNodesDefs != null)
        {
            // The copy gets a fresh list of element backups, so changes to the copy's definitions
            // reach neither this instance's list nor its elements.
            def.nextNodesDefs = new ArrayList<>(nextNodesDefs.size());
            for (CustomGetNodesDefinition d : nextNodesDefs)
            {
                def.nextNodesDefs.add(d.backup());
            }
        }

        return def;
    }

    public boolean equalsWithCustomBatchMenuDefinition(CustomBatchMenuDefinition o)
    {
        if (o == null) {return false;}

        // Elements are compared with equalsWithCustomGetNodesDefinition rather than equals, and no
        // other field of this class is compared.
        if (!GUtil.listEquals(
                this.nextNodesDefs,
                o.nextNodesDefs,
                CustomGetNodesDefinition::equalsWithCustomGetNodesDefinition))
        {
            return false;
        }

        return true;
    }

    public List<CustomGetNodesDefinition> getNextNodesDefs()
    {

        return nextNodesDefs;
    }

    public void setNextNodesDefs(List<CustomGetNodesDefinition> nextNodesDefs)
    {
        this.nextNodesDefs = nextNodesDefs;
    }

    public void removeDeletedGroups()
    {
        if (nextNodesDefs != null)
        {
            nextNodesDefs.forEach(CustomGetNodesDefinition::removeDeletedGroups);
        }
    }
}
