package PelvoRia;

import java.util.Vector;

/**
A Json element that can contain child elements.
Note: In order to support 1-dimensional arrays and ordered lists, the
elements will reside in a special element known as the "Row" element.
*/
public class JsonElement {

	/**
	An enumeration representing a string data type
	*/
	public static int TYPE_STRING = 0;

	/**
	An enumeration representing a numeric data type
	*/
	public static int TYPE_INT = 1;

	/**
	An enumeration representing a floating point data type
	*/
	public static int TYPE_FLOAT = 2;

	/**
	An enumeration representing a Boolean data type
	*/
	public static int TYPE_BOOL = 3;

	/**
	An enumeration representing an object data type
	*/
	public static int TYPE_OBJECT = 4;

	/**
	An enumeration representing an array data type
	*/
	public static int TYPE_ARRAY = 5;

	private String name;

	private String value;

	private int type;

	@SuppressWarnings("unchecked")
	private Vector children;


	/**
	Default Constructor
	*/
	public JsonElement()
		throws LookupException
	{
		// Elements built without an explicit type default to TYPE_BOOL. formatValue then writes an
		// empty value as "" and any other value raw.
		this(null, null, TYPE_BOOL, null);
	}


	/**
	Creates a <I>JsonElement</I> object.

	@param elementName The name of the element.
	*/
	public JsonElement(String elementName)
		throws LookupException
	{
		this(elementName, null, TYPE_BOOL, null);
	}


	/**
	Creates a <I>JsonElement</I> object.

	@param elementName The name of the element.
	@param elementValue The value of the element.
	*/
	public JsonElement(String elementName, String elementValue)
		throws LookupException
	{
		this(elementName, elementValue, TYPE_BOOL, null);
	}


	/**
	Creates a <I>JsonElement</I> object.

	@param elementName The name of the element.
	@param elementValue The value of the element.
	@param elementType The json type of the element.
	@throws LookupException If <I>elementType</I> contains an invalid type ID
	*/
	public JsonElement(String elementName, String elementValue, int elementType)
		throws LookupException
	{
		this(elementName, elementValue, elementType, null);
	}


	/**
	Creates a <I>JsonElement</I> object.

	@param elementType The json type of the element.  Use one of JsonElement.TYPE_<i>***</i>
	*/
	@SuppressWarnings("rawtypes")
	public JsonElement(String elementName, int elementType, Vector elementChildren)
		throws LookupException
	{
		this(elementName, null, elementType, elementChildren);
	}


	/**
	Creates a <I>JsonElement</I> object.

	@param elementName The name of the element.
	@param elementValue The value of the element.
	@param elementType The json type of the element.  Use one of JsonElement.TYPE_<i>***</i>.
	This should be one of the following values,
	<ul>
	<li>TYPE_STRING
	<li>TYPE_INT
	<li>TYPE_FLOAT
	<li>TYPE_BOOL
	<li>TYPE_OBJECT
	<li>TYPE_ARRAY
	</ul>
	@throws LookupException If <B>elementName</B> is empty while children are given or
	if <I>elementType</I> contains an invalid type ID
	*/
	@SuppressWarnings("rawtypes")
	public JsonElement(String elementName, String elementValue, int elementType, Vector children)
		throws LookupException
	{
		// setName runs while children is still null, so its own check is skipped here. The
		// empty-name rule for a supplied vector is enforced below instead.
		setName(elementName);
		setValue(elementValue);
		setType(elementType);

		if (children == null)
		{
			this.children = new Vector();
		}
		else
		{
			// if name is null and child is specified, throw exception
			if (StringUtil.isEmpty(elementName)  &&
				children.size() > 0)
			{
				throw new LookupException("JsonElement Error", "You must specify an element name.");
			}

			// The caller's Vector is kept as is, so later addChild, removeChild and clearChildren
			// change that same object.
			this.children = children;
		}
	}


	/**
	Returns the name of the json element
	<br>Category: Element Methods
	@see #setName
	@see #getValue
	@see #setValue
	@see #getType
	@see #setType
	@see #getChildren
	@see #getChild
	@see #addChild
	@see #removeChild
	@see #clearChildren
	*/
	public String getName()
	{
		return name;
	}


	/**
	Sets the name of the json element
	<br>Category: Element Methods
	@see #getName
	@see #getValue
	@see #setValue
	@see #getType
	@see #setType
	@see #getChildren
	@see #getChild
	@see #addChild
	@see #removeChild
	@see #clearChildren
	*/
	public void setName(String elementName)
		throws LookupException
	{
		// if name is null and child is specified, throw exception
		if (children != null  &&
			StringUtil.isEmpty(elementName))
		{
			// The constructors always assign children, so this check is skipped only during
			// construction. Afterwards any empty name throws, even when the element has no
			// children.
			throw new LookupException("JsonElement Error", "You must specify an element name.");
		}

		// Null and empty names are both stored as "", so getName never returns null.
		if (StringUtil.isEmpty(elementName))
			name = "";
		else
			name = elementName;
	}


	/**
	Returns the value of the json element
	<br>Category: Element Methods
	@see #getName
	@see #setName
	@see #setValue
	@see #getType
	@see #setType
	@see #getChildren
	@see #getChild
	@see #addChild
	@see #removeChild
	@see #clearChildren
	*/
	public String getValue()
	{
		return value;
	}


	/**
	Returns the value of the json element formatted based on the element type.
	<br>Category: Element Methods
	*/
	public String formatValue()
	{
		// A non-empty string value is quoted through StringUtil.quote. An empty STRING or BOOL
		// value becomes "". A null value returns null for every type. INT, FLOAT, OBJECT and ARRAY
		// values are returned raw.
		if (this.type == TYPE_STRING  &&
			!StringUtil.isEmpty(value))
		{
			return StringUtil.quote(value);
		}

		else if ((this.type == TYPE_STRING ||
			this.type == TYPE_BOOL)  &&
			"".equals(value))
		{
			return "\"\"";
		}

		else
		{
			return value;
		}
	}


	/**
	Sets the value of the json element
	<br>Category: Element Methods
	@see #getName
	@see #setName
	@see #getValue
	@see #getType
	@see #setType
	@see #getChildren
	@see #getChild
	@see #addChild
	@see #removeChild
	@see #clearChildren
	*/
	public void setValue(String elementValue)
	{
		value = elementValue;
	}


	/**
	Returns the type of the json element
	<br>Category: Element Methods
	@see #getName
	@see #setName
	@see #getValue
	@see #setValue
	@see #setType
	@see #getChildren
	@see #getChild
	@see #addChild
	@see #removeChild
	@see #clearChildren
	*/
	public int getType()
	{
		return type;
	}


	/**
	Sets the json type of the json element
	<br>Category: Element Methods
	@see #getName
	@see #setName
	@see #getValue
	@see #setValue
	@see #getType
	@see #getChildren
	@see #getChild
	@see #addChild
	@see #removeChild
	@see #clearChildren
	*/
	public void setType(int elementType)
		throws LookupException
	{
		// The accepted range 0..5 matches the values of TYPE_STRING through TYPE_ARRAY.
		if (elementType < 0  ||
			elementType > 5)
		{
			throw new LookupException("JsonElement Error", "Invalid JsonElement type.");
		}

		type = elementType;
	}


	/**
	Returns child elements of the json element
	<br>Category: Element Methods
	@see #getName
	@see #setName
	@see #getValue
	@see #setValue
	@see #getType
	@see #setType
	@see #getChild
	@see #addChild
	@see #removeChild
	@see #clearChildren
	*/
	@SuppressWarnings("rawtypes")
	public Vector getChildren()
	{
		// This is the live vector, not a copy.
		return children;
	}


	/**
	Returns the child element at the specified position
	<br>Category: Element Methods
	@see #getName
	@see #setName
	@see #getValue
	@see #setValue
	@see #getType
	@see #setType
	@see #getChildren
	@see #addChild
	@see #removeChild
	@see #clearChildren
	*/
	public JsonElement getChild(int index)
	{
		// Throws for an index out of range, and throws ClassCastException if a caller-supplied
		// vector holds anything but JsonElement.
		return (JsonElement)children.get(index);
	}


	/**
	Add a child json element
	<br>Category: Element Methods
	@see #getName
	@see #setName
	@see #getValue
	@see #setValue
	@see #getType
	@see #setType
	@see #getChildren
	@see #getChild
	@see #removeChild
	@see #clearChildren
	*/
	public void addChild(JsonElement child)
		throws LookupException
	{
		// an element needs a name before it can hold children
		if (StringUtil.isEmpty(name))
		{
			throw new LookupException("JsonElement Error", "You must specify an element name when adding children.");
		}

		getChildren().add(child);
	}


	/**
	Removes a child element
	<br>Category: Element Methods
	@see #getChildren
	@see #getName
	@see #setName
	@see #getValue
	@see #setValue
	@see #getType
	@see #setType
	@see #getChildren
	@see #getChild
	@see #clearChildren
	*/
	public void removeChild(int index)
		throws LookupException
	{
		getChildren().remove(index);
	}


	/**
	Removes all child elements
	<br>Category: Element Methods
	@see #getName
	@see #setName
	@see #getValue
	@see #setValue
	@see #getType
	@see #setType
	@see #getChildren
	@see #getChild
	@see #addChild
	@see #removeChild
	*/
	public void clearChildren()
		throws LookupException
	{
		getChildren().clear();
	}


	/**
	 * Appends this element and its subtree as JSON. prefix is the current indentation: each
	 * nesting level adds two spaces in pretty mode and nothing otherwise. A "Row" element never
	 * writes its name, and the name "~empty~" is written as the empty key "".
	 */
	public void appendJson(String prefix, StringBuilder output, boolean includePretty)
	{
		boolean hasChildren = (getChildren().size() > 0);
		String newline = "";

		if (includePretty)
		{
			newline = "\r\n";
		}

		// No separator goes before the very first element, so the output never starts with a blank
		// line.
		if (output.length() > 0)
		{
			output.append(newline);
		}

		// if there is no name, then this is either a value element or column element
		if (!hasChildren  &&  StringUtil.isEmpty(getName()))
		{
			// A nameless leaf is written as a bare value. Only TYPE_STRING is quoted and escaped
			// through StringUtil.quote. A null value is appended as the text null.
			output.append(prefix);

			if (getType() == TYPE_STRING)
			{
				output.append(StringUtil.quote(String.valueOf(getValue())));
				return;
			}

			output.append(getValue());

			return;
		}

		// otherwise we have a regular node
		// if this is a row then don't show the name
		else if (getName().equals("Row"))
		{
			// check if we have children
			if (hasChildren  &&
				getChild(0).getName().equals("Row"))
			{
				// A Row whose first child is also a Row becomes a JSON array, which gives nested
				// arrays for 2-D data.
				output.append(prefix);
				output.append("[");
			}
			else if (getType() == TYPE_OBJECT)
			{
				output.append(prefix);
				output.append("{");
			}
			else
			{
				// A plain Row adds no bracket of its own. In pretty mode it removes the CRLF just
				// appended and two characters of indentation, so its children line up as direct
				// members of the parent. This requires output and prefix to hold at least two
				// characters each.
				if (includePretty)
				{
					prefix = prefix.substring(2);
					output.setLength(output.length() - 2);
				}
			}
		}

		// otherwise show the name as well
		else
		{
			// The name is written only when output already has content, so the first element
			// written starts with its bracket and its name is not shown.
			if (output.length() > 0)
			{
				output.append(prefix);
				output.append(StringUtil.quote(getName().equals("~empty~") ? "" : getName()));
				output.append(":");

				if (includePretty)
				{
					output.append(" ");
				}
			}

			// check if this is the start of an array
			if ((getType() == TYPE_ARRAY  &&
				StringUtil.isEmpty(value))  ||

				(getType() != TYPE_OBJECT  &&
				hasChildren  &&
				getChild(0).getName().equals("Row")))
			{
				// An array opens when the type is ARRAY with no value, or when a non-object's
				// first child is a Row.
				output.append("[");
			}
			else if ((getType() == TYPE_OBJECT  &&
				(StringUtil.isEmpty(getValue())  ||
				getValue().indexOf('{') != 0))  ||
				hasChildren)
			{
				// An object whose value already starts with '{' is pre-rendered JSON and gets no
				// extra brace. Any element with children that reaches this point also opens with
				// '{'.
				output.append("{");
			}
		}

		// if there are no children, then display the value
		if (!hasChildren)
		{
			// if there is a value then add it
			if (value != null)
			{
				output.append(formatValue());
			}

			// if this is an array or object that was started above then add the ending bracket
			if (getType() == TYPE_ARRAY  &&
				StringUtil.isEmpty(value))
			{
				// For example, name "a", TYPE_ARRAY and a null value give "a": [] (a space follows
				// the colon only in pretty mode).
				output.append("]");
			}
			else if (getType() == TYPE_OBJECT  &&
				(StringUtil.isEmpty(getValue())  ||
				getValue().lastIndexOf('}') != getValue().length() -1))
			{
				// No brace is added when the value already ends with '}', for example a value of
				// {"x":1} appended raw.
				output.append("}");
			}
		}

		// if there are children then call this method for all children elements
		else
		{
			// call again for each child element
			for (int i = 0; i < getChildren().size(); i++)
			{
				// separate the child elements with commas
				if (i > 0)
				{
					// The comma is written before the next child's newline, so in pretty output
					// commas end lines.
					output.append(",");
				}

				// add the element
				if (!includePretty)
				{
					getChild(i).appendJson("", output, includePretty);
				}
				else
				{
					getChild(i).appendJson(prefix + "  ", output, includePretty);
				}
			}

			// These closing branches mirror the opening ones above. Change both together, or the
			// brackets will not balance.
			if (getName().equals("Row"))
			{
				if (hasChildren  &&
					getChild(0).getName().equals("Row"))
				{
					output.append(newline);
					output.append(prefix);
					output.append("]");
				}
				else if (getType() == TYPE_OBJECT)
				{
					output.append(newline);
					output.append(prefix);
					output.append("}");
				}
			}
			else
			{
				// close the array or object that was started above
				if ((getType() == TYPE_ARRAY  &&
					StringUtil.isEmpty(value))  ||

					(getType() != TYPE_OBJECT  &&
					hasChildren  &&
					getChild(0).getName().equals("Row")))
				{
					output.append(newline);
					output.append(prefix);
					output.append("]");
				}
				else if (getType() == TYPE_OBJECT  ||
					hasChildren)
				{
					output.append(newline);
					output.append(prefix);
					output.append("}");
				}
			}
		}
	}
}
