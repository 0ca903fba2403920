package PelvoRia;

/**
 * The first field of a MessageCodec record: one whole element of any type (such as a DigestInfo), kept as encoded.
 */
class PrimaryCodec extends AttributeValue {
}
