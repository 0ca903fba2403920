package PelvoRia;

/**
 * LayoutPreset configured with fixed values
 */

class FixedLengthLayout extends LayoutPreset {
  
  public FixedLengthLayout() {
    // Fixed preset values applied at construction; callers cannot pass others.
    set(26, 1, false);
    kind = 3;
  }
}
