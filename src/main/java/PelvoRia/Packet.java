package PelvoRia;

import java.util.Base64;

/**
 * A message in a transfer encoding. Mode 1 is Base64 (framed: MIME lines of 76 characters); any other mode
 * keeps the bytes as they are. encode() brings a received payload out of the encoding, finish() puts the body
 * to send into it.
 */
class Packet {
  int mode;
  private boolean framed;
  private byte[] payload, encoded, body, bytes;

  Packet(Object owner, Object lock) {
  }

  void setFramed(boolean framed) {
    this.framed = framed;
  }

  void setPayload(byte[] payload) {
    this.payload = payload;
  }

  void encode() {
    encoded = mode == 1 ? Base64.getMimeDecoder().decode(payload) : payload;
  }

  byte[] getEncoded() {
    return encoded;
  }

  void setBody(byte[] body) {
    this.body = body;
  }

  void finish() {
    bytes = mode != 1 ? body : (framed ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(body);
  }

  byte[] toBytes() {
    return bytes;
  }
}
