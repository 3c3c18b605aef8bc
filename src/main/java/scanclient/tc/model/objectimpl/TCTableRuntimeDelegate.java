package scanclient.tc.model.objectimpl;

/**
 * Told by a TCTable after a script added or deleted a row (for example to refresh an editor).
 */
public interface TCTableRuntimeDelegate {

    void rowAdded(TCTable table, int row);

    void rowDeleted(TCTable table, int row);
}
