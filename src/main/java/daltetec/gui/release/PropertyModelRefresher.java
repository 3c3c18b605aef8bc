/*
 * Passes a type definition into the owner dialog's property table model and rebuilds its rows,
 * either when run directly or when posted to the event thread.
 */
package daltetec.gui.release;

import daltetec.model.release.idxmapping.TypeDefinition;

class PropertyModelRefresher implements Runnable {

    private final TypeDefinition typeDef;
    final ReleaseCmisClassMapDialog owner;

    PropertyModelRefresher(ReleaseCmisClassMapDialog owner, TypeDefinition typeDef) {
        this.owner = owner;
        this.typeDef = typeDef;
    }

    @Override
    public void run() {
        owner.propModel.typeDef = typeDef;
        owner.propModel.refresh();
    }
}
