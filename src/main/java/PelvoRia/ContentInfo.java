/*
 * Encodes and decodes a tag 48 element holding an object identifier, an explicit 0xa0 content
 * element and an optional tag 49 attribute set. When decoding, the identifier chooses whether the
 * content is read as a ShroudedKeyBag or a CertBag.
 */
package PelvoRia;

class ContentInfo
	extends Asn1Object
{
	ObjectIdentifier algorithm;
	ExplicitElement content;
	BagAttributes attributes;

	public ContentInfo()
	{
		algorithm = new ObjectIdentifier();
		content = new ExplicitElement(0xa0);
		attributes = new BagAttributes();
		tag = 48;
	}


	@Override
	public void encode(Asn1Buffer output)
		throws BaseException
	{
		Asn1Buffer buff = new Asn1Buffer();

		algorithm.encode(buff);
		content.encode(buff);

		if (attributes.isPresent())
		{
			attributes.setTag(49);
			attributes.encode(buff);
		}

		buff.wrap(tag);
		output.append(buff.getData(), buff.getOffset(), buff.getLength(), buff.getMode());
	}


	@Override
	public void decode(Asn1Buffer input)
		throws BaseException
	{
		Asn1Buffer buff1;
		BaseException err = null;
		buff1 = input.readElement();
		readHeader(buff1);
		algorithm.decode(buff1);

		if (algorithm.value.equals("1.2.840.113549.1.12.10.1.2"))
		{
			content.decodeContent(buff1, new ShroudedKeyBag());
		}
		else if (algorithm.value.equals("1.2.840.113549.1.12.10.1.3"))
		{
			content.decodeContent(buff1, new CertBag());
		}
		else
		{
			// An unknown identifier is only recorded here, so the attributes and endElement are
			// still processed before the error is thrown.
			err = new BaseException(0xe0, "Unrecognized Content-Type object identifier " + algorithm.value);
		}

		if (buff1.peekTag() == 49)
		{
			attributes.setPresent(true);
			attributes.decode(buff1);
		}
		else
		{
			attributes.setPresent(false);
		}

		buff1.endElement();

		if (err != null)
		{
			throw err;
		}
	}
}
