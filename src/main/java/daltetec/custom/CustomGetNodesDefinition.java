/*
 * Describes one way of fetching nodes: whether it is enabled, an optional batch filter, and
 * whether it applies to all groups or only to a group set, on top of the name, label, description,
 * activity, type and default flag inherited from CustomGetNodesInfo. createDefault builds an
 * enabled, default, all-groups instance, and backup and clone copy the group set so the copy can
 * be edited on its own.
 */
package daltetec.custom;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import scanclient.model.auth.AuthUtils;
import scanclient.model.auth.Group;

import daltetec.filter.BatchInfoFilter;

/**
 * customized definition for getting nodes, with an optional batch filter and group restriction.
 */
public class CustomGetNodesDefinition extends CustomGetNodesInfo
{
    private boolean enabled;
    private BatchInfoFilter filter;
    private boolean allGroups = true;
    private Set<Group> groups = new HashSet<>();

    public static CustomGetNodesDefinition createDefault(Character activity, NodeSelectionType type)
    {
        final CustomGetNodesDefinition def = new CustomGetNodesDefinition();
        def.setEnabled(true);
        def.setDefault(true);
        def.setForAllGroups(true);
        def.setActivity(activity);
        def.setType(type);

        return def;
    }

    public boolean equalsWithCustomGetNodesDefinition(CustomGetNodesDefinition o)
    {
        if (o == null)
        {
            return false;
        }

        // filter and groups count as equal when both sides are the same reference (including both
        // null) or are equal by equals; groups checks only this side for null, since
        // HashSet.equals(null) returns false.
        if (this.enabled != o.enabled ||
            this.isDefault != o.isDefault ||
            !Objects.equals(this.name, o.name) ||
            !Objects.equals(this.label, o.label) ||
            !Objects.equals(this.description, o.description) ||
            this.type != o.type ||
            !Objects.equals(this.activity, o.activity) ||
            this.allGroups != o.allGroups ||
            this.filter != o.filter && (this.filter == null || o.filter == null || !this.filter.equals(o.filter)) ||
            this.groups != o.groups && (this.groups == null || !this.groups.equals(o.groups)))
        {
            return false;
        }

        return true;
    }

    @Override
    public CustomGetNodesDefinition backup()
    {
        final CustomGetNodesDefinition def = (CustomGetNodesDefinition) super.backup();
        // Only the set is copied; the Group objects in it are shared with this instance, and a
        // null set stays null.
        def.groups = this.groups != null ? new HashSet<>(this.groups) : null;

        return def;
    }

    @Override
    public CustomGetNodesDefinition clone()
    {
        final CustomGetNodesDefinition def = (CustomGetNodesDefinition) super.clone();
        def.groups = this.groups != null ? new HashSet<>(this.groups) : null;

        return def;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public BatchInfoFilter getBatchInfoFilter()
    {
        return filter;
    }

    public void setBatchInfoFilter(BatchInfoFilter filter)
    {
        this.filter = filter;
    }

    public boolean isForAllGroups()
    {
        return allGroups;
    }

    public void setForAllGroups(boolean allGroups)
    {
        this.allGroups = allGroups;
    }

    public Set<Group> getGroups()
    {
        return groups;
    }

    public void setGroups(Set<Group> groups)
    {
        this.groups = groups;
    }

    public void addGroup(Group group)
    {
        // The set is created here on demand, since setGroups, backup or clone can leave it null.
        if (groups == null)
        {
            groups = new HashSet<>();
        }
        groups.add(group);
    }

    /**
     * A null set is skipped; otherwise the set goes to AuthUtils.removeDeletedGroups, which
     * CustomBatchMenuDefinition triggers for each of its definitions.
     */
    public void removeDeletedGroups()
    {
        if (groups != null)
        {
            AuthUtils.removeDeletedGroups(groups);
        }
    }
}
