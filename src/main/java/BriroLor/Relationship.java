/*
 * Holds one relationship entry and renders it as a Relationship XML element with Id, Type and
 * Target attributes.
 */
package BriroLor;

class Relationship implements CellLike
{

	private static final String ELEMENT_NAME = "Relationship";

	private static final String ID_ATTRIBUTE = "Id";
	private static final String TYPE_ATTRIBUTE = "Type";
	private static final String TARGET_ATTRIBUTE = "Target";

	public String id, type, target, xml;

	public static Relationship create(String id, String type, String target, String xml)
	{
		Relationship r = new Relationship();
		r.id = id;
		r.target = target;
		r.type = type;
		r.xml = xml;
		return r;
	}

	public String toXml()
	{
		// A preset xml string is returned as it stands, and id, type and target are then ignored.
		if(xml != null)
			return xml;
		
		XmlBuilder xb = new XmlBuilder();
		xb.startElement(ELEMENT_NAME);
		xb.addAttribute(ID_ATTRIBUTE, id);
		xb.addAttribute(TYPE_ATTRIBUTE, type);
		xb.addAttribute(TARGET_ATTRIBUTE, target);
		xb.endElement();
		return xb.toString();
	}
}
