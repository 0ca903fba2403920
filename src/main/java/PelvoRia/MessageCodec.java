/*
 * Encodes and decodes an ASN.1 SEQUENCE (tag 0x30) made of two required components followed by one
 * optional component. encode writes the components into a scratch buffer, wraps them in the tag
 * and appends the result to the caller's buffer. decode reads one element, decodes the required
 * components in the same order, and treats the optional component as present only when the next
 * tag is 2.
 */
package PelvoRia;

class MessageCodec extends Asn1Object
{
	PrimaryCodec firstCodec;
	SecondaryCodec secondCodec;
	OptionalCodec  optionalCodec;

	public MessageCodec( )
	{
		firstCodec  = new PrimaryCodec();
		secondCodec = new  SecondaryCodec();
		optionalCodec = new OptionalCodec();

		this.tag=0x30;
	}

        @Override
        public void encode(Asn1Buffer encodeBuffer)
            throws BaseException
        {
            Asn1Buffer localBuffer = new Asn1Buffer();
            firstCodec.encode(localBuffer);
            secondCodec.encode(localBuffer);

            if(optionalCodec.isPresent())
                optionalCodec.encode(localBuffer);
            localBuffer.wrap(tag);
            encodeBuffer.append(localBuffer.getData(), localBuffer.getOffset(), localBuffer.getLength(), localBuffer.getMode());
        }

	@Override
	public void decode(Asn1Buffer db)
	throws BaseException
	{
		Asn1Buffer pb = db.readElement();
		readHeader(pb);
		firstCodec.decode(pb);
		secondCodec.decode(pb);

		// The presence flag is set on every decode, so a reused object never keeps the flag from
		// an earlier message.
		if(pb.peekTag()==2)
		{
			optionalCodec.setPresent(true);
			optionalCodec.decode(pb);
		}
		else
			optionalCodec.setPresent(false);

		pb.endElement();
	}
}
