package daltetec.model.release.idxmapping;

import java.util.Map;

import scanclient.util.ObjUtils;

/**
 * Basic model for mapping document types and index classes. For each an index
 * class (id) and name is stored alongside with property value to be stored
 * per index class. This information can be used by various properties to 
 * apply mappings for a given index class.
 */

public class IndexClassMapping
{
  //--------------------------------------------------------------------------
  //  Fields
  //--------------------------------------------------------------------------
  private final String typeId;
  private final String typeName;
  private final String idxClassName;
  private final Map<String, ValueOption> propValues;
  
  //--------------------------------------------------------------------------
  //  Costructors
  //--------------------------------------------------------------------------
  /**
   * Creates type mapping binding for given document type info to an index class.
   * Prop values records one or several mappings which will be checked for given
   * index class to apply for extracted data.
   * 
   * @param typeId          id of document type
   * @param typeName        name of document type
   * @param idxClassName    name of index class
   * @param propValues      map with values per property defined for index class
   */
  public IndexClassMapping( 
          String typeId, 
          String typeName, 
          String idxClassName, 
          Map<String, ValueOption> propValues )
  {
    this.typeId = typeId;
    this.typeName = typeName;
    this.idxClassName = idxClassName;
    // The map is stored as given, not copied. The final field only pins the reference, so entries
    // can still change through getPropertyValues.
    this.propValues = propValues;
  }
  
  //--------------------------------------------------------------------------
  //  Getters
  //--------------------------------------------------------------------------
  public String getTypeId()
  {
    return typeId;
  }

  public String getTypeName()
  {
    return typeName;
  }

  public String getIndexClassName()
  {
    return idxClassName;
  }
  
  public Map<String, ValueOption> getPropertyValues()
  {
    return propValues;
  }
  
  //--------------------------------------------------------------------------
  //  Other methods
  //--------------------------------------------------------------------------
  /**
   * Creates instance of class from xml encoded data.
   * 
   * @param xmlData
   * @return mappings
   */
  public static IndexClassMapping[] decodeTypeMappings( String xmlData )
  {
    // The cast throws ClassCastException if the XML decodes to anything other than an
    // IndexClassMapping array.
    return (IndexClassMapping[]) ObjUtils.objFromXml( xmlData );
  }
  
  /**
   * Creates xml data from instance of class.
   * 
   * @param mappings
   * @return xml data
   */
  public static String encodeTypeMappings( IndexClassMapping... mappings )
  {
    // Varargs always pass an array, so even a single mapping is encoded as a one-element array.
    // That matches the array cast in decodeTypeMappings.
    return ObjUtils.objToXml( mappings );
  }
}
