package PelvoRia;

/**
 * The checksum of a PacketCodec frame, an OCTET STRING.
 */
class ChecksumCodec extends OctetString {
}
