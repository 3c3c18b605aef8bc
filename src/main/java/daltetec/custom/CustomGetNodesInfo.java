package daltetec.custom;

import scanclient.model.AbstractVersionedEntity;

/**
 * common part of a definition for getting nodes: name, label and description shown in the batch
 * menu, how the node is selected and for which activity.
 */
public class CustomGetNodesInfo extends AbstractVersionedEntity
{
    protected boolean isDefault;
    protected String name;
    protected String label;
    protected String description;
    protected NodeSelectionType type;
    protected Character activity;

    public void setDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    public void setActivity(Character activity)
    {
        this.activity = activity;
    }

    public void setType(NodeSelectionType type)
    {
        this.type = type;
    }

    @Override
    public CustomGetNodesInfo backup()
    {
        return (CustomGetNodesInfo) super.backup();
    }

    @Override
    public CustomGetNodesInfo clone()
    {
        return (CustomGetNodesInfo) super.clone();
    }
}
