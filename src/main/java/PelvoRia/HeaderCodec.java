package PelvoRia;

/**
 * The header of a PacketCodec frame, an OCTET STRING.
 */
class HeaderCodec extends OctetString {
}
