/*
 * Encodes a set of AttributeValue items wrapped under tag 49; createItem supplies AttributeValue
 * as its item type.
 */
package PelvoRia;

class AttributeSet
	extends Asn1Set
{
	public AttributeSet()
	{
		super();
		tag = 49;
	}


	@Override
	protected Asn1Item createItem()
	{
		return new AttributeValue();
	}


	@Override
	public void encode(Asn1Buffer output)
		throws CryptoException
	{
		Asn1Buffer intermediate = new Asn1Buffer();

		for (int i=0; i<items.size(); i++)
		{
			// Items are encoded into intermediate first, so one item of another type aborts before
			// output receives anything.
			if (!(items.get(i) instanceof AttributeValue))
			{
				throw new CryptoException(222, "Type validation error in SetOfAttributeValues.");
			}

			((AttributeValue)items.get(i)).encode(intermediate);
		}

		intermediate.wrap(tag);
		output.append(intermediate.toBytes());
	}
}
