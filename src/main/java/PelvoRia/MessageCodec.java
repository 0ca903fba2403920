package PelvoRia;

class MessageCodec extends RecordCodec
{
	PrimaryCodec firstCodec;
	SecondaryCodec secondCodec;
	OptionalCodec  optionalCodec;

	public MessageCodec( )
	{
		firstCodec  = new PrimaryCodec();
		secondCodec = new  SecondaryCodec();
		optionalCodec = new OptionalCodec();

		this.typeCode=0x30;
	}

        @Override
        public void encode(RecordBuffer encodeBuffer)
            throws RecordException
        {
            RecordBuffer localBuffer = new RecordBuffer();
            firstCodec.encode(localBuffer);
            secondCodec.encode(localBuffer);

            // The optional part is written only when it is marked present.
            if(optionalCodec.isPresent())
                optionalCodec.encode(localBuffer);
            localBuffer.setTypeCode(typeCode);
            encodeBuffer.append(localBuffer.getData(), localBuffer.getOffset(), localBuffer.getLength(), localBuffer.getFlags());
        }

	@Override
	public void decode(RecordBuffer db)
	throws RecordException
	{
		// All fields are read from a nested buffer, which must be closed once decoding ends.
		RecordBuffer pb = db.openNested();
		decodeHeader(pb);
		firstCodec.decode(pb);
		secondCodec.decode(pb);

		// A nested type code of 2 marks the optional part as present. Any other value marks it
		// absent, so it is not decoded.
		if(pb.getTypeCode()==2)
		{
			optionalCodec.setPresent(true);
			optionalCodec.decode(pb);
		}
		else
			optionalCodec.setPresent(false);

		pb.closeNested();
	}
}
