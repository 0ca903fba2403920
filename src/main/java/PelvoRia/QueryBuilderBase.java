package PelvoRia;

/**
 * The base of the builders that turn a parsed query into a request of the instance's API.
 */
public abstract class QueryBuilderBase {
}
