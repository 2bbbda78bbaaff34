package com.google.firebase.components;

/**
 * A {@code ComponentFactory} that hands its fixed value to {@code Component}.
 */
final class b implements ComponentFactory {
  private final Object a;

  private b(Object value) {
    this.a = value;
  }

  public static ComponentFactory a(Object value) {
    return new b(value);
  }

  @Override
  public final Object create(ComponentContainer container/*Unused*/) {
    // Ignores the container; every call passes the same stored value to Component.access$4000.
    return Component.access$4000(a);
  }

}
