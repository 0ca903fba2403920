package PelvoRia;

/**
 * The literal types by their data-type names.
 */
public final class DataType {
  public static final LiteralType BOOLEAN = LiteralType.BOOLEAN;
}
