package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ForkLevelType.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * <pre>
 * &lt;simpleType name="ForkLevelType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Document"/>
 *     &lt;enumeration value="Folder"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "ForkLevelType")
@XmlEnum
public enum ForkLevelType
{

	/**
	 * The XML values are case-sensitive and differ from the constant names.
	 */
	@XmlEnumValue("Document")
	DOCUMENT("Document"),
	@XmlEnumValue("Folder")
	FOLDER("Folder");
	private final String value;

	ForkLevelType(String v)
	{
		value = v;
	}

	public String value()
	{
		return value;
	}

	/**
	 * The match is exact and case-sensitive. Inputs such as "document" or null throw
	 * IllegalArgumentException.
	 */
	public static ForkLevelType fromValue(String v)
	{
		for (ForkLevelType c : ForkLevelType.values())
		{
			if (c.value.equals(v))
			{
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
