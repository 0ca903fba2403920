/*
 * Encodes a frame as header, body, trailer and checksum components wrapped in type code 0x30, and
 * decodes the same four components in that order from a byte array. decodeFields stops at the
 * first component that reports itself incomplete and returns the offset reached so far. Only after
 * all four are complete does decodeRemainder process the rest.
 */
package PelvoRia;

class PacketCodec extends FrameCodec
{
	HeaderCodec    headerCodec;
	BodyCodec    bodyCodec;
	TrailerCodec   trailerCodec;
	ChecksumCodec checksumCodec;

	public PacketCodec()
	{
		this.headerCodec   = new HeaderCodec();
		this.bodyCodec     = new BodyCodec();
		this.trailerCodec  = new TrailerCodec();
		this.checksumCodec  = new ChecksumCodec();
		this.typeCode=0x30;
	}

	@Override
	public void encode(Asn1Buffer eb)
	throws CryptoException
	{
		Asn1Buffer ib = new Asn1Buffer();
		headerCodec.encode(ib);
		bodyCodec.encode(ib);
		trailerCodec.encode(ib);
		checksumCodec.encode(ib);

		ib.wrap(typeCode);
		eb.append(ib.toBytes());
	}

	@Override
	protected int decodeFields(byte[] b,int offset)
	{
		int no;

		no = this.headerCodec.decode(b,offset);
		if(!this.headerCodec.complete)
			return no;

		no = this.bodyCodec.decode(b,no);
		if(!this.bodyCodec.complete)
			return no;

		no = this.trailerCodec.decode(b,no);
		if(!this.trailerCodec.complete)
			return no;

		no = this.checksumCodec.decode(b,no);
		if(!this.checksumCodec.complete)
			return no;

		return decodeRemainder(b, no);
	}
}
