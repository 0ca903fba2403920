package PelvoRia;

/**
 * A child resolver (of a subquery) held by its parent resolver.
 */
public class Entry<T extends Query> {
  final Resolver<T> resolver;

  Entry(Resolver<T> resolver) {
    this.resolver = resolver;
  }
}
