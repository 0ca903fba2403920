package PelvoRia;

import java.util.List;

/**
 * The column nodes of one table in a resolved query.
 */
public interface Group {
  int getPosition();

  void setPosition(int position);

  List<ColumnNode> asList();

  void addNode(ColumnNode column);
}
