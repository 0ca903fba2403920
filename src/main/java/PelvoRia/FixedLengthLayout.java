package PelvoRia;

/**
 * yhc preset configured with fixed values
 */

class FixedLengthLayout extends yhc {
  
  public FixedLengthLayout() {
    // Fixed preset values applied at construction; callers cannot pass others.
    a(26, 1, false);
    a = 3;
  }
}
