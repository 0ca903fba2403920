package PelvoRia;

/**
 * The trailer of a PacketCodec frame, an OCTET STRING.
 */
class TrailerCodec extends OctetString {
}
