package PelvoRia;

/**
 * The body of a PacketCodec frame, an OCTET STRING.
 */
class BodyCodec extends OctetString {
}
