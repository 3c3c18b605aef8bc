package daltetec.model.release.idxmapping;

import java.io.Serializable;

/**
 * Node of the choice tree a PropertyDefinition fills: a named group or a selectable option.
 */
public interface OptionsTreeNode
{
  void setName( String name );

  void setOption( Serializable option );

  OptionsTreeNode newChildNode();
}
